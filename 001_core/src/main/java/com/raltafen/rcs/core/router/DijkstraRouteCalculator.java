/*
 * Plans a route for a vehicle across one or more topology maps of an area. A coordinate start is
 * first matched to a nearby vertex or projected onto the nearest edges. Each resulting start code
 * is routed with doRoute, and the shortest result is kept and prefixed with a generated vertex and
 * edge at the real position. doRoute collects vertices and edges from the start and end maps plus
 * their connection edges, weights them through an optional RouteFilter and the inherited
 * getWeight, and runs a turn-cost Dijkstra search; if that finds nothing it retries over every map
 * in the area. In the search graph a vertex is identified by its map id and code, held in
 * GraphVertex.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.base.enums.OnOrOffEnum;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.MapConnection;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.algorithm.Path;
import com.raltafen.rcs.core.router.algorithm.SimpleDirectedWeightedGraph;
import com.raltafen.rcs.core.router.algorithm.TurnCostDijkstraShortestPath;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * The search graph is rebuilt from the current maps on every doRoute call; no search state is kept
 * between calls.
 */
public class DijkstraRouteCalculator extends TempWeightSetter implements RouteCalculator {

    /**
     * Source of topology maps by id; every vertex and edge lookup here goes through it.
     */
    @Resource
    private Graph graph;
    private static final Logger logger = LoggerFactory.getLogger(DijkstraRouteCalculator.class);

    /**
     * @param areaId     区域Id
     * @param sourceMapId    起点所在地图ID
     * @param source     起点坐标
     * @param target     终点顶点编码
     */
    @Override
    public Route route(String startAmrId, Long areaId, Long sourceMapId, Coordinate source, Long targetMapId, String target, boolean isEmpty) throws RouteCalculateException {
        // Same as the filtered overload with no RouteFilter, so edge weights come only from
        // getWeight or from cost times distance.
        return route(startAmrId, areaId, sourceMapId, source, targetMapId, target, isEmpty, null);
    }

