/*
 * Exposes map operations over HTTP under /map, with cross-origin requests allowed. Deletion and
 * area binding go to MapService, and listing, updating and detail lookup go to MapProcessService.
 * The edge, vertex and speed-record endpoints fetch a TopologyMap from the injected Graph by
 * numeric id. Station entry points and passageways are looked up through PassageWayManager from a
 * map id plus station or point names. The class keeps no state beyond its injected collaborators,
 * and handlers wrap each answer in BaseResponse or Result.
 */
package com.raltafen.rcs.web.plugin.map.controller;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.traffic.passageway.PassageWayManager;
import com.raltafen.rcs.web.common.Result;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.map.model.MapArea;
import com.raltafen.rcs.web.plugin.map.model.MapStation;
import com.raltafen.rcs.web.plugin.map.model.bo.AreaMapBo;
import com.raltafen.rcs.web.plugin.map.service.MapProcessService;
import com.raltafen.rcs.web.plugin.map.service.MapService;
import com.raltafen.rcs.web.plugin.user.cache.SyncType;
import com.raltafen.rcs.web.plugin.user.cache.SyncUserConfig;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/map")
@CrossOrigin
public class MapController {

    /**
     * Handles map deletion and binding maps to areas.
     */
    @Resource
    private MapService mapService;

    @Resource
    private PassageWayManager passageWayManager;

    /**
     * Source of TopologyMap objects by numeric id for the edge, vertex and speed-record endpoints.
     */
    @Resource
    private Graph graph;


    /**
     * Backs map listing, map updates and detail lookup.
     */
    @Autowired
    MapProcessService mapProcessService;

    /**
     * 地图删除
     */
    @PostMapping("/delete/{mapId}")
    @OperationLogPoint(path = OperationEnum.MAP_DELETE)
    public BaseResponse deleteAllGraph(@PathVariable("mapId") String mapId) {
        return mapService.deleteAllGraph(mapId);
    }

    /**
     * 更新地图所属区域
     */
    @PostMapping("/boundMapArea")
    @ApiOperation("设置地图区域")
    @SyncUserConfig(type = SyncType.AREA)
    @OperationLogPoint(path = OperationEnum.MAP_BIND_AREA)
    public BaseResponse boundMapArea(@RequestBody MapArea mapArea) {
        return mapService.boundMapArea(mapArea);
    }

