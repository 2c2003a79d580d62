/*
 * Reads per-area forced rest settings; getAllPo passes a null filter to fetch all rows.
 */
package com.raltafen.rcs.core.rest;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.rest.mapper.AmrRestForcedAreaMapper;
import com.raltafen.rcs.core.rest.model.AmrRestForcedAreaPo;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class AmrRestForcedArea extends AutoInjectDomain {

    @DomainInject
    private AmrRestForcedAreaMapper amrRestForcedAreaMapper;

    public static List<AmrRestForcedAreaPo> getAllPo() {
        AmrRestForcedArea amrRestForcedArea = new AmrRestForcedArea();
        return amrRestForcedArea.amrRestForcedAreaMapper.selectByExample(null);
    }

    /**
     * Returns false when the area has no row; when several rows exist only the first one's enable
     * flag counts, e.g. rows for area 4 with enable true then false give true.
     */
    public static boolean isEnableByArea(long areaId) {
        AmrRestForcedArea amrRestForcedArea = new AmrRestForcedArea();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("area_id", areaId);
        List<AmrRestForcedAreaPo> amrRestForcedAreaPos = amrRestForcedArea.amrRestForcedAreaMapper.selectByExample(filterExample);

        if (CollectionUtils.isEmpty(amrRestForcedAreaPos)) {
            return false;
        }
        return amrRestForcedAreaPos.get(0).getEnable();
    }
}