    @Override
    public Route route(String startAmrId, Long areaId, Long sourceMapId, Coordinate source, Long targetMapId, String target, boolean isEmpty, RouteFilter filterHandler) throws RouteCalculateException {
        // Holds the vertex codes routing may begin from: either the matched vertex alone, or the
        // target of every nearest projected edge.
        List<String> startCandidates = new ArrayList<>();
        // 评估起点坐标所在的顶点
        VertexPo sourceVertexPo = evaluateSource(sourceMapId, source);
        TopologyMap topologyMap = graph.getTopologyMap(sourceMapId);
        // Code index used by findVirtualVertex; Collectors.toMap throws IllegalStateException if
        // two vertices in the map share a code.
        Map<String, Vertex> vertexMap = topologyMap.getVertexes().stream().collect(Collectors.toMap(e -> e.getVertexPo().getCode(), Function.identity()));

        // Random per call, so each generated start vertex gets a fresh code.
        String code = "FAKE" + UUID.randomUUID();
        boolean startVertexMatched = false;
        List<VirtualSource> virtualSourceEdges = null;
        Vertex sourceVertex;
        if (sourceVertexPo == null) {
            // 提取虚拟顶点
            virtualSourceEdges = findVirtualVertex(source, vertexMap, topologyMap);
            // No vertex within MATCH_VERTEX_THRESHOLD and no edge within
            // MATCH_VIRTUAL_VERTEX_THRESHOLD, so the position cannot be tied to the map.
            if (virtualSourceEdges.size() == 0) {
                throw new RouteCalculateException("source vertex is null!");
            }
            // The generated vertex sits at the first projection foot and copies the source vertex
            // record of the first projected edge; when several edges tie, the others only add
            // start candidates.
            VirtualSource virtual = virtualSourceEdges.get(0);
            FlatUtils.Vector vector = virtual.vector;
            sourceVertex = FakeUtils.createFakeVertex(code, vector.getX(), vector.getY(), 0.0, 0, virtual.vertexPo, sourceMapId, OnOrOffEnum.ON.getStatus(), OnOrOffEnum.ON.getStatus());
            startCandidates.addAll(virtualSourceEdges.stream().map(e -> e.edge.getEdgePo().getTarget()).collect(Collectors.toList()));
        } else {
            // On-map start: routing begins at the matched vertex, and the generated vertex keeps
            // the raw coordinate but copies that vertex's record.
            startVertexMatched = true;
            startCandidates.add(sourceVertexPo.getCode());
            sourceVertex = FakeUtils.createFakeVertex(code, source.getX(), source.getY(), 0.0, sourceVertexPo);
        }

        Route result = null;
        double distance = Double.POSITIVE_INFINITY;
        String actualStart = null;

        // 以最小代价算法查询从起点到目标点之间的路径
        for (String startCandidate : startCandidates) {
            // The start heading theta feeds the turn cost of the first step. A
            // RouteCalculateException from any candidate ends the whole call.
            Route route = doRoute(areaId, sourceMapId, startCandidate, targetMapId, target, source.getTheta(), isEmpty, filterHandler);
            // The first route is always taken, and later ones replace it only when strictly
            // shorter. Example: lengths 12, 9, 9 keep the second candidate.
            if (result != null && distance <= route.getTotalLength()) {
                continue;
            }
            result = route;
            actualStart = startCandidate;
            distance = route.getTotalLength();
        }

        if (result != null) {
            Vertex actualStartVertex = topologyMap.getVertex(actualStart);
            Vertex actualTarget = graph.getTopologyMap(targetMapId).getVertex(target);
            Edge fakeStartEdge = null;
            // The first edge is kept as a template for the generated edge. For a matched start the
            // route begins at the matched vertex, so trimming the first step lets the generated
            // edge run from the real position to the next vertex instead.
            if (result.size() > 1) {
                fakeStartEdge = result.getAllEdges().get(0);
                // 如果起点在路网上 删除第一条边
                if (startVertexMatched) {
                    result = result.subRoute(1);
                }
            }
            // 【IMPORTANT!!!】起点重新赋值资源类型
            if (!sourceVertex.getCreateCode().equals(actualStart)) {
                VertexPo sourceVertexPo1 = sourceVertex.getVertexPo();
                sourceVertex = FakeUtils.createFakeVertex(code, sourceVertexPo1.getX().doubleValue(), sourceVertexPo1.getY().doubleValue(), 0.0, 0, actualStartVertex.getVertexPo(), sourceMapId, OnOrOffEnum.ON.getStatus(), OnOrOffEnum.ON.getStatus());
            }

            // After any trim, this is the first map vertex the vehicle drives to.
            Vertex nextStartVertex = result.getAllVertexes().get(0);
            Edge fakeStartEdge0;
            // With a template edge, the generated edge copies its record; otherwise, when
            // result.size() is not above one, a forward edge with exact point mode is made.
            if (fakeStartEdge != null) {
                fakeStartEdge0 = FakeUtils.createFakeEdge(sourceVertex, nextStartVertex, fakeStartEdge.getEdgePo());
            } else {
                fakeStartEdge0 = FakeUtils.createFakeEdge(sourceVertex, nextStartVertex, sourceMapId, PointModeEnum.EXACT.getStatus(), NavigationModeEnum.FORWARD.getStatus());
            }
            // For a projected start, the generated edge takes navigation mode, turning mode and
            // extend from the projected edge that leads to the chosen start, so the vehicle moves
            // the way that edge allows; if several lead there, the last one in the list wins.
            if (!CollectionUtils.isEmpty(virtualSourceEdges)) {
                for (VirtualSource virtualSourceEdge : virtualSourceEdges) {
                    Edge eg = virtualSourceEdge.edge;
                    if (actualStart.equals(eg.getEdgePo().getTarget())) {
                        fakeStartEdge0.getEdgePo().setNavigationMode(eg.getEdgePo().getNavigationMode());
                        fakeStartEdge0.getEdgePo().setTurningMode(eg.getEdgePo().getTurningMode());
                        fakeStartEdge0.getEdgePo().setExtend(eg.getEdgePo().getExtend());
                    }
                }
            }

            // Prepending makes the route start at the vehicle's real position. Actual start and
            // target record the map vertices the search was solved between.
            result.addFirst(sourceVertex, fakeStartEdge0);
            // 设置实际起点与终点
            result.setActualStart(actualStartVertex);
            result.setActualTarget(actualTarget);
        }

        return result;
    }

    @Override
    public Route route(String startAmrId, Long areaId, Long sourceMapId, String source, Long endMapId, String target, double angle, boolean isEmpty) throws RouteCalculateException {

        // Vertex-to-vertex request: no matching or generated start vertex, so the call goes
        // straight to doRoute.
        return doRoute(areaId, sourceMapId, source, endMapId, target, angle, isEmpty,null);
    }
    @Override
    public Route route(Long areaId,Long sourceMapId, String source,Long endMapId, String target, double angle, boolean isEmpty, RouteFilter pathWidthRouteFilter) throws RouteCalculateException {
        return doRoute(areaId, sourceMapId, source, endMapId, target, angle, isEmpty,pathWidthRouteFilter);
    }

