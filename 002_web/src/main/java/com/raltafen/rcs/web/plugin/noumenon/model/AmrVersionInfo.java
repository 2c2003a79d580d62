/*
 * Static helpers over version records. Each call first builds a throwaway instance to reach the
 * injected mapper, then filters by type or version code. Callers use these helpers to fetch the
 * newest record of a type, to insert or replace a record by version code, to remove every other
 * version of a type, and to switch a record's enable flag.
 */
package com.raltafen.rcs.web.plugin.noumenon.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.noumenon.mapper.AmrVersionInfoMapper;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionInfoPo;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class AmrVersionInfo extends AutoInjectDomain {
    @DomainInject
    private AmrVersionInfoMapper amrVersionInfoMapper;

    /**
     * Orders by ID descending and takes the first row, so the row with the highest id of that type
     * counts as the latest; returns null when no row matches.
     */
    public static AmrVersionInfoPo getLastAmrVersionInfo(int type) {
        // The mapper is an instance field filled by injection, and a static method has no instance
        // of its own, so one is constructed for each call.
        AmrVersionInfo amrVersionInfo = new AmrVersionInfo();
        FilterExample example = new FilterExample();
        example.createCriteria()
                .andFieldEqualTo("type", type);
        example.setOrderByClause("ID DESC");
        List<AmrVersionInfoPo> amrVersionInfoPos = amrVersionInfo.amrVersionInfoMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(amrVersionInfoPos)) {
            return null;
        } else {
            return amrVersionInfoPos.get(0);
        }
    }

    /**
     * Matches only on version_code, not on type. On a hit, the existing row's id is copied into
     * the argument and the whole row is replaced by primary key; otherwise the argument is
     * inserted. After an insert, the returned id is whatever the insert left in the argument.
     */
    public static Long insertOrUpdate(AmrVersionInfoPo amrVersionInfoPo) {
        AmrVersionInfo amrVersionInfo = new AmrVersionInfo();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("version_code", amrVersionInfoPo.getVersionCode());
        List<AmrVersionInfoPo> amrVersionInfoPos = amrVersionInfo.amrVersionInfoMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(amrVersionInfoPos)) {
            amrVersionInfo.amrVersionInfoMapper.insert(amrVersionInfoPo);
        } else {
            amrVersionInfoPo.setId(amrVersionInfoPos.get(0).getId());
            amrVersionInfo.amrVersionInfoMapper.updateByPrimaryKey(amrVersionInfoPo);
        }
        return amrVersionInfoPo.getId();
    }

    /**
     * Deletes every row of the type except rows whose version_code equals version; a null version
     * deletes all rows of the type. The result is true whatever was deleted.
     */
    public static boolean deleteOtherVersion(String version, int type) {
        AmrVersionInfo amrVersionInfo = new AmrVersionInfo();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("type", type);
        if (version != null) {
            criteria.andFieldNotEqualTo("version_code", version);
        }
        amrVersionInfo.amrVersionInfoMapper.deleteByExample(example);
        return true;
    }

    /**
     * Builds a record with only id and enable set and passes it to the selective update by primary
     * key.
     */
    public static void enable(Long id, boolean enable) {
        AmrVersionInfo amrVersionInfo = new AmrVersionInfo();
        AmrVersionInfoPo amrVersionInfoPo = new AmrVersionInfoPo();
        amrVersionInfoPo.setId(id);
        amrVersionInfoPo.setEnable(enable);
        amrVersionInfo.amrVersionInfoMapper.updateByPrimaryKeySelective(amrVersionInfoPo);
    }

}
