/*
 * Area row widened with the maps and AMRs belonging to it; it is built from an AreaPo and then
 * filled through the two list setters.
 */
package com.raltafen.rcs.web.plugin.map.model;

import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;

import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * An area row with the maps and amrs that belong to it.
 */
public class AreaDto extends AreaPo {
    /**
     * 区域下的地图
     */
    private List<TopologyMapPo> topologyMapPos;

    /**
     * 区域下的小车
     */
    private List<AmrPo> amrPos;

    /**
     * Copies the matching properties of areaPo into this object with Spring BeanUtils; the two
     * lists stay null until their setters run.
     */
    public AreaDto(AreaPo areaPo) {
        BeanUtils.copyProperties(areaPo, this);
    }

    public List<TopologyMapPo> getTopologyMapPos() {
        return topologyMapPos;
    }

    public void setTopologyMapPos(List<TopologyMapPo> topologyMapPos) {
        this.topologyMapPos = topologyMapPos;
    }

    public List<AmrPo> getAmrPos() {
        return amrPos;
    }

    public void setAmrPos(List<AmrPo> amrPos) {
        this.amrPos = amrPos;
    }
}
