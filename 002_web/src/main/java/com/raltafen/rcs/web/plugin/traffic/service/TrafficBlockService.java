/*
 * Manages traffic blocks, which are named vertex groups stored per area. updateTrafficBlock
 * replaces an area's whole block set in storage and then resyncs TrafficBlockCache.
 * findTrafficBlock reads the stored blocks back and resolves their vertex ids through VertexMapper
 * into [mapId, id] pairs. findBlockByCode asks the cache which blocks contain a vertex and turns
 * each block into vertex codes of a topology map taken from Graph.
 */
package com.raltafen.rcs.web.plugin.traffic.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.mapper.VertexMapper;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.traffic.block.TrafficBlock;
import com.raltafen.rcs.core.traffic.block.TrafficBlockCache;
import com.raltafen.rcs.core.traffic.model.TrafficBlockPo;
import com.raltafen.rcs.web.common.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class TrafficBlockService {

    @Autowired
    private TrafficBlockCache trafficBlockCache;

    @Autowired
    private VertexMapper vertexMapper;
    @Autowired
    private Graph graph;

    /**
     * The whole input is checked before anything is written, so one bad entry returns false and
     * leaves stored blocks untouched. Example: {"area":3,"blocks":[{"name":"A","ids":"..."}]}
     * deletes every block of area 3, inserts A, then refreshes the cache.
     */
    public synchronized boolean updateTrafficBlock(JSONObject object) {
        Long areaId = object.getLong("area");
        if (areaId == null) return false;
        JSONArray blocks = object.getJSONArray("blocks");
        if (blocks == null) return false;
        List<TrafficBlockPo> trafficBlockPoList = Lists.newArrayList();
        for (int i = 0; i < blocks.size(); i++) {
            JSONObject jsonObject = blocks.getJSONObject(i);
            String name = jsonObject.getString("name");
            String ids = jsonObject.getString("ids");
            // The ids string is stored as given; it is only parsed on read, through
            // parseBlockVertexes.
            if (!StringUtils.hasLength(name) || !StringUtils.hasLength(ids)) return false;
            TrafficBlockPo trafficBlockPo = new TrafficBlockPo();
            trafficBlockPo.setAreaId(areaId);
            trafficBlockPo.setBlockName(name);
            trafficBlockPo.setBlockVertex(ids);
            trafficBlockPoList.add(trafficBlockPo);
        }
        // The delete also runs for an empty blocks array, so sending no blocks clears the area.
        TrafficBlock.deleteByArea(areaId);
        if (trafficBlockPoList.size() > 0)
            TrafficBlock.batchAdd(trafficBlockPoList);
        // The cache sync must follow the write so that getBlocksByVertex sees the new block set.
        trafficBlockCache.syncCache();
        return true;
    }

    public BaseResponse<JSONObject> findTrafficBlock(Long areaId) {
        List<TrafficBlock> blocks = TrafficBlock.selectAll();
        if (areaId == null) {
            return BaseResponse.buildFailedResponse("参数不合法");
        }
        // Keeps only effective blocks whose area id equals the requested one.
        blocks.removeIf(block -> !block.isEffective() || !areaId.equals(block.getTrafficBlockPo().getAreaId()));
        if (blocks.size() <= 0) {
            // No matching block gives a success response with null data, not an empty object.
            return BaseResponse.buildSuccessfulResponse(null);
        }
        JSONObject object = new JSONObject();
        JSONArray blocksJson = new JSONArray();
        blocks.forEach(block -> {
            JSONObject blockJson = new JSONObject();
            blockJson.put("name", block.getTrafficBlockPo().getBlockName());
            JSONArray ids = new JSONArray();
            // Each vertex becomes a two-element array [mapId, id]; ids with no stored vertex are
            // simply absent from the query result.
            getVertexListByIds(block.parseBlockVertexes()).forEach(vertexPo -> ids.add(new JSONArray(Lists.newArrayList(vertexPo.getMapId(), vertexPo.getId()))));
            // A block none of whose vertices resolve is left out of the answer.
            if (ids.size() <= 0) return;
            blockJson.put("ids", ids);
            blocksJson.add(blockJson);
        });
        object.put("blocks", blocksJson);
        return BaseResponse.buildSuccessfulResponse(object);
    }

    public Result findBlockByCode(Long mapId, String code) {
        TopologyMap topologyMap = graph.getTopologyMap(mapId);
        Vertex vertex = topologyMap.getVertex(code);
        // The cache is keyed by the vertex's stored id and returns one id list per block
        // containing that vertex.
        List<List<Long>> blocksByVertex = trafficBlockCache.getBlocksByVertex(vertex.getVertexPo().getId());
        List<List<String>> blockList = new ArrayList<>();
        // A vertex in no block has no entry (null): it gets the empty answer.
        for (List<Long> ids : blocksByVertex == null ? new ArrayList<List<Long>>() : blocksByVertex) {
            // Translates each block's vertex ids into their codes within this topology map.
            List<String> blockCode = topologyMap.getVertexListById(ids).stream().map(vertex1 -> vertex1.getVertexPo().getCode()).collect(Collectors.toList());
            blockList.add(blockCode);
        }
        return Result.success(blockList);
    }

    private List<VertexPo> getVertexListByIds(List<Long> ids) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // A null or empty id list returns an empty list without querying storage.
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        criteria.andFieldIn("id", new ArrayList<>(ids));

        return vertexMapper.selectByExample(example);
    }
}
