/*
 * Holds one topology map: its persisted record, its vertices and edges, and a k-d tree for
 * nearest-vertex search. The static get methods load the record, then load the vertices and edges
 * that share its map id through the injected mappers. Each mutating method refuses to run without
 * a loaded record. It writes through a mapper or the service, then refreshes the parent graph,
 * broadcasts a map event, or both. calculate must run before getNeighbours returns anything, while
 * the other lookups scan the in-memory lists.
 */
package com.raltafen.rcs.core.graph;

import com.google.common.util.concurrent.AtomicDouble;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.event.MapBindEvent;
import com.raltafen.rcs.core.event.MapOperatorEvent;
import com.raltafen.rcs.core.graph.mapper.EdgeMapper;
import com.raltafen.rcs.core.graph.mapper.TopologyMapMapper;
import com.raltafen.rcs.core.graph.mapper.VertexMapper;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.graph.service.TopologyMapService;
import com.raltafen.rcs.core.utils.FilterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import wcontour.KDTree;

/**
 * <p>
 * TopologyMap 地图
 * 
 */
public class TopologyMap extends AutoInjectDomain {
    /**
     * Null when no record was found; isEnable and every mutating method test it before going on.
     */
    private TopologyMapPo mapPo;
    /**
     * 顶点数组
     */
    private List<Vertex> vertexes;
    /**
     * 边数组
     */
    private List<Edge> edges;
    /**
     * 数据持久层 开始
     */
    @DomainInject
    private TopologyMapMapper topologyMapMapper;
    @DomainInject
    private VertexMapper vertexMapper;
    @DomainInject
    private EdgeMapper edgeMapper;
    /**
     * 数据持久层 结束
     */
    /**
     * 上级
     */
    @DomainInject
    private Graph graph;
    @DomainInject
    private TopologyMapService topologyMapService;
    @DomainInject
    private Broadcaster broadcaster;
    /**
     * 寻路相关 NN 搜索树
     */
    private VertexKdTree vertexKdTree;
    /**
     * 不可用地图状态,默认失效
     */
    public static final Integer DISABLE_MAP_STATE = 0;

    /**
     * 获取TopologyMap
     */
    public static TopologyMap get(Long id) {
        TopologyMap topologyMap = new TopologyMap();
        // The mappers are used straight after construction, so injection must already be done. A
        // missing row leaves mapPo null, yet vertices and edges are still loaded by the id.
        TopologyMapPo topologyMapPo = topologyMap.topologyMapMapper.selectByPrimaryKey(id);
        topologyMap.setMapPo(topologyMapPo);
        FilterExample vertexFilter = new FilterExample();
        vertexFilter.createCriteria().andFieldEqualTo("map_id", id);
        // Each vertex gets its own busy-degree counter starting at 0.
        topologyMap.vertexes = topologyMap.vertexMapper.selectByExample(vertexFilter).stream()
                .map(e -> new Vertex(e, new AtomicDouble(0))).collect(Collectors.toList());
        FilterExample edgeFilter = new FilterExample();
        edgeFilter.createCriteria().andFieldEqualTo("map_id", id);
        topologyMap.edges = topologyMap.edgeMapper.selectByExample(edgeFilter).stream().map(Edge::new)
                .collect(Collectors.toList());
        return topologyMap;
    }

    /**
     * 获取TopologyMap
     */
    public static TopologyMap get(String mapName, Long areaId) {
        TopologyMap topologyMap = new TopologyMap();
        FilterExample filterExample = new FilterExample();
        filterExample
                .createCriteria()
                .andFieldEqualTo("area_id", areaId)
                .andFieldEqualTo("name", mapName);
        List<TopologyMapPo> topologyMapPos = topologyMap.topologyMapMapper.selectByExample(filterExample);
        // Only a single match loads anything. Zero or several matches return a map whose record,
        // vertices and edges stay null, so isEnable is false and every mutation fails.
        if (topologyMapPos != null && topologyMapPos.size() == 1) {
            TopologyMapPo topologyMapPo = topologyMapPos.get(0);
            topologyMap.setMapPo(topologyMapPo);
            FilterExample vertexFilter = new FilterExample();
            vertexFilter.createCriteria().andFieldEqualTo("map_id", topologyMapPo.getId());
            topologyMap.vertexes = topologyMap.vertexMapper.selectByExample(vertexFilter).stream()
                    .map(e -> new Vertex(e, new AtomicDouble(0))).collect(Collectors.toList());
            FilterExample edgeFilter = new FilterExample();
            edgeFilter.createCriteria().andFieldEqualTo("map_id", topologyMapPo.getId());
            topologyMap.edges = topologyMap.edgeMapper.selectByExample(edgeFilter).stream().map(Edge::new)
                    .collect(Collectors.toList());
        }
        return topologyMap;
    }

