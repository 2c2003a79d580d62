/*
 * Domain object that pairs an area row with the topology map rows whose area_id points to it. The
 * static factories build a new Area and use its injected mappers right away. They look areas up by
 * id, by name, or all at once, and store each area's map rows on it. deleteArea issues a
 * primary-key delete for the loaded area row.
 */
package com.raltafen.rcs.core.graph;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.graph.mapper.AreaMapper;
import com.raltafen.rcs.core.graph.mapper.TopologyMapMapper;
import com.raltafen.rcs.core.graph.mapper.VertexMapper;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class Area extends AutoInjectDomain {

    private AreaPo areaPo;

    @DomainInject
    private AreaMapper areaMapper;

    @DomainInject
    private TopologyMapMapper topologyMapMapper;

    @DomainInject
    private VertexMapper vertexMapper;

    private List<TopologyMapPo> topologyMapPos;

    /**
     * Never returns null: an unknown id gives an Area whose areaPo and topologyMapPos both stay
     * null.
     */
    public static Area get(long id) {
        Area area = new Area();
        AreaPo areaPo = area.areaMapper.selectByPrimaryKey(id);
        if(areaPo != null) {
            area.areaPo = areaPo;

            FilterExample filterExample = new FilterExample();
            FilterExample.Criteria criteria = filterExample.createCriteria();
            criteria.andFieldEqualTo("area_id",areaPo.getId());

            area.topologyMapPos = area.topologyMapMapper.selectByExample(filterExample);
        }
        return area;
    }

    /**
     * Unlike get(long), this returns null when no area has the name. If several areas share the
     * name, the first row returned is used.
     */
    public static Area get(String name) {
        Area area = new Area();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("name",name);

        List<AreaPo> areaPos = area.areaMapper.selectByExample(filterExample);
        if(CollectionUtils.isEmpty(areaPos)){
            return null;
        }
        area.areaPo = areaPos.get(0);


        // The filter is cleared and reused, so the map query matches only on area_id and not on
        // the name criterion as well.
        filterExample.clear();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("area_id",area.areaPo.getId());

        area.topologyMapPos = area.topologyMapMapper.selectByExample(filterExample);
        return area;
    }

    public static List<Area> getAll(){
        List<Area> areas = new ArrayList<>();
        // This instance is only used to reach an injected areaMapper; each row then gets its own
        // new Area.
        Area area = new Area();
        List<AreaPo> areaPos = area.areaMapper.selectByExample(new FilterExample());
        for(AreaPo areaPo : areaPos){
            area = new Area();
            FilterExample filter = new FilterExample();
            filter.createCriteria().andFieldEqualTo("area_id",areaPo.getId());
            // One map query per area, so loading n areas costs n + 1 queries.
            area.topologyMapPos = area.topologyMapMapper.selectByExample(filter);

            area.areaPo = areaPo;
            areas.add(area);
        }
        return areas;
    }

    /**
     * Returns the raw area rows without loading any topology maps.
     */
    public static List<AreaPo> getAllPo(){

        FilterExample example = new FilterExample();
        return new Area().areaMapper.selectByExample(example);
    }

    public boolean deleteArea(){
        // Requires a loaded areaPo; returns true only when exactly one row was deleted.
        return areaMapper.deleteByPrimaryKey(getAreaPo().getId()) == 1;
    }

    public AreaPo getAreaPo() {
        return areaPo;
    }

    public void setAreaPo(AreaPo areaPo) {
        this.areaPo = areaPo;
    }

    public List<TopologyMapPo> getTopologyMapPos() {
        return topologyMapPos;
    }
}