    /**
     * 评估坐标所在顶点
     */
    private VertexPo evaluateSource(Long sourceMapId, Coordinate coordinate) {
        VertexPo result = null;
        // Times only the map lookup, for the log line.
        long startTime = System.currentTimeMillis();
        TopologyMap topologyMap = graph.getTopologyMap(sourceMapId);
        logger.info("load map：{},duration : {}ms", sourceMapId, System.currentTimeMillis() - startTime);

        // Asks for one neighbour of the coordinate and tests only the first result against
        // MATCH_VERTEX_THRESHOLD through doEvaluate; an empty list gives null.
        List<Vertex> neighbours = topologyMap.getNeighbours(coordinate.getX(), coordinate.getY(), 1);
        if (neighbours.size() > 0) {
            Vertex vertex = neighbours.get(0);
            result = doEvaluate(vertex, coordinate);
        }

        return result;
    }

    /**
     * 核心方法
     *
     * @param areaId  区域ID
     * @param sourceMapId 起始点所在地图
     * @param source  起点ID
     * @param target  终点ID
     */
    private Route doRoute(Long areaId, Long sourceMapId, String source, Long endMapId, String target, double theta, boolean isEmpty,RouteFilter routeFilter) throws RouteCalculateException {
        // Rejected up front with a RouteCalculateException before any graph is built.
        if (source == null) {
            logger.warn("doRoute source was null");
            throw new RouteCalculateException("doRoute source was null");
        }
        // 查询该区域包含的地图ID
        Area area = Area.get(areaId);
        // Both maps must belong to the area, or the request fails here.
        List<Long> ids = area.getTopologyMapPos().stream().map(TopologyMapPo::getId).collect(Collectors.toList());
        if (!ids.contains(sourceMapId)||!ids.contains(endMapId)){
            logger.warn("area ["+areaId+"] not found map ["+sourceMapId+"] or map ["+endMapId+"]");
            throw new RouteCalculateException("doRoute source mapId ["+sourceMapId+"] or target mapId ["+endMapId+"] not in the area map "+ids);
        }

        List<Vertex> vertices = new ArrayList<>();
        List<Edge> edges = new ArrayList<>();
        // First pass uses only the start and end maps plus their connection edges, which keeps the
        // search graph small.
        statisticsMapVertexEdge(sourceMapId,endMapId, vertices, edges);
        SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph = buildGraph(vertices, edges,routeFilter);
        Route calculate = calculate(simpleGraph, new GraphVertex(sourceMapId,source), new GraphVertex(endMapId,target), theta, isEmpty);
        logger.info("first calculate source [" +source+"] => target ["+target+"] route = "+calculate);
        // Second pass covers every map in the area and every pairwise connection. It runs only
        // when the narrow graph has no path, e.g. when the route must pass through a third map.
        if (calculate == null) {
            statisticsAreaVertexEdge(area, vertices, edges);
            simpleGraph = buildGraph(vertices, edges,routeFilter);
            calculate = calculate(simpleGraph,new GraphVertex(sourceMapId,source),new GraphVertex(endMapId,target), theta, isEmpty);
            logger.info("second calculate source [" + source+"] => target ["+target+"] route = "+calculate);
        }

        // This method never returns null: a missing route after both passes throws.
        if (calculate == null) {
            throw new RouteCalculateException("source ["+source+"] => target ["+target+"] not found route!");
        }

        return calculate;
    }

    /**
     * 基于当前地图开始统计 点、线
     */
    private void statisticsMapVertexEdge(Long sourceMapId,Long targetMapId, List<Vertex> vertices, List<Edge> edges) {
        // The caller reuses these lists between passes, so they are emptied first.
        vertices.clear();
        edges.clear();

        TopologyMap sourceMap = graph.getTopologyMap(sourceMapId);
        // 同一地图内运动
        if (sourceMapId.equals(targetMapId)) {
            vertices.addAll(sourceMap.getVertexes());
            edges.addAll(sourceMap.getEdges());
        } else {
            // 跨图运动
            TopologyMap targetMap = graph.getTopologyMap(targetMapId);
            vertices.addAll(sourceMap.getVertexes());
            vertices.addAll(targetMap.getVertexes());
            edges.addAll(sourceMap.getEdges());
            edges.addAll(targetMap.getEdges());

            // Only connections queried for the (sourceMapId, targetMapId) order are added here.
            List<Edge> mapConnectionEdge = getMapConnectionEdge(sourceMapId, targetMapId);
            if (mapConnectionEdge.size() != 0) {
                edges.addAll(mapConnectionEdge);
            }
        }
    }

