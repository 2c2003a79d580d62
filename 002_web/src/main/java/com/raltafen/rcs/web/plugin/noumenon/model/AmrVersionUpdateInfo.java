/*
 * Keeps a log of which version code was sent to which robot and when, and reads back the newest
 * entry for a robot.
 */
package com.raltafen.rcs.web.plugin.noumenon.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.noumenon.mapper.AmrVersionUpdateInfoMapper;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionUpdateInfoPo;

import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class AmrVersionUpdateInfo extends AutoInjectDomain {
    @DomainInject
    private AmrVersionUpdateInfoMapper amrVersionUpdateInfoMapper;

    /**
     * Filters by amr_id and orders by ID descending, so the highest id is the latest update;
     * returns null when the robot has no entries.
     */
    public static AmrVersionUpdateInfoPo getAmrLastUpdateVersionInfo(String amrId) {
        AmrVersionUpdateInfo amrVersionUpdateInfo = new AmrVersionUpdateInfo();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("amr_id", amrId);
        example.setOrderByClause("ID DESC");
        List<AmrVersionUpdateInfoPo> amrVersionUpdateInfoPos =
                amrVersionUpdateInfo.amrVersionUpdateInfoMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(amrVersionUpdateInfoPos)) {
            return null;
        } else {
            return amrVersionUpdateInfoPos.get(0);
        }
    }

    public static void insert(String amrId, String version) {
        AmrVersionUpdateInfo amrVersionUpdateInfo = new AmrVersionUpdateInfo();
        AmrVersionUpdateInfoPo amrVersionUpdateInfoPo = new AmrVersionUpdateInfoPo();
        // Long.valueOf throws NumberFormatException when amrId is not a decimal number, so no row
        // is inserted for such ids.
        amrVersionUpdateInfoPo.setAmrId(Long.valueOf(amrId));
        amrVersionUpdateInfoPo.setVersionCode(version);
        // Stamps the update time with the server clock at the moment of the call.
        amrVersionUpdateInfoPo.setUpdateTime(new Date());
        amrVersionUpdateInfo.amrVersionUpdateInfoMapper.insert(amrVersionUpdateInfoPo);
    }
}
