/*
 * Returns the map connections of one area and, while reading them, deletes from the database any
 * connection with one end on a map outside that area. getMapConnectionList collects the area's map
 * ids, fetches connections once by source map and once by target map, and passes each one to
 * checkEffective, which keeps or deletes it. The connections that remain are deduplicated by id.
 */
package com.raltafen.rcs.web.plugin.map.service;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.mapper.MapConnectionMapper;
import com.raltafen.rcs.core.graph.model.MapConnectionPo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class MapConnectionService {

    @Autowired
    private Graph graph;
    @Autowired
    private MapConnectionMapper mapConnectionMapper;

    public BaseResponse<List<MapConnectionPo>> getMapConnectionList(Long areaId) {
        List<TopologyMapPo> maps = Area.get(areaId).getTopologyMapPos();
        if( CollectionUtils.isEmpty(maps) ){
            return BaseResponse.buildSuccessfulResponse(Lists.newArrayList());
        }
        List<Long> mapIds = maps.stream().map(TopologyMapPo::getId).collect(Collectors.toList());

        FilterExample lExample = new FilterExample();
        FilterExample.Criteria lCriteria = lExample.createCriteria();
        lCriteria.andFieldIn("source_map_id", Lists.newArrayList(mapIds));
        List<MapConnectionPo> leftMapConnectionPos = mapConnectionMapper.selectByExample(lExample);

        FilterExample rExample = new FilterExample();
        FilterExample.Criteria rCriteria = rExample.createCriteria();
        rCriteria.andFieldIn("target_map_id", Lists.newArrayList(mapIds));
        List<MapConnectionPo> rightMapConnectionPos = mapConnectionMapper.selectByExample(rExample);

        // A connection with both ends in the area matches both queries, so it appears twice in the
        // merged list until the TreeSet step.
        leftMapConnectionPos.addAll(rightMapConnectionPos);

        // 连接两端的地图都属于当前区域才有效，否则删除该连接
        leftMapConnectionPos.removeIf(mapConnectionPo -> !checkEffective(mapIds, mapConnectionPo));

        // The TreeSet keyed on id drops duplicates and sorts by ascending id: connection 7 from
        // map 1 to map 2, both in the area, arrives twice and is returned once.
        ArrayList<MapConnectionPo> list = leftMapConnectionPos.stream().collect(Collectors.collectingAndThen(
                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(MapConnectionPo::getId))), ArrayList::new));

        return BaseResponse.buildSuccessfulResponse(list);
    }

    /**
     * Returns true only when both end maps belong to the area; otherwise it deletes the row by
     * primary key, so this filter predicate writes to the database.
     */
    private boolean checkEffective(List<Long> mapIds, MapConnectionPo mapConnectionPo) {
        if( mapIds.contains(mapConnectionPo.getSourceMapId()) && mapIds.contains(mapConnectionPo.getTargetMapId()) ){
            return true;
        }

        mapConnectionMapper.deleteByPrimaryKey(mapConnectionPo.getId());
        return false;
    }
}
