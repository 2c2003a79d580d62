/*
 * Wraps one per-AMR charge-level row, which holds three battery thresholds and a pile id. It
 * offers static finders by amr_id or primary key, and save, update and delete act on the held row.
 * Update and delete go by primary key when the row has no uuid. Otherwise they match both id and
 * uuid through FilterUtils. Each write succeeds only when exactly one row is affected.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.AmrChargeConfigMapper;
import com.raltafen.rcs.core.charge.model.AmrChargeConfigPo;
import com.raltafen.rcs.core.utils.FilterUtils;
import com.mysql.jdbc.StringUtils;

import java.util.List;
import java.util.Optional;

/**
 * @description amr充电配置
 */
public class AmrChargeConfig extends AutoInjectDomain {

    /**
     * 车的充电配置
     */
    private AmrChargeConfigPo amrChargeConfigPo;

    @DomainInject
    private AmrChargeConfigMapper amrChargeConfigMapper;

    public static Optional<AmrChargeConfig> get(Long amrId) {
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        List<AmrChargeConfigPo> amrChargeConfigPos = amrChargeConfig.amrChargeConfigMapper.selectByExample(filterExample);
        // When several rows share the amr_id, only the first is wrapped; no row gives an empty
        // Optional.
        if (amrChargeConfigPos.size() > 0) {
            amrChargeConfig.amrChargeConfigPo = amrChargeConfigPos.get(0);
            return Optional.of(amrChargeConfig);
        }
        return Optional.empty();

    }

    /**
     * @description 通过amrId删除充电配置
     * @param amrId 小车id
     */

    public static boolean deleteByAmr(Long amrId) {
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        amrChargeConfig.amrChargeConfigMapper.deleteByExample(filterExample);
        // Returns true whatever the number of rows removed, including zero.
        return true;
    }


    public static List<AmrChargeConfigPo> getAll() {
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        FilterExample filterExample = new FilterExample();
        // Rows come back ordered by id, highest first.
        filterExample.setOrderByClause("id desc");
        return amrChargeConfig.amrChargeConfigMapper.selectByExample(filterExample);
    }


    public boolean update() {
        // A null or empty uuid falls back to a plain primary-key update; otherwise the id and uuid
        // must both match, so a changed uuid yields zero rows and false.
        if (StringUtils.isNullOrEmpty(amrChargeConfigPo.getUuid())) {
            return amrChargeConfigMapper.updateByPrimaryKeySelective(amrChargeConfigPo) == 1;
        }
        FilterExample commonFilterExample = FilterUtils.getCommonFilterExample(amrChargeConfigPo.getId(), amrChargeConfigPo.getUuid());
        return amrChargeConfigMapper.updateByExampleSelective(amrChargeConfigPo, commonFilterExample) == 1;
    }


    public boolean save() {
        // Needs a row set through setAmrChargeConfigPo; true only when one row is inserted.
        return amrChargeConfigMapper.insertSelective(amrChargeConfigPo) == 1;
    }

    public static Optional<AmrChargeConfig> findById(Long id) {
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        AmrChargeConfigPo amrChargeConfigPo = amrChargeConfig.amrChargeConfigMapper.selectByPrimaryKey(id);
        if (null != amrChargeConfigPo) {
            amrChargeConfig.setAmrChargeConfigPo(amrChargeConfigPo);
            return Optional.of(amrChargeConfig);
        }
        return Optional.empty();
    }

    public boolean delete() {
        // Same key-versus-uuid rule as update.
        if (StringUtils.isNullOrEmpty(amrChargeConfigPo.getUuid())) {
            return amrChargeConfigMapper.deleteByPrimaryKey(amrChargeConfigPo.getId()) == 1;
        }
        FilterExample commonFilterExample = FilterUtils.getCommonFilterExample(amrChargeConfigPo.getId(), amrChargeConfigPo.getUuid());
        return amrChargeConfigMapper.deleteByExample(commonFilterExample) == 1;
    }


    public AmrChargeConfigPo getAmrChargeConfigPo() {
        return amrChargeConfigPo;
    }

    /**
     * Throws NullPointerException when no row is held.
     */
    public Long getChargePileId() {
        AmrChargeConfigPo amrChargeConfigPo = getAmrChargeConfigPo();
        return amrChargeConfigPo.getChargePileId();
    }

    public void setAmrChargeConfigPo(AmrChargeConfigPo amrChargeConfigPo) {
        this.amrChargeConfigPo = amrChargeConfigPo;
    }

    public double[] getLevels() {
        // The order level1, level2, level3 is the order in which AmrChargeConfigManager scans the
        // thresholds.
        return new double[]{amrChargeConfigPo.getLevel1(), amrChargeConfigPo.getLevel2(), amrChargeConfigPo.getLevel3()};
    }
}