    /**
     * 基于区域内所有地图统计 点、线，包括地图之间的接驳边
     */
    private void statisticsAreaVertexEdge(Area area, List<Vertex> vertices, List<Edge> edges) {
        vertices.clear();
        edges.clear();
        List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
        // For n maps this queries connections for all n·(n−1) ordered pairs; a map is told apart
        // from itself by reference, not by id.
        for (TopologyMapPo topologyMapPo1 : topologyMapPos) {
            TopologyMap topologyMap = graph.getTopologyMap(topologyMapPo1.getId());
            vertices.addAll(topologyMap.getVertexes());
            edges.addAll(topologyMap.getEdges());
            for (TopologyMapPo topologyMapPo2 : topologyMapPos) {
                if (topologyMapPo1 != topologyMapPo2) {
                    List<Edge> mapConnectionEdge = getMapConnectionEdge(topologyMapPo1.getId(), topologyMapPo2.getId());
                    if (mapConnectionEdge.size() != 0) {
                        edges.addAll(mapConnectionEdge);
                    }
                }
            }
        }
    }

    /**
     * 获取地图接驳信息
     */
    private List<Edge> getMapConnectionEdge(Long sourceMapId, Long targetMapId) {
        List<Edge> result = new ArrayList<>();
        List<MapConnection> mapConnections = MapConnection.get(sourceMapId, targetMapId);
        for (MapConnection mapConnection : mapConnections) {
            // Each connection becomes a synthetic straight, forward edge with exact point mode
            // whose cost and distance both equal the connection's virtual distance; its two map
            // ids let GraphVertex keys join vertices on different maps.
            Edge edge = new Edge();
            EdgePo edgePo = new EdgePo();
            edgePo.setSource(mapConnection.getMapConnectionPo().getSourceConnectPoint());
            edgePo.setTarget(mapConnection.getMapConnectionPo().getTargetConnectPoint());
            edgePo.setCost(mapConnection.getMapConnectionPo().getVirtualDistance());
            edgePo.setDistance(mapConnection.getMapConnectionPo().getVirtualDistance());
            edgePo.setNavigationMode(NavigationModeEnum.FORWARD.getStatus());
            edgePo.setTurningMode(EdgeTurnModeEnum.STRAIGHT.getStatus());
            edgePo.setPointMode(PointModeEnum.EXACT.getStatus());
            edge.setEdgePo(edgePo);
            edge.setSourceMapId(sourceMapId);
            edge.setTargetMapId(targetMapId);
            result.add(edge);
        }
        return result;
    }

    private Route calculate(SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph, GraphVertex sourceVertex, GraphVertex targetVertex, double theta, boolean isEmpty) {
        TurnCostDijkstraShortestPath<GraphVertex, Edge> dijkstraShortestPath = new TurnCostDijkstraShortestPath<>(simpleGraph);
        // FULL_BACK_THETA is given in degrees and converted to radians for the search.
        dijkstraShortestPath.setTurnFactor(ProgramConstant.TURN_FACTOR);
        dijkstraShortestPath.setFullbackTheta(Math.toRadians(ProgramConstant.FULL_BACK_THETA));
        Path<GraphVertex, Edge> path = dijkstraShortestPath.getPath(sourceVertex, targetVertex, theta, isEmpty);
        if (path != null) {
            // Path vertices are GraphVertex keys, so each is resolved back to its map's Vertex by
            // map id and code.
            return Route.build(path.getVList().stream()
                            .map(e -> graph.getTopologyMap(e.getMapId()).getVertex(e.getCode()))
                            .toArray(Vertex[]::new)
                    , path.getEList().toArray(new Edge[0]));
        }
        return null;
    }

