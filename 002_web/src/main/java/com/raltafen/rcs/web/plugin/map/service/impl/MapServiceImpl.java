/*
 * Implements map maintenance on top of database mappers and the shared in-memory Graph.
 * deleteAllGraph removes a map's file, its map row, its vertices and edges, and every connection
 * that starts or ends at it, within one transaction. boundMapArea finds a map by name, finds or
 * creates an area by name, stores the area id on the map and refreshes the map in the Graph. Both
 * reuse one FilterExample per call, clearing it between queries.
 */
package com.raltafen.rcs.web.plugin.map.service.impl;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.brain.AmrDispatchManager;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.mapper.AreaMapper;
import com.raltafen.rcs.core.graph.mapper.EdgeMapper;
import com.raltafen.rcs.core.graph.mapper.MapConnectionMapper;
import com.raltafen.rcs.core.graph.mapper.TopologyMapMapper;
import com.raltafen.rcs.core.graph.mapper.VertexMapper;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.web.plugin.map.model.MapArea;
import com.raltafen.rcs.web.plugin.map.service.FileStorageService;
import com.raltafen.rcs.web.plugin.map.service.MapReader;
import com.raltafen.rcs.web.plugin.map.service.MapService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * map服务
 *
 */
@Service("MapService")
public class MapServiceImpl implements MapService {
    @Resource
    private TopologyMapMapper topologyMapMapper;
    @Resource
    private VertexMapper vertexMapper;
    @Resource
    private EdgeMapper edgeMapper;
    @Resource
    private MapConnectionMapper mapConnectionMapper;
    @Resource
    private MapReader mapReader;
    @Resource
    private AreaMapper areaMapper;

    @Resource
    private TaskChainMapper taskChainMapper;

    @Resource
    private TaskMapper taskMapper;

    @Resource
    private FileStorageService fileStorageService;

    @Resource
    private Graph graph;

    @Resource
    private AmrDispatchManager amrDispatchManager;

    /**
     * 删除地图所有相关信息
     *
     * @param mapId
     * @return
     */
    @Override
    @Transactional
    public BaseResponse deleteAllGraph(String mapId) {
        // A non-numeric id throws here before anything is deleted.
        TopologyMapPo topologyMapPo = topologyMapMapper.selectByPrimaryKey(Long.parseLong(mapId));
        if(null == topologyMapPo){
            return BaseResponse.buildFailedResponse("指定id的地图不存在:"+mapId);
        }
        // The Graph is refreshed with this map before its rows are removed below.
        TopologyMap map = TopologyMap.get(Long.parseLong(mapId));
        graph.updateTopologyMap(map);
        // The file is removed outside the database, so a later rollback of the transaction does
        // not bring it back.
        fileStorageService.deleteFile(topologyMapPo.getMapFileUrl());
        FilterExample filterExample = new FilterExample();

        filterExample.createCriteria().andFieldEqualTo("id",mapId);
        topologyMapMapper.deleteByExample(filterExample);
        // Clearing resets the criteria so each delete uses only its own condition instead of
        // accumulating earlier ones.
        filterExample.clear();

        filterExample.createCriteria().andFieldEqualTo("map_id",mapId);
        // Vertices and edges share the same map_id condition, so both use one criteria setup.
        vertexMapper.deleteByExample(filterExample);
        edgeMapper.deleteByExample(filterExample);
        filterExample.clear();

        filterExample.createCriteria().andFieldEqualTo("source_map_id",mapId);
        // Connections are removed in both directions, first where this map is the source, then
        // where it is the target.
        mapConnectionMapper.deleteByExample(filterExample);
        filterExample.clear();

        filterExample.createCriteria().andFieldEqualTo("target_map_id",mapId);
        mapConnectionMapper.deleteByExample(filterExample);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * 绑定area到map
     *
     * @param mapArea
     * @return
     */
    @Override
    public BaseResponse boundMapArea(MapArea mapArea) {
        // Only the area name is checked here; the map name is validated solely by the lookup that
        // follows.
        if((null == mapArea.getAreaName() || "".equals(mapArea.getAreaName()))){
            return BaseResponse.buildFailedResponse("区域名称不能为空");
        }
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("name",mapArea.getMapName());
        // Maps are matched by name, and when several share it only the first returned is bound.
        List<TopologyMapPo> topologyMapPos = topologyMapMapper.selectByExample(filterExample);
        if(topologyMapPos.size() == 0){
            return BaseResponse.buildFailedResponse("地图不存在"+mapArea.getMapName());
        }
        filterExample.clear();

        filterExample.createCriteria().andFieldEqualTo("name",mapArea.getAreaName());
        List<AreaPo> areaPos = areaMapper.selectByExample(filterExample);
        Long areaId;
        if(areaPos.size() == 0){
            AreaPo areaPo = new AreaPo();
            areaPo.setAddress("examplecorp");
            areaPo.setName(mapArea.getAreaName());
            // The new area gets a fixed address and its id is read back from the inserted object
            // for the binding below.
            areaMapper.insert(areaPo);
            areaId = areaPo.getId();
            // An executor is bound only for newly created areas; an existing area keeps whatever
            // binding it has.
            amrDispatchManager.bindExecutorForArea(areaId);
        }else{
            areaId = areaPos.get(0).getId();
        }
        TopologyMapPo topologyMapPo = topologyMapPos.get(0);
        topologyMapPo.setAreaId(areaId);
        topologyMapMapper.updateByPrimaryKey(topologyMapPo);
        // The Graph is refreshed after the update so the in-memory map carries the new area id.
        graph.updateTopologyMap(TopologyMap.get(topologyMapPo.getId()));
        return BaseResponse.buildSuccessfulResponse(null);
    }
}
