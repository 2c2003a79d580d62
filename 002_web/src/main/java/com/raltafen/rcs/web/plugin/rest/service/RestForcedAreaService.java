/*
 * Keeps a forced-rest switch per area. The list method merges every area with its stored switch.
 * addOrUpdate writes the switch to the database through the mapper, then tells each online AMR in
 * that area to call oneKeyBack or resumeOneKeyBack. The database write comes first, so an
 * exception there stops the fleet from being told.
 */
package com.raltafen.rcs.web.plugin.rest.service;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.rest.AmrRestForcedArea;
import com.raltafen.rcs.core.rest.mapper.AmrRestForcedAreaMapper;
import com.raltafen.rcs.core.rest.model.AmrRestForcedAreaPo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RestForcedAreaService {

    @Autowired
    private FleetManager fleetManager;

    @Autowired
    private AmrRestForcedAreaMapper amrRestForcedAreaMapper;

    public Map<Long, Boolean> getRestForcedAreaList() {
        List<AreaPo> areaPos = Area.getAllPo();
        List<AmrRestForcedAreaPo> amrRestForcedAreaPos = AmrRestForcedArea.getAllPo();
        Map<Long, Boolean> res = new HashMap<>(areaPos.size());
        areaPos.forEach(areaPo -> {
            // Scans the switch rows once per area, so the cost grows as areas times rows; if an
            // area has several rows, the first in list order wins.
            Optional<AmrRestForcedAreaPo> first = amrRestForcedAreaPos.stream().filter(amrRestForcedAreaPo -> amrRestForcedAreaPo.getAreaId().equals(areaPo.getId())).findFirst();
            if (first.isPresent()) {
                res.put(areaPo.getId(), first.get().getEnable());
            } else {
                // An area that was never switched defaults to false.
                res.put(areaPo.getId(), Boolean.FALSE);
            }
        });

        return res;
    }

    public boolean addOrUpdate(long areaId, boolean enable) {
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("area_id", areaId);
        List<AmrRestForcedAreaPo> amrRestForcedAreaPos = amrRestForcedAreaMapper.selectByExample(filterExample);
        // With no row yet, one is inserted with a creation time. Otherwise the first matching row
        // is updated in place, and any further rows for the same area are left as they are.
        if (CollectionUtils.isEmpty(amrRestForcedAreaPos)) {
            AmrRestForcedAreaPo amrRestForcedAreaPo = new AmrRestForcedAreaPo();
            amrRestForcedAreaPo.setAreaId(areaId);
            amrRestForcedAreaPo.setEnable(enable);
            amrRestForcedAreaPo.setCreateTime(new Date());
            amrRestForcedAreaMapper.insertSelective(amrRestForcedAreaPo);
        } else {
            AmrRestForcedAreaPo amrRestForcedAreaPo = amrRestForcedAreaPos.get(0);
            amrRestForcedAreaPo.setEnable(enable);
            // Updates by the row's primary key; the creation time read back is kept.
            amrRestForcedAreaMapper.updateByPrimaryKeySelective(amrRestForcedAreaPo);
        }

        // Runs even when the value did not change, so setting the same state again re-sends the
        // command to the area's AMRs.
        updateAmrOneKeyBack(areaId, enable);
        return true;
    }

    private void updateAmrOneKeyBack(long areaId, boolean enable) {
        List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();
        // Only online AMRs whose area id equals areaId get the command; offline AMRs are not
        // touched here.
        onlineAmr.stream().filter(abstractAmr -> abstractAmr.getAreaId().equals(areaId)).forEach(abstractAmr -> {
            if (enable) {
                abstractAmr.oneKeyBack();
            } else {
                abstractAmr.resumeOneKeyBack();
            }
        });
    }

}
