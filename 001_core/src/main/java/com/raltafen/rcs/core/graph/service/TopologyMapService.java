/*
 * Persists a topology map with its vertices and edges, and deletes them. saveOrUpdateMap writes
 * the map row first so its id can be stamped on every vertex and edge. It then updates vertices
 * that have ids, batch-inserts the rest, deletes stored vertices no longer present and replaces
 * all of the map's edges. Both public methods run in a transaction that rolls back on any
 * exception.
 */
package com.raltafen.rcs.core.graph.service;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.mapper.EdgeMapper;
import com.raltafen.rcs.core.graph.mapper.TopologyMapMapper;
import com.raltafen.rcs.core.graph.mapper.VertexMapper;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.utils.FilterUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 拓扑地图相关
 *
 */
@Service
public class TopologyMapService {

    @Resource
    private TopologyMapMapper topologyMapMapper;

    @Resource
    private VertexMapper vertexMapper;

    @Resource
    private EdgeMapper edgeMapper;

    /**
     * 保存/更新地图 （同时保存 vertex 和 edge）
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateMap(TopologyMap topologyMap) {
        TopologyMapPo mapPo = topologyMap.getMapPo();
        boolean flag;
        // 先保存mapPo 因为vertex、edge需要依赖mapPo的id
        if (mapPo.getId() != null) {
            // An existing map counts as saved only if exactly one row matches both id and uuid;
            // otherwise flag is false and no vertex or edge is written.
            flag = topologyMapMapper.updateByExample(mapPo, FilterUtils.getCommonFilterExample(mapPo.getId(), mapPo.getUuid())) == 1;
        } else {
            // Relies on insert filling mapPo's id, since every vertex and edge below is stamped
            // with it.
            flag = topologyMapMapper.insert(mapPo) == 1;
        }

        if (flag) {
            // Used only to find stored vertices that the new map no longer contains.
            TopologyMap oldMap = TopologyMap.get(topologyMap.getMapPo().getId());

            // 设置vertex所属的map，并批量保存（id为空insert，id不为空update）
            topologyMap.getVertexes().forEach(e -> e.getVertexPo().setMapId(mapPo.getId()));
            List<Vertex> vertexes = topologyMap.getVertexes();
            // Collectors.toMap throws IllegalStateException if two vertices carry the same id.
            Map<Long, VertexPo> needUpdateVertexMap = vertexes.stream()
                    .filter(e -> e.getVertexPo().getId() != null)
                    .map(Vertex::getVertexPo)
                    .collect(Collectors.toMap(VertexPo::getId, e -> e));
            needUpdateVertexMap.values().forEach(vertexMapper::updateByPrimaryKey);

            List<VertexPo> needToAddVertex = vertexes.stream()
                    .filter(e -> e.getVertexPo().getId() == null)
                    .map(Vertex::getVertexPo).collect(Collectors.toList());
            if (needToAddVertex.size() > 0) {
                vertexMapper.batchInsert(needToAddVertex);
            }

            // 多了不在topo中的顶点删除
            List<Object> needDeleteVertex = oldMap.getVertexes().stream().map(e -> e.getVertexPo().getId()).filter(
                    e -> !needUpdateVertexMap.containsKey(e)
            ).collect(Collectors.toList());
            if (!needDeleteVertex.isEmpty()) {
                FilterExample vertexDelete = new FilterExample();
                vertexDelete.createCriteria().andFieldEqualTo("map_id", mapPo.getId())
                        .andFieldIn("id", needDeleteVertex);
                vertexMapper.deleteByExample(vertexDelete);
            }

            // 幂等的，因此先删除
            FilterExample edgeDelete = new FilterExample();
            // Every edge of the map is removed and the current list reinserted, so a repeated save
            // gives the same edges.
            edgeDelete.createCriteria().andFieldEqualTo("map_id", mapPo.getId());
            edgeMapper.deleteByExample(edgeDelete);

            // 设置edge所属的map，并批量保存
            topologyMap.getEdges().forEach(e -> e.getEdgePo().setMapId(mapPo.getId()));
            List<Edge> edges = topologyMap.getEdges();
            // An empty edge list skips the insert, leaving the map with no edges.
            if (!edges.isEmpty()) {
                List<EdgePo> edgePos = edges.stream().map(Edge::getEdgePo).collect(Collectors.toList());
                edgeMapper.batchInsert(edgePos);
            }
        }
    }

    /**
     * 删除地图
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteMap(TopologyMap map) {
        TopologyMapPo mapPo = map.getMapPo();
        // Deletes the map row, then each edge and vertex held in the given object one by one by
        // primary key.
        topologyMapMapper.deleteByPrimaryKey(mapPo.getId());
        map.getEdges().forEach(e -> edgeMapper.deleteByPrimaryKey(e.getEdgePo().getId()));
        map.getVertexes().forEach(e -> vertexMapper.deleteByPrimaryKey(e.getVertexPo().getId()));

    }


}
