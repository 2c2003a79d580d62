/*
 * Wraps a stored map connection record and provides static lookup, insert and delete through an
 * injected mapper, keyed by source and target map ids. Each static method builds a fresh instance
 * only to reach its mapper field.
 */
package com.raltafen.rcs.core.graph;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.graph.mapper.MapConnectionMapper;
import com.raltafen.rcs.core.graph.model.MapConnectionPo;

import java.util.ArrayList;
import java.util.List;

public class MapConnection extends AutoInjectDomain {
    private MapConnectionPo mapConnectionPo;

    @DomainInject
    private MapConnectionMapper mapConnectionMapper;

    MapConnection(){

    }

    MapConnection(MapConnectionPo mapConnectionPo){
        this.mapConnectionPo = mapConnectionPo;
    }

    /**
     * Returns every record whose source and target map ids both equal the arguments; no match
     * gives an empty list.
     */
    public static List<MapConnection> get(Long sourceMapId, Long targetMapId){
        MapConnection mapConnection = new MapConnection();

        List<MapConnection> result = new ArrayList<>();

        FilterExample filter = new FilterExample();
        FilterExample.Criteria criteria = filter.createCriteria();
        criteria.andFieldEqualTo("source_map_id", sourceMapId).andFieldEqualTo("target_map_id", targetMapId);

        List<MapConnectionPo> mapConnectionPos = mapConnection.mapConnectionMapper.selectByExample(filter);
        mapConnectionPos.forEach(e->result.add(new MapConnection(e)));

        return result;
    }

    public static Long add(MapConnectionPo mapConnectionPo){
        MapConnection mapConnection = new MapConnection();
        mapConnection.mapConnectionMapper.insert(mapConnectionPo);
        // Returns the id the record holds after insert, which is whatever the mapper has set on
        // it.
        return mapConnectionPo.getId();
    }

    public static Long delete(Long id){
        MapConnection mapConnection = new MapConnection();
        // Returns the id only when exactly one row was removed; zero rows gives null.
        if(mapConnection.mapConnectionMapper.deleteByPrimaryKey(id) == 1){
            return id;
        }else {
            return null;
        }
    }

    public MapConnectionPo getMapConnectionPo() {
        return mapConnectionPo;
    }
}
