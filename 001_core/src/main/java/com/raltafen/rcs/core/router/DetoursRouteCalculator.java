/*
 * Plans a route for an AMR from its current coordinate or from a vertex code to a target vertex,
 * possibly across the maps of one area. The coordinate entry point matches the position to a
 * nearby vertex or projects it onto the nearest edges. It routes from each resulting candidate
 * start and keeps the shortest result, then prepends a fake vertex and edge for the true position.
 * Each search goes through doRoute: it uses the graph of the source and target maps first, falls
 * back to the whole area, and runs a turn-cost Dijkstra in calculate. A pending back route held by
 * backManager can be consumed as a prefix. With the detours switch on, checkRoute retries while
 * feeding reported exception edges into trafficRouteFilter, whose edge filter shapes later graphs.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.base.enums.OnOrOffEnum;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.FleetManager;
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
import com.raltafen.rcs.core.traffic.deadlock.BackManager;
import com.raltafen.rcs.core.traffic.deadlock.CheckExceptionLines;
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
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DetoursRouteCalculator extends TempWeightSetter implements RouteCalculator {
    private static final Logger logger = LoggerFactory.getLogger(DetoursRouteCalculator.class);
    /**
     * Holds per-AMR exception edges; its edge filter adds weight to or drops edges, and checkRoute
     * and route add or clear its entries.
     */
    @Resource
    TrafficRouteFilter trafficRouteFilter;
    @Resource
    CheckExceptionLines checkExceptionLines;
    @Resource
    FleetManager fleetManager;
    @Resource
    private Graph graph;

    /**
     * Holds per-AMR back routes; membership decides the fake edge direction, and calculate
     * consumes and removes a matching route.
     */
    @Resource
    BackManager backManager;
    @Resource
    BuildGraph buildGraph;

    @Override
    public Route route(String amrId, Long areaId, Long sourceMapId, Coordinate source, Long targetMapId, String target,
            boolean isEmpty) throws RouteCalculateException {
        // Delegates with a null filter, so only the traffic filter and default weights shape the
        // graph.
        return route(amrId, areaId, sourceMapId, source, targetMapId, target, isEmpty, null);
    }

    @Override
    public Route route(String amrId, Long areaId, Long sourceMapId, Coordinate source, Long targetMapId,
            String target, boolean isEmpty, RouteFilter filter) throws RouteCalculateException {
        // The AMR's live heading overrides the heading in the given coordinate whenever the fleet
        // knows the AMR.
        AbstractAmr amr = fleetManager.getAmr(amrId);
        double theta = source.getTheta();
        if (amr != null) {
            theta = amr.getCoordinate().getTheta();
        }
        // Read before any routing, because calculate removes the AMR's back route once it has used
        // it.
        boolean isBackRoute = backManager.isContainAmr(amrId);
        List<String> candidateSource = new ArrayList<>();

        VertexPo sourceVertexPo = evaluateSource(sourceMapId, source);

        TopologyMap topologyMap = graph.getTopologyMap(sourceMapId);
        // Keyed by vertex code so findVirtualVertex can resolve edge endpoints; Collectors.toMap
        // throws IllegalStateException if two vertices share a code.
        Map<String, Vertex> vertexMap = topologyMap.getVertexes().stream()
                .collect(Collectors.toMap(e -> e.getVertexPo().getCode(), Function.identity()));

        // The random suffix keeps each fake vertex code distinct from real codes and from other
        // requests.
        String code = "FAKE" + UUID.randomUUID();
        boolean sourceInVertex = false;
        Vertex fakeVertex;
        List<VirtualSource> virtualSources = null;

        if (sourceVertexPo == null) {   //若起始点不在geometry上，则找边上的虚点
            // Every edge at the same minimal rounded distance contributes its target as a
            // candidate start, while the fake vertex sits at the foot point on the first such
            // edge.
            virtualSources = findVirtualVertex(source, vertexMap, topologyMap);
            if (virtualSources.size() == 0) {
                throw new RouteCalculateException("source vertex is null!");
            }
            VirtualSource virtual = virtualSources.get(0);
            FlatUtils.Vector vector = virtual.vector;
            fakeVertex = FakeUtils.createFakeVertex(code, vector.getX(), vector.getY(), 0.0, 0, virtual.vertexPo,
                    sourceMapId, OnOrOffEnum.ON.getStatus(), OnOrOffEnum.ON.getStatus());
            candidateSource.addAll(virtualSources.stream().map(e -> e.edge.getEdgePo().getTarget()).collect(Collectors.toList()));
        } else {    //起始点直接在geometry上
            sourceInVertex = true;
            candidateSource.add(sourceVertexPo.getCode());
            fakeVertex = FakeUtils.createFakeVertex(code, source.getX(), source.getY(), 0.0, sourceVertexPo);
        }

        // distance tracks the best total length so far; with infinity as its start, the first
        // non-null route always wins.
        Route result = null;
        double distance = Double.POSITIVE_INFINITY;
        String actualStart = null;
        List<String> exceptionVehicles = fleetManager.getExceptionAmrs().stream().map(e -> String.valueOf(e.getId())).collect(Collectors.toList());
        for (String c : candidateSource) {
            Route route = null;
            if (ProgramConstant.DETOURS_MANAGER_SWITCH) {
                route = checkRoute(amrId, areaId, sourceMapId, c, targetMapId, target, theta, isEmpty, filter, exceptionVehicles);
            } else {
                route = doRoute(amrId, areaId, sourceMapId, c, targetMapId, target, theta, isEmpty, filter);
            }
            // Skips failed candidates and any route not strictly shorter, so ties keep the earlier
            // candidate: lengths 12, 9, 9 select the second candidate.
            if (route == null || (result != null && !(distance > route.getTotalLength()))) {
                continue;
            }
            result = route;
            actualStart = c;
            distance = route.getTotalLength();
        }
        if (result != null) {
            // A successful plan releases the exception edges recorded for this AMR so they no
            // longer penalise its later routes.
            if (ProgramConstant.BACK_MANAGER_SWITCH) {
                //路径规划成功，清除异常边
                trafficRouteFilter.removeExceptionEdge(amrId);
            }
            Vertex vertex = topologyMap.getVertex(actualStart);
            Vertex actualTarget = graph.getTopologyMap(targetMapId).getVertex(target);
            Edge firstEdge = null;
            // A single-vertex route has no first edge, which selects the generic fake edge built
            // below; when the source was matched to a vertex, the route is cut from index 1 so the
            // fake vertex takes its place.
            if (result.size() > 1) {
                firstEdge = result.getAllEdges().get(0);
                if (sourceInVertex) {
                    result = result.subRoute(1);
                }
            }

            // When the fake vertex was not created from the chosen start, it is rebuilt at the
            // same x and y with the chosen start vertex as its reference.
            if (!fakeVertex.getCreateCode().equals(actualStart)) {
                VertexPo fakeVertexPo = fakeVertex.getVertexPo();
                fakeVertex = FakeUtils.createFakeVertex(code, fakeVertexPo.getX().doubleValue(),
                        fakeVertexPo.getY().doubleValue(), 0.0, 0, vertex.getVertexPo(), sourceMapId,
                        OnOrOffEnum.ON.getStatus(), OnOrOffEnum.ON.getStatus());
            }
            // After the cut above, this is the vertex the fake edge must lead to, or from in a
            // back route.
            Vertex nextVertex = result.getAllVertexes().get(0);
            Edge fakeEdge;
            if (firstEdge != null) {
                // In a back route the fake edge runs from the next vertex to the fake vertex; both
                // directions copy the first route edge's properties.
                if (isBackRoute) {
                    fakeEdge = FakeUtils.createFakeEdge(nextVertex, fakeVertex, firstEdge.getEdgePo());
                } else {
                    fakeEdge = FakeUtils.createFakeEdge(fakeVertex, nextVertex, firstEdge.getEdgePo());
                }
            } else {
                // With no first edge the fake edge is a plain forward edge. If its direction is
                // more than 100 degrees from the heading, it is switched to backward. Example:
                // heading 0 and edge angle 180 degrees give a difference of 180, so backward; an
                // edge angle of 60 degrees stays forward.
                fakeEdge = FakeUtils.createFakeEdge(fakeVertex, nextVertex, sourceMapId, PointModeEnum.GENERAL.getStatus(), NavigationModeEnum.FORWARD.getStatus());
                double angleDiff = FlatUtils.positiveAngleNormalize(fakeEdge.getNavigationAngle() - theta);
                if (angleDiff > Math.PI / 180 * 100) {
                    fakeEdge.getEdgePo().setNavigationMode(NavigationModeEnum.BACKWARD.getStatus());
                }
            }

            // For a virtual start, the fake leg takes the navigation, turning and extend settings
            // of the real edge that ends at the chosen start, since the AMR is already standing on
            // that edge.
            if (!CollectionUtils.isEmpty(virtualSources)) {
                for (VirtualSource virtualSource : virtualSources) {
                    Edge edge = virtualSource.edge;
                    if(actualStart.equals(edge.getEdgePo().getTarget())){
                        fakeEdge.getEdgePo().setNavigationMode(edge.getEdgePo().getNavigationMode());
                        fakeEdge.getEdgePo().setTurningMode(edge.getEdgePo().getTurningMode());
                        fakeEdge.getEdgePo().setExtend(edge.getEdgePo().getExtend());
                    }
                }
            }
            // The fake vertex and edge go in front, and the matched start and target are recorded
            // separately from the fake start.
            result.addFirst(fakeVertex, fakeEdge);
            result.setActualStart(vertex);
            result.setActualTarget(actualTarget);
        }
        return result;
    }

    @Override
    public Route route(String amrId, Long areaId, Long sourceMapId, String source, Long endMapId, String target,
            double angle, boolean isEmpty) throws RouteCalculateException {
        // Skips position matching and checkRoute, routing straight from a known vertex code.
        return doRoute(amrId, areaId, sourceMapId, source, endMapId, target, angle, isEmpty, null);
    }

    @Override
    public Route route(Long areaId, Long sourceMapId, String source, Long endMapId, String target, double angle,
            boolean isEmpty, RouteFilter filter) throws RouteCalculateException {
        // With no AMR id, the per-AMR traffic filter and back route handling are not applied in
        // graph building.
        return doRoute(null, areaId, sourceMapId, source, endMapId, target, angle, isEmpty, filter);
    }

    /**
     * Takes only the single nearest vertex, so a position is matched only when that closest vertex
     * lies within the match threshold; otherwise null sends the caller to edge projection.
     */
    private VertexPo evaluateSource(Long sourceMapId, Coordinate coordinate) {
        VertexPo result = null;
        long t2 = System.currentTimeMillis();
        TopologyMap topologyMap = graph.getTopologyMap(sourceMapId);
        logger.info("load map：{},duration : {}ms", sourceMapId, System.currentTimeMillis() - t2);

        List<Vertex> neighbours = topologyMap.getNeighbours(coordinate.getX(), coordinate.getY(), 1);
        if (neighbours.size() > 0) {
            Vertex vertex = neighbours.get(0);
            result = doEvaluate(vertex, coordinate);
        }
        return result;
    }

    /**
     * Throws RouteCalculateException when the source is null, when either map is outside the area,
     * or when neither graph yields a path.
     */
    private Route doRoute(String amrId, Long areaId, Long sourceMapId, String source, Long targetMapId,
            String target, double theta, boolean isEmpty, RouteFilter filter) throws RouteCalculateException {
        //如果source为空，则抛出异常
        if (source == null) {
            logger.warn("doRoute source was null");
            throw new RouteCalculateException("doRoute source was null");
        }
        Area area = Area.get(areaId);
        List<Long> ids = area.getTopologyMapPos().stream().map(TopologyMapPo::getId)
                .collect(Collectors.toList());
        if (!ids.contains(sourceMapId) || !ids.contains(targetMapId)) {
            logger.warn("area [" + areaId + "] not found map [" + sourceMapId + "] or map [" + targetMapId + "]");
            throw new RouteCalculateException("doRoute source mapId [" + sourceMapId + "] or target mapId [" + targetMapId
                    + "] not in the area map " + ids);
        }

        //预热地图数据
        buildGraph.updateGraph();

        SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph = buildGraph.getMapGraph(sourceMapId, targetMapId,
                filter, amrId);
        Route calculate = calculate(simpleGraph, new GraphVertex(sourceMapId, source),
                new GraphVertex(targetMapId, target), theta, isEmpty, amrId);
        logger.info("first calculate source [" + source + "] => target [" + target + "] route = " + calculate);

        // The first search only uses the graph for the source and target maps; a miss retries over
        // every map in the area, which can route through intermediate maps.
        if (calculate == null) {
            simpleGraph = buildGraph.getAreaGraph(area, filter, amrId);
            calculate = calculate(simpleGraph, new GraphVertex(sourceMapId, source),
                    new GraphVertex(targetMapId, target), theta, isEmpty, amrId);
            logger.info("second calculate source [" + source + "] => target [" + target + "] route = " + calculate);
        }

        if (calculate == null) {
            logger.error("calculate route error：source={}，target={}，OPEN_PATH_WIDTH_CHECK={}，amrId={}", source, target, ProgramConstant.OPEN_PATH_WIDTH_CHECK, amrId);
            throw new RouteCalculateException(
                    "source [" + source + "] => target [" + target + "] not found route!");
        } else {
            logger.info("final route is :{}", calculate.getAllVertexes().stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toList()));
        }
        return calculate;
    }

    /**
     * Clears and refills the caller's lists. For one map it adds that map's elements; for two maps
     * it adds both plus connection edges in the source to target direction only.
     */
    private void statisticsMapVertxEdge(Long sourceMapId, Long targetMapId, List<Vertex> vertices, List<Edge> edges) {
        vertices.clear();
        edges.clear();
        TopologyMap sourceMap = graph.getTopologyMap(sourceMapId);
        if (sourceMapId.equals(targetMapId)) {
            vertices.addAll(sourceMap.getVertexes());
            edges.addAll(sourceMap.getEdges());
        } else {
            TopologyMap targetMap = graph.getTopologyMap(targetMapId);
            vertices.addAll(sourceMap.getVertexes());
            vertices.addAll(targetMap.getVertexes());
            edges.addAll(sourceMap.getEdges());
            edges.addAll(targetMap.getEdges());

            List<Edge> mapConnectionEdge = getMapConnectionEdge(sourceMapId, targetMapId);
            if (mapConnectionEdge.size() != 0) {
                edges.addAll(mapConnectionEdge);
            }
        }
    }

    /**
     * Adds every map's vertices and edges and the connection edges for each ordered pair of
     * distinct maps, compared by identity; three maps give six pairs looked up.
     */
    private void statisticsAreaVertexEdge(Area area, List<Vertex> vertices, List<Edge> edges) {
        vertices.clear();
        edges.clear();
        List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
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
     * Builds one synthetic edge per map connection, using the virtual distance as both cost and
     * distance, forward navigation, straight turning and exact point mode.
     */
    private List<Edge> getMapConnectionEdge(Long sourceMapId, Long targetMapId) {
        List<Edge> result = new ArrayList<>();
        List<MapConnection> mapConnections = MapConnection.get(sourceMapId, targetMapId);
        for (MapConnection mapConnection : mapConnections) {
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

    /**
     * Returns null when Dijkstra finds no path; the full-back angle is configured in degrees and
     * converted to radians.
     */
    private Route calculate(SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph, GraphVertex sourceVertex,
            GraphVertex targetVertex, double theta, boolean isEmpty, String amrId) {
        TurnCostDijkstraShortestPath<GraphVertex, Edge> dijkstraShortestPath = new TurnCostDijkstraShortestPath<>(
                simpleGraph);
        dijkstraShortestPath.setTurnFactor(ProgramConstant.TURN_FACTOR);
        dijkstraShortestPath.setFullbackTheta(Math.toRadians(ProgramConstant.FULL_BACK_THETA));

        List<GraphVertex> graphVertices = new ArrayList<>();
        List<Edge> edges = new ArrayList<>();

        AbstractAmr amr = fleetManager.getAmr(amrId);
        // Only the first back route stored for this AMR is considered, and it is removed whether
        // or not it is used.
        for (Pair<String, List<VertexPo>> backRoute : backManager.getBackRoutes()) {
            if (!backRoute.getKey().equals(amrId)) {
                continue;
            }
            List<VertexPo> value = backRoute.getValue();
            double distance = amr.getCoordinate().calculateDistance(value.get(0));
            // The back route is used only with at least two vertices and the AMR within 0.2 of its
            // first vertex. For A, B, C the prefix vertices are A and B, edges are looked up as B
            // to A and C to B, and the search then starts from C.
            if (value.size() >= 2 && !(distance > 0.2)) {
                graphVertices = value.stream().map(e -> new GraphVertex(e.getMapId(), e.getCode(), e)).collect(Collectors.toList());
                graphVertices.remove(graphVertices.size() - 1);
                TopologyMap topologyMap = graph.getTopologyMap(value.get(0).getMapId());
                for (int i = 0; i < value.size() - 1; i++) {
                    edges.add(topologyMap.getEdge(value.get(i + 1).getCode(), value.get(i).getCode()));
                }
                VertexPo source = value.get(value.size() - 1);
                sourceVertex = new GraphVertex(source.getMapId(), source.getCode());
                backManager.removeRoute(amrId);
            } else {
                //被迫避让路径不可用，取消被迫避让模式
                backManager.removeRoute(amrId);
            }
            break;
        }

        // Any back-route prefix is joined to the search result, so the returned route starts at
        // the back route's first vertex; a failed search still returns null after the route was
        // removed.
        Path<GraphVertex, Edge> path = dijkstraShortestPath.getPath(sourceVertex, targetVertex, theta, isEmpty);
        if (path != null) {
            graphVertices.addAll(path.getVList());
            edges.addAll(path.getEList());
            return Route.build(graphVertices.stream().map(e -> graph.getTopologyMap(e.getMapId()).getVertex(e.getCode()))
                    .toArray(Vertex[]::new), edges.toArray(new Edge[0]));
        } else {
            return null;
        }
    }

    /**
     * Starts each edge at the sentinel -1. A positive caller filter result sets the weight, a
     * negative one drops the edge, and zero leaves it open; the traffic filter then adds to or
     * sets the weight, or drops it. Example: filter 5 and traffic 3 give 8.
     */
    private SimpleDirectedWeightedGraph<GraphVertex, Edge> buildGraph(String amrId, List<Vertex> vertices, List<Edge> edges, RouteFilter filter) {
        SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph = new SimpleDirectedWeightedGraph<>(Edge.class);
        vertices.forEach(e -> {
            VertexPo vertexPo = e.getVertexPo();
            simpleGraph.addVertex(new GraphVertex(vertexPo.getMapId(), vertexPo.getCode(), vertexPo));
        });
        for (Edge edge : edges) {
            Double weight = -1D;
            if (filter != null) {
                double result = filter.filterEdge(edge);
                if (result > 0) {
                    weight = result;
                } else if (result < 0) {
                    continue;
                }
            }
            if ((ProgramConstant.BACK_MANAGER_SWITCH || ProgramConstant.DETOURS_MANAGER_SWITCH) && amrId != null) {
                double result = trafficRouteFilter.filterEdge(amrId, edge);
                if (result > 0) {
                    if (weight > 0) {
                        weight = weight + result;
                    } else {
                        weight = result;
                    }
                } else if (result < 0) {
                    continue;
                }
            }
            // Still at the sentinel, the weight comes from getWeight, or else cost times distance;
            // cost 1.2 and distance 10 give 12.
            if (weight == -1) {
                EdgePo edgePo = edge.getEdgePo();
                weight = getWeight(edge);
                if (weight == null) {
                    weight = edge.getCost() * edgePo.getDistance();
                }
            }
            // Edges whose final weight is zero or negative are left out of the graph.
            if (weight > 0) {
                EdgePo edgePo = edge.getEdgePo();
                simpleGraph.addEdge(new GraphVertex(edge.getSourceMapId(), edgePo.getSource()),
                        new GraphVertex(edge.getTargetMapId(), edgePo.getTarget()), edge);
                simpleGraph.setEdgeWeight(edge, weight);
            }
        }

        return simpleGraph;
    }

    private VertexPo doEvaluate(Vertex vertex, Coordinate coordinate) {
        VertexPo vertexPo = vertex.getVertexPo();
        double distance = coordinate.calculateDistance(vertexPo);
        // The threshold is inclusive, so a distance exactly equal to it still matches.
        if (distance <= ProgramConstant.MATCH_VERTEX_THRESHOLD) {
            return vertexPo;
        } else {
            //不在点上
            return null;
        }
    }

    /**
     * For every edge whose segment yields a foot point, the distance to the foot is rounded to
     * three decimals and must be below the virtual threshold. A smaller distance resets the list
     * and an equal one appends.
     */
    private List<VirtualSource> findVirtualVertex(Coordinate coordinate, Map<String, Vertex> map, TopologyMap topologyMap) {
        //计算当前位置距离当前地图内边的最短距离，若小于阈值，则进行虚点计算
        List<Edge> edges = topologyMap.getEdges();
        List<VirtualSource> virtualSources = new ArrayList<>();
        double minDistance = Double.POSITIVE_INFINITY;
        for (Edge edge : edges) {
            Vertex source = map.get(edge.getEdgePo().getSource());
            Vertex target = map.get(edge.getEdgePo().getTarget());
            FlatUtils.Vector dropFoot = FlatUtils.getLineSegFoot(new FlatUtils.Vector(source.getVertexPo().getX().doubleValue(), source.getVertexPo().getY().doubleValue())
                    , new FlatUtils.Vector(target.getVertexPo().getX().doubleValue(), target.getVertexPo().getY().doubleValue())
                    , new FlatUtils.Vector(coordinate.getX(), coordinate.getY()));
            if (dropFoot != null) {
                double distance = FlatUtils.getEuclideanDistance(dropFoot.getX(), dropFoot.getY(), coordinate.getX(), coordinate.getY());
                // Rounding makes near-equal distances tie, such as 0.1234 and 0.1231, which both
                // become 0.123. Two edges over one segment in opposite directions also tie, so
                // both end vertices become candidates.
                distance = FlatUtils.round(distance, 3);
                if (distance < ProgramConstant.MATCH_VIRTUAL_VERTEX_THRESHOLD && minDistance >= distance) {
                    if (minDistance == distance) {   //若距离与原最短距离相同，则可能是交叉点，将起点对应的边都加入虚点计算
                        VirtualSource virtualSource = new VirtualSource(dropFoot, edge);
                        // Each virtual source keeps its edge's source vertex as the reference for
                        // the fake vertex.
                        virtualSource.setVertexPo(topologyMap.getVertex(edge.getEdgePo().getSource()).getVertexPo());
                        virtualSources.add(virtualSource);
                    } else {
                        virtualSources.clear();
                        VirtualSource virtualSource = new VirtualSource(dropFoot, edge);
                        virtualSource.setVertexPo(topologyMap.getVertex(edge.getEdgePo().getSource()).getVertexPo());
                        virtualSources.add(virtualSource);
                        minDistance = distance;
                    }
                }
            }
        }
        return virtualSources;
    }

    /**
     * Makes up to three attempts, each a full doRoute that throws if no route exists. Edges
     * reported for a route are added to trafficRouteFilter, so the next attempt's graph avoids or
     * penalises them. An attempt with no reported edges clears the AMR's limits and is returned.
     */
    public Route checkRoute(String amrId, Long areaId, Long sourceMapId, String sourceCode, Long targetMapId, String target, double theta, boolean isEmpty, RouteFilter filter, List<String> exceptionVehicles) throws RouteCalculateException {
        Route route = null;
        for (int i = 0; i < 3; i++) {
            Route tempRoute = doRoute(amrId, areaId, sourceMapId, sourceCode, targetMapId, target, theta, isEmpty, filter);
            List<Edge> edgelist = checkExceptionLines.check(amrId, exceptionVehicles, tempRoute.getAllVertexes());
            if (route == null) {
                route = tempRoute;
            } else if (compareRoute(route, tempRoute)) {
                //连续两次算同一条路径则取消异常边限制
                route = tempRoute;
                trafficRouteFilter.removeExceptionEdge(amrId);
                return route;
            }
            if (CollectionUtils.isEmpty(edgelist)) {
                //路径不存在异常区域，直接清除原异常边
                trafficRouteFilter.removeExceptionEdge(amrId);
                trafficRouteFilter.removeAvoidFail(amrId);
                route = tempRoute;
                break;
            } else {
                trafficRouteFilter.addExceptionEdge(amrId, edgelist);
            }
        }
        // If all three attempts report edges and none repeats the first, the first route is
        // returned with the last reported edges still recorded.
        return route;
    }

    /**
     * Two routes are equal when their vertex code sequences match in order, compared through the
     * lists' string forms.
     */
    private boolean compareRoute(Route route, Route otherRoute) {
        List<String> routeCode = route.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList());
        List<String> otherRouteCode = otherRoute.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList());
        return routeCode.toString().equals(otherRouteCode.toString());
    }

    /**
     * One projection of the position onto an edge: the foot point, the edge it lies on, and that
     * edge's source vertex as the fake vertex's reference.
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