    public static TopologyMap parseFrom(File file, Long mapId) {
        // Builds the map from a file through a new MapParserManager rather than from the database.
        return new MapParserManager().parse(file, mapId);
    }

    public TopologyMapPo getMapPo() {
        return mapPo;
    }

    public void setMapPo(TopologyMapPo mapPo) {
        this.mapPo = mapPo;
    }

    public List<Vertex> getVertexes() {
        return vertexes;
    }

    public void setVertexes(List<Vertex> vertexes) {
        this.vertexes = vertexes;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public void setEdges(List<Edge> edges) {
        this.edges = edges;
    }

    public VertexKdTree getVertexKdTree() {
        return vertexKdTree;
    }

    public void setVertexKdTree(VertexKdTree vertexKdTree) {
        this.vertexKdTree = vertexKdTree;
    }

    /**
     * 地图实例已存在
     *
     * @return TRUE 为存在
     */
    private boolean checkMapPo() {
        return mapPo != null;
    }

    /**
     * 地图是否启用
     */
    public boolean isEnable() {
        // Any state other than 0 counts as enabled, so 1 or 2 both give true; a missing record
        // gives false.
        return checkMapPo() && !getMapPo().getEnable().equals(DISABLE_MAP_STATE);
    }

    /**
     * 添加,或者更新一个地图 地图已存在，才能更新地图.
     */
    public BaseResponse<String> saveOrUpdate() {
        if (!checkMapPo()) {
            return BaseResponse.buildFailedResponse();
        }
        // The map is saved before the parent graph is told to refresh it.
        topologyMapService.saveOrUpdateMap(this);
        graph.updateTopologyMap(this);
        return BaseResponse.buildSuccessfulResponse(mapPo.getName());
    }

    /**
     * 绑定区域
     */
    public BaseResponse<String> bindArea(long areaId) {
        if (!checkMapPo()) {
            return BaseResponse.buildFailedResponse();
        }
        // The new area id is written into mapPo first because mapPo is the row passed to
        // updateByExample, which is filtered by both id and uuid.
        mapPo.setAreaId(areaId);
        int i = topologyMapMapper.updateByExample(mapPo,
                FilterUtils.getCommonFilterExample(mapPo.getId(), mapPo.getUuid()));
        // Success means exactly one row changed; only then is a BIND event broadcast.
        if (i == 1) {
            MapBindEvent mapBindEvent = new MapBindEvent(createMapIdentity(), areaId, MapBindEvent.BindType.BIND);
            broadcaster.broadcast(mapBindEvent);
            return BaseResponse.buildSuccessfulResponse(mapPo.getName());
        }
        return BaseResponse.buildFailedResponse();
    }

    /**
     * 解绑区域
     */
    public BaseResponse<String> unbindArea() {
        if (!checkMapPo()) {
            return BaseResponse.buildFailedResponse();
        }
        // The old area id is kept for the UN_BIND event, since mapPo is cleared next.
        // createMapIdentity then reads the cleared value, so the identity carries a null area id
        // while the event carries the old one.
        Long areaId = mapPo.getAreaId();
        mapPo.setAreaId(null);
        int i = topologyMapMapper.updateByExample(mapPo,
                FilterUtils.getCommonFilterExample(mapPo.getId(), mapPo.getUuid()));
        if (i == 1) {
            MapBindEvent mapBindEvent = new MapBindEvent(createMapIdentity(), areaId, MapBindEvent.BindType.UN_BIND);
            broadcaster.broadcast(mapBindEvent);
            return BaseResponse.buildSuccessfulResponse(mapPo.getName());
        }
        return BaseResponse.buildFailedResponse();
    }

    /**
     * 删除一个地图
     */
    public BaseResponse<String> deleteMap() {
        if (!checkMapPo()) {
            return BaseResponse.buildFailedResponse();
        }
        // The DELETE event is broadcast before the service deletes the map, and the graph is
        // refreshed after that.
        MapOperatorEvent mapBindEvent = new MapOperatorEvent(createMapIdentity(),
                MapOperatorEvent.MapOperatorType.DELETE);
        broadcaster.broadcast(mapBindEvent);
        topologyMapService.deleteMap(this);
        graph.updateTopologyMap(this);
        return BaseResponse.buildSuccessfulResponse(mapPo.getName());
    }

    /**
     * 启用或者禁用一个地图
     */
    public BaseResponse<String> enableMap(int state) {
        if (!checkMapPo()) {
            return BaseResponse.buildFailedResponse();
        }
        mapPo.setEnable(state);
        int i = topologyMapMapper.updateByExample(mapPo,
                FilterUtils.getCommonFilterExample(mapPo.getId(), mapPo.getUuid()));
        if (i == 1) {
            // The graph is refreshed before listeners are told.
            graph.updateTopologyMap(this);
            MapOperatorEvent event;
            // A state of 0 yields an UNABLE event and any other state an ENABLE event; for
            // example, enableMap(1) persists 1 and broadcasts ENABLE.
            if (state == 0) {
                event = new MapOperatorEvent(createMapIdentity(), MapOperatorEvent.MapOperatorType.UNABLE);
            } else {
                event = new MapOperatorEvent(createMapIdentity(), MapOperatorEvent.MapOperatorType.ENABLE);
            }
            broadcaster.broadcast(event);
            return BaseResponse.buildSuccessfulResponse(mapPo.getName());
        }
        return BaseResponse.buildFailedResponse();
    }

    /**
     * 同步计算
     */
    protected synchronized void calculate() {
        // The method is synchronized, so concurrent calls build one tree at a time. Each call
        // replaces the tree with one built from the current vertex list, and without a record
        // nothing is built.
        if (!checkMapPo()) {
            return;
        }
        // Checked only when assertions are enabled; otherwise a null list fails inside the tree
        // constructor.
        assert vertexes != null;
        // 构建 NN搜索树
        vertexKdTree = new VertexKdTree(2, vertexes);
    }

    /**
     * 获取x,y下K个近邻节点.
     *
     * @param x X
     * @param y Y
     * @param k K numbers
     * @return 近邻节点
     */

    public List<Vertex> getNeighbours(Double x, Double y, int k) {
        // Returns an empty list until calculate has built the tree; null payloads from the search
        // are dropped.
        List<Vertex> result = new ArrayList<>();
        if (vertexKdTree != null) {
            List<Vertex> vertices = vertexKdTree.nearestNeighbours(x, y, k);
            List<Vertex> collect = vertices.stream().filter(Objects::nonNull).collect(Collectors.toList());
            result.addAll(collect);
        }
        return result;
    }

    /**
     * 获取起点,终点对应的边缘
     */
    public Edge getEdge(String source, String target) {
        // Returns the first edge whose source and target both match, so direction counts: (A, B)
        // does not find an edge stored as (B, A). Returns null when none matches or edges were
        // never loaded.
        if (edges != null) {
            for (Edge edge : edges) {
                if (edge.getEdgePo().getSource().equals(source) && edge.getEdgePo().getTarget().equals(target)) {
                    return edge;
                }
            }
        }
        return null;
    }

    /**
     * 根据code获取顶点
     */
    public Vertex getVertex(String code) {
        // Returns the first vertex with an equal code, or null.
        if (vertexes != null) {
            for (Vertex vertex : vertexes) {
                if (vertex.getVertexPo().getCode().equals(code)) {
                    return vertex;
                }
            }
        }
        return null;
    }

    /**
     * 根据多组id获取顶点列表
     */
    public List<Vertex> getVertexListByIds(List<List<Long>> ids) {
        // Walks the nested id lists in order and appends every vertex with a matching id. An id
        // listed twice adds its vertex twice, and ids with no vertex are skipped.
        List<Vertex> vertices = new ArrayList<>(ids.size());
        if (vertexes != null) {
            for (List<Long> idList : ids) {
                for (Long id : idList) {
                    for (Vertex vertex : vertexes) {
                        if (vertex.getVertexPo().getId().equals(id)) {
                            vertices.add(vertex);
                        }
                    }
                }
            }
        }
        return vertices;
    }

    /**
     * 根据id获取顶点列表
     */
    public List<Vertex> getVertexListById(List<Long> id) {
        // Same matching as getVertexListByIds, but for a flat list; the result follows the order
        // of the given ids.
        List<Vertex> vertices = new ArrayList<>(id.size());
        if (vertexes != null) {
            for (Long i : id) {
                for (Vertex vertex : vertexes) {
                    if (vertex.getVertexPo().getId().equals(i)) {
                        vertices.add(vertex);
                    }
                }

            }
        }
        return vertices;
    }

    public List<Edge> getExportByVertex(String code) {
        // Outgoing edges, i.e. those whose source equals the given vertex code; empty when edges
        // are not loaded.
        List<Edge> result = new ArrayList<>();
        if (edges != null) {
            for (Edge edge : edges) {
                if (code.equals(edge.getEdgePo().getSource())) {
                    result.add(edge);
                }
            }
        }
        return result;
    }

    public List<Edge> getImportByVertex(String code) {
        // Incoming edges, i.e. those whose target equals the given vertex code.
        List<Edge> result = new ArrayList<>();
        if (edges != null) {
            for (Edge edge : edges) {
                if (code.equals(edge.getEdgePo().getTarget())) {
                    result.add(edge);
                }
            }
        }
        return result;
    }

    /**
     * A k-d tree from the wcontour library using Euclidean distance, keyed by vertex coordinates
     * and carrying the Vertex as payload.
     */
    public static class VertexKdTree extends KDTree.Euclidean<Vertex> {


        /**
         * New tree instance.
         * 构造KD树
         *
         * @param dims the number of dimensions in the key space
         */
        public VertexKdTree(int dims) {
            // Builds an empty tree; vertices are then added with addVertex.
            super(dims);
        }

        /**
         * 拓朴地图所有的顶点构造KDTree
         *
         * @param dims     the number of dimensions in the key space
         * @param vertices 所有顶点
         */
        public VertexKdTree(int dims, List<Vertex> vertices) {
            super(dims);
            //加入所有的顶点
            vertices.forEach(this::addVertex);
        }

        public void addVertex(Vertex vertex) {
            VertexPo vertexPo = vertex.getVertexPo();
            // Keys are ordered x then y, the same order nearestNeighbours uses for queries.
            double[] coordinate = new double[]{vertexPo.getX(), vertexPo.getY()};
            addPoint(coordinate, vertex);
        }

        /**
         * 搜索最近的几个点
         */
        public List<Vertex> nearestNeighbours(Double x, Double y, int k) {
            double[] coordinate = new double[]{x, y};
            // Only the Vertex payloads of the library's search results are kept, in the order
            // returned.
            List<KDTree.SearchResult<Vertex>> results = nearestNeighbours(coordinate, k);
            ArrayList<Vertex> nearestPoints = new ArrayList<Vertex>();
            //获取搜索点像素集合
            results.forEach((tSearchResult -> nearestPoints.add(tSearchResult.payload)));
            return nearestPoints;
        }

        public List<Vertex> ballSearch(VertexPo vertex, double radius) {
            double[] coordinate = new double[]{vertex.getX(), vertex.getY()};
            // The given radius is doubled before the library search; for example, 1.5 searches
            // with 3.0.
            return ballSearch(coordinate, radius * 2);
        }

    }

    private MapIdentity createMapIdentity() {
        // Built from the record's current area and map ids, so callers must check mapPo first.
        MapIdentity mapIdentity = new MapIdentity();
        mapIdentity.setAreaId(mapPo.getAreaId());
        mapIdentity.setMapId(mapPo.getId());
        return mapIdentity;
    }


}