    /**
     * 获取地图区域下所有节点信息
     */
    @GetMapping("/getAreaAllVertexes/{areaId}")
    public BaseResponse getMapVertexes(@PathVariable long areaId) {
        // Resolves the area first, then the maps bound to it, then the vertices of all those maps.
        List<TopologyMapPo> topologyMapPos = Area.get(areaId).getTopologyMapPos();
        // CollectionUtils.isEmpty is true for both null and empty lists, so an area with no maps
        // answers success with null data rather than an error.
        if (!CollectionUtils.isEmpty(topologyMapPos)) {
            // Ids are gathered first so that all vertices come from one getVertexListByMapIds
            // call; for example, maps 3 and 5 give the list [3, 5].
            List<Long> mapIds = topologyMapPos.stream().map(TopologyMapPo::getId).collect(Collectors.toList());
            List<VertexPo> vertexListByMapIds = Vertex.getVertexListByMapIds(mapIds);
            return BaseResponse.buildSuccessfulResponse(vertexListByMapIds);
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }


    @GetMapping("/getMapEdges/{mapId}")
    public Result getMapEdges(@PathVariable String mapId) {
        // replace removes every ".map" occurrence, so "12.map" and "12" both resolve to map 12;
        // any other non-numeric text makes Long.parseLong throw NumberFormatException.
        mapId = mapId.replace(".map", "");
        TopologyMap map = graph.getTopologyMap(Long.parseLong(mapId));
        // A null edge list is reported as a missing graph, and the message uses the stripped id.
        if (map.getEdges() != null) {
            return Result.success("edges", map.getEdges());
        }
        return Result.error("graph not exist:" + mapId);
    }

    @PostMapping(value = "getBigEnterPoint")
    public Result getBigEnterPoint(@RequestBody MapStation station) {
        // Each station endpoint passes the body's map id and station name straight to
        // PassageWayManager and returns the answer under a key named like the endpoint.
        return Result.success("bigEnterPoint", passageWayManager.stationBigEnterPoint(station.getMapId(), station.getStation()));
    }

    @PostMapping(value = "getEnterPoint")
    public Result getEnterPoint(@RequestBody MapStation station) {
        return Result.success("enterPoint", passageWayManager.stationEnterPoint(station.getMapId(), station.getStation()));
    }

    @PostMapping("getSmallEnterPoint")
    public Result getSmallEnterPoint(@RequestBody MapStation station) {
        return Result.success("smallEnterPoint", passageWayManager.stationSmallEnterPoint(station.getMapId(), station.getStation()));
    }

    @PostMapping(value = "stationBelongList")
    public Result stationBelongList(@RequestBody MapStation station) {
        return Result.success("stationBelongList", passageWayManager.stationBelongList(station.getMapId(), station.getStation()));
    }

    @GetMapping("/getMapVertexes/{mapId}")
    public Result getMapVertexes(@PathVariable String mapId) {
        // Uses the same id stripping as getMapEdges; this overload takes a map id as text, while
        // the one above takes an area id.
        mapId = mapId.replace(".map", "");
        TopologyMap map = graph.getTopologyMap(Long.parseLong(mapId));
        List<Vertex> vertexes = map.getVertexes();
        if (vertexes != null) {
            return Result.success("vertexes", vertexes);
        }
        return Result.error("graph not exist:" + mapId);
    }

    /**
     * 获取地图列表
     *
     * @return 地图分页列表
     */
    @GetMapping("/mapList")
    public BaseResponse<Page<TopologyMapPo>> getMapIdNameList(AreaMapBo areaMapBo) {
        // AreaMapBo has no RequestBody annotation, so Spring binds its fields from request
        // parameters.
        return mapProcessService.getMapList(areaMapBo);
    }

    /**
     * 地图更新
     */
    @PostMapping("/updateMap")
    @OperationLogPoint(path = OperationEnum.MAP_UPDATE)
    public BaseResponse updateMap(@RequestBody TopologyMapPo topologyMapPo) {
        return mapProcessService.updateMap(topologyMapPo);
    }

    @GetMapping("clearHistorySpeedRecord/{mapId}")
    public Result clearHistorySpeedRecord(@PathVariable String mapId) {
        // Unlike the edge and vertex endpoints, this one does not strip ".map", so the path must
        // be a bare number.
        TopologyMap topologyMap = graph.getTopologyMap(Long.parseLong(mapId));
        // A null map record is how this handler detects an unknown id.
        if (null == topologyMap.getMapPo()) {
            return Result.error("未找到传入的地图id:" + mapId);
        } else {
            // Calls clearHistorySpeedRecords on each edge of the map.
            topologyMap.getEdges().forEach(Edge::clearHistorySpeedRecords);
        }
        return Result.success();
    }

    /**
     * 获取地图详情
     */
    @GetMapping("/getMapDetailById")
    public BaseResponse<JSONObject> getMapDetailById(Long mapId) {
        // With no annotation, Spring treats mapId as an optional request parameter, so it is null
        // when the parameter is omitted.
        return mapProcessService.getMapDetailById(mapId);
    }

    @PostMapping("/getPassageway")
    public Result getPassageWay(@RequestBody Pair<Long, String> mapPair) {
        // The pair's key is the map id and its value is one point name.
        return Result.success("passageway", passageWayManager.getPassageWay(mapPair.getKey(), mapPair.getValue()));
    }

    @PostMapping("/getPassagewayWith2Point")
    public Result getPassageWayWith2Point(@RequestBody Pair<Long, Pair<String, String>> pairPoints) {
        // The key is the map id, and the nested pair carries two point names, passed in order to
        // the three-argument getPassageWay.
        return Result.success("passageway", passageWayManager.getPassageWay(pairPoints.getKey(), pairPoints.getValue().getKey(), pairPoints.getValue().getValue()));
    }
}