    /**
     * 提取不可用边后构建图
     */
    private SimpleDirectedWeightedGraph<GraphVertex, Edge> buildGraph(List<Vertex> vertices, List<Edge> edges,RouteFilter routeFilter) {
        SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph = new SimpleDirectedWeightedGraph<>(Edge.class);
        vertices.forEach(e -> {
            VertexPo vertexPo = e.getVertexPo();
            simpleGraph.addVertex(new GraphVertex(vertexPo.getMapId(),vertexPo.getCode(), vertexPo));
        });
        for (Edge edge : edges) {
            // -1 marks that no weight has been chosen yet. For the filter result, a positive value
            // becomes the weight, a negative value drops the edge, and zero falls through to the
            // default.
            Double weight = -1d;
            if (routeFilter != null){
               double result = routeFilter.filterEdge(edge);
                if (result>0) {
                    weight = result;
                }else if(result<0){
                    continue;
                }
            }

            if (weight==-1d) {
                EdgePo edgePo = edge.getEdgePo();
                // The inherited override weight comes first; when it is null the weight is cost ×
                // distance, e.g. cost 1.5 and distance 4 give 6.
                weight = getWeight(edge);

                if (weight==null){
                    weight = edge.getCost() * edgePo.getDistance();
                }
            }
            // 过滤掉无权边
            if (weight>0) {
                EdgePo edgePo = edge.getEdgePo();

                // Endpoints are built without a VertexPo; GraphVertex equality ignores it, so they
                // match the vertices added above.
                simpleGraph.addEdge(new GraphVertex(edge.getSourceMapId(), edgePo.getSource()), new GraphVertex(edge.getTargetMapId(), edgePo.getTarget()), edge);
                simpleGraph.setEdgeWeight(edge, weight);
            }
        }

        return simpleGraph;
    }

    /**
     * Returns the vertex record only if the coordinate lies within MATCH_VERTEX_THRESHOLD of it;
     * otherwise returns null.
     */
    private VertexPo doEvaluate(Vertex vertex, Coordinate coordinate) {
        VertexPo vertexPo = vertex.getVertexPo();
        double distance = coordinate.calculateDistance(vertexPo);

        // 有效的匹配顶点
        if (distance <= ProgramConstant.MATCH_VERTEX_THRESHOLD) {
            return vertexPo;
        }

        return null;
    }

    /**
     * 匹配虚拟顶点
     */
    private List<VirtualSource> findVirtualVertex(Coordinate coordinate, Map<String, Vertex> map, TopologyMap topologyMap) {
        List<Edge> edges = topologyMap.getEdges();
        List<VirtualSource> virtualSources = new ArrayList<>();
        double minDistance = Double.POSITIVE_INFINITY;
        for (Edge edge : edges) {
            Vertex source = map.get(edge.getEdgePo().getSource());
            Vertex target = map.get(edge.getEdgePo().getTarget());
            // Foot of the perpendicular from the coordinate onto the edge segment; the edge is
            // skipped when no foot is returned.
            FlatUtils.Vector dropFoot = FlatUtils.getLineSegFoot(new FlatUtils.Vector(source.getVertexPo().getX().doubleValue(), source.getVertexPo().getY().doubleValue()), new FlatUtils.Vector(target.getVertexPo().getX().doubleValue(), target.getVertexPo().getY().doubleValue()), new FlatUtils.Vector(coordinate.getX(), coordinate.getY()));
            if (dropFoot != null) {
                double distance = FlatUtils.getEuclideanDistance(dropFoot.getX(), dropFoot.getY(), coordinate.getX(), coordinate.getY());
                // Rounding to three decimals makes distances that differ only past the third place
                // count as ties.
                distance = FlatUtils.round(distance, 3);
                // 匹配顶点，取最小匹配值顶点
                if (distance < ProgramConstant.MATCH_VIRTUAL_VERTEX_THRESHOLD && minDistance >= distance) {
                    // 存在多个虚拟顶点情况时
                    if (minDistance == distance) {
                        VirtualSource virtualSource = new VirtualSource(dropFoot, edge);
                        virtualSource.setVertexPo(topologyMap.getVertex(edge.getEdgePo().getSource()).getVertexPo());
                        virtualSources.add(virtualSource);
                        continue;
                    }
                    virtualSources.clear();
                    VirtualSource virtualSource = new VirtualSource(dropFoot, edge);
                    virtualSource.setVertexPo(topologyMap.getVertex(edge.getEdgePo().getSource()).getVertexPo());
                    virtualSources.add(virtualSource);
                    minDistance = distance;
                }
            }
        }
        return virtualSources;
    }

    /**
     * One projection candidate: the foot point, the edge it lies on, and that edge's source vertex
     * record, which serves as the template for the generated start vertex.
     */
    static class VirtualSource {
        private final FlatUtils.Vector vector;
        private final Edge edge;
        private VertexPo vertexPo;

        public VirtualSource(FlatUtils.Vector vector, Edge edge) {
            this.vector = vector;
            this.edge = edge;
        }

        public VertexPo getVertexPo() {
            return vertexPo;
        }

        public void setVertexPo(VertexPo vertexPo) {
            this.vertexPo = vertexPo;
        }
    }

}
