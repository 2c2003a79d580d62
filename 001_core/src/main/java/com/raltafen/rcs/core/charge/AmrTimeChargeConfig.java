/*
 * Wraps one time-window force-charge row for an AMR. An AMR can have several such rows, so get
 * returns one wrapper per row, or an empty list. save, update and delete act on the held row.
 * Update and delete go by primary key when the row has no uuid, and by id plus uuid otherwise.
 * withInConfig tells whether the current local time lies strictly inside an enabled row's window.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.AmrTimeChargeConfigMapper;
import com.raltafen.rcs.core.charge.model.AmrTimeChargeConfigPo;
import com.raltafen.rcs.core.utils.FilterUtils;
import com.mysql.jdbc.StringUtils;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 时间充电配置
 */
public class AmrTimeChargeConfig extends AutoInjectDomain {

    /**
     * 车的充电配置
     */
    private AmrTimeChargeConfigPo amrTimeChargeConfigPo;


    @DomainInject
    private AmrTimeChargeConfigMapper amrTimeChargeConfigMapper;


    public void setAmrTimeChargeConfigPo(AmrTimeChargeConfigPo amrTimeChargeConfigPo) {
        this.amrTimeChargeConfigPo = amrTimeChargeConfigPo;
    }

    public AmrTimeChargeConfigPo getAmrTimeChargeConfigPo() {
        return amrTimeChargeConfigPo;
    }

    public static List<AmrTimeChargeConfig> get(Long amrId) {
        AmrTimeChargeConfig amrTimeChargeConfig = new AmrTimeChargeConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        List<AmrTimeChargeConfigPo> amrChargeConfigPos = amrTimeChargeConfig.amrTimeChargeConfigMapper.selectByExample(filterExample);
        List<AmrTimeChargeConfig> amrTimeChargeConfigs = new ArrayList<>();
        // Each row gets its own wrapper, so every wrapper returned here holds a row.
        for (AmrTimeChargeConfigPo amrChargeConfigPo : amrChargeConfigPos) {
            AmrTimeChargeConfig config = new AmrTimeChargeConfig();
            config.amrTimeChargeConfigPo = amrChargeConfigPo;
            amrTimeChargeConfigs.add(config);
        }
        return amrTimeChargeConfigs;

    }

    /**
     * @param amrId 车Id
     * @description 通过amrId删除充电配置
     */
    public static boolean deleteByAmr(Long amrId) {
        AmrTimeChargeConfig amrTimeChargeConfig = new AmrTimeChargeConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        amrTimeChargeConfig.amrTimeChargeConfigMapper.deleteByExample(filterExample);
        // Returns true whatever the number of rows removed, including zero.
        return true;
    }

    public static List<AmrTimeChargeConfigPo> getAll() {
        AmrTimeChargeConfig amrTimeChargeConfig = new AmrTimeChargeConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.setOrderByClause("id desc");
        return amrTimeChargeConfig.amrTimeChargeConfigMapper.selectByExample(filterExample);
    }

    public boolean update() {
        // A null or empty uuid means a plain primary-key update; otherwise both id and uuid must
        // match, and success means exactly one row changed.
        if (StringUtils.isNullOrEmpty(amrTimeChargeConfigPo.getUuid())) {
            return amrTimeChargeConfigMapper.updateByPrimaryKeySelective(amrTimeChargeConfigPo) == 1;
        }
        FilterExample commonFilterExample = FilterUtils.getCommonFilterExample(amrTimeChargeConfigPo.getId(), amrTimeChargeConfigPo.getUuid());
        return amrTimeChargeConfigMapper.updateByExampleSelective(amrTimeChargeConfigPo, commonFilterExample) == 1;
    }

    public boolean save() {
        // Needs a row set through setAmrTimeChargeConfigPo; true only when one row is inserted.
        return amrTimeChargeConfigMapper.insertSelective(getAmrTimeChargeConfigPo()) == 1;
    }

    public boolean delete() {
        if (StringUtils.isNullOrEmpty(amrTimeChargeConfigPo.getUuid())) {
            return amrTimeChargeConfigMapper.deleteByPrimaryKey(amrTimeChargeConfigPo.getId()) == 1;
        }
        FilterExample commonFilterExample = FilterUtils.getCommonFilterExample(amrTimeChargeConfigPo.getId(), amrTimeChargeConfigPo.getUuid());
        return amrTimeChargeConfigMapper.deleteByExample(commonFilterExample) == 1;
    }



    public boolean withInConfig() {
        // Only a held row whose enable value equals 1 is checked; anything else gives false.
        if (isPresent() && amrTimeChargeConfigPo.getEnable() == 1) {
            // LocalTime.parse accepts ISO times such as "08:00" or "08:00:30" and throws
            // DateTimeParseException on other text.
            LocalTime startTime = LocalTime.parse(amrTimeChargeConfigPo.getForceChargeStartTime());
            LocalTime endTime = LocalTime.parse(amrTimeChargeConfigPo.getForceChargeEndTime());
            // Read in the JVM's default time zone.
            LocalTime now = LocalTime.now();
            //业务逻辑为：小车只要到了开始时间且当前时间没到结束时间，才设置小车可被强充
            return startTime.isBefore(now) && endTime.isAfter(now);
        }
        return false;

    }


    public boolean isPresent() {
        return amrTimeChargeConfigPo != null;
    }
}
