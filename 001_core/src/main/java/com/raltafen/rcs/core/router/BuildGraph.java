/*
 * Builds and caches the directed weighted graphs used for shortest-path routing, either for a pair
 * of maps or for every map in an area. The two getters form a cache key from the map or area ids,
 * the vehicle width and the AMR id, and reuse a cached graph when one exists. Otherwise they
 * gather vertices and edges (adding synthetic connection edges between maps), and buildGraph runs
 * each edge through the caller filter, the width filter and the traffic filter to set its weight
 * or drop it. updateGraph empties both caches once more than five minutes have passed, and
 * updateEdgeWeight rewrites one edge's weight inside cached graphs.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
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
import com.raltafen.rcs.core.router.algorithm.SimpleDirectedWeightedGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 构建最短路径的图
 *
 */
@Component
public class BuildGraph {

    private Logger logger = LoggerFactory.getLogger(BuildGraph.class);

    /**
     * Five minutes in milliseconds (300000), the minimum age before updateGraph clears the caches.
     */
    private final long fiveMin = 5 * 60 * 1000;

    /**
     * Starts at construction time, so the first clear can only happen more than five minutes after
     * the bean is created.
     */
    private long lastTime = System.currentTimeMillis();

    @Resource
    private TrafficRouteFilter trafficRouteFilter;

    @Resource
    private PathWidthRouteFilter pathWidthRouteFilter;

    @Resource
    private Graph graph;

    @Resource
    private WeightSetter weightSetter;

    @Resource
    private FleetManager fleetManager;

    /**
     * Keyed by "sourceMapId-targetMapId-width-amrId"; plain HashMap state shared by every caller.
     */
    private HashMap<String, SimpleDirectedWeightedGraph<GraphVertex, Edge>> mapGraph = new HashMap<>();

    /**
     * Keyed by "areaId-width-amrId", built the same way as the map-pair keys.
     */
    private HashMap<String, SimpleDirectedWeightedGraph<GraphVertex, Edge>> areaGraph = new HashMap<>();


    /**
     * Returns the cached graph for the map pair, vehicle width and AMR, building it when none is cached,
     * when a filter is given or when this AMR has exception edges.
     */
    public SimpleDirectedWeightedGraph<GraphVertex, Edge> getMapGraph(Long sourceMapId, Long targetMapId,
                                                                      RouteFilter filter, String amrId) {

        // 判断是否使用的是逆向规划.路径是否有交通管制
        boolean rebuild = trafficRouteFilter.getExceptionEdge().containsKey(amrId);

        // Width stays 0 when width checking is off, the AMR id is empty, or the AMR or its scale
        // is unknown, so all such calls share one width part in the key.
        double width = 0d;
        if (ProgramConstant.OPEN_PATH_WIDTH_CHECK && StringUtils.hasLength(amrId)) {
            AbstractAmr amr = fleetManager.getAmr(amrId);
            if (amr != null && amr.getScale() != null) {
                width = amr.getScale().getWidth();
            }
        }

        // With source 1, target 2 and a 0.8 wide AMR "A1" the key is "1-2-0.8-A1". Without width checking,
        // or with an unknown AMR or scale, the width part is "0.0".
        String mapStr = sourceMapId + "-" + targetMapId + "-" + width + "-" + amrId;
        SimpleDirectedWeightedGraph<GraphVertex, Edge> weightedGraph = mapGraph.get(mapStr);

        // 重新计算所有的可达路径
        if (weightedGraph == null || rebuild || filter != null) {
            List<Vertex> vertices = new ArrayList<>();
            List<Edge> edges = new ArrayList<>();  //边：map连接（包含在两个mapPo里面）

            // Fills the two empty lists in place; buildGraph then reads them.
            statisticsMapVertxEdge(sourceMapId, targetMapId, vertices, edges);
            weightedGraph = buildGraph(vertices, edges, filter, amrId);
            // Graphs built with a caller filter or while this AMR has exception edges are returned
            // but not cached, so later callers for the same key never receive them.
            if (!rebuild && filter == null) {
                mapGraph.put(mapStr, weightedGraph);
            }
        }

        return weightedGraph;
    }

    /**
     * Area version of getMapGraph: gathers every map of the area and the connection edges between
     * them, with the same rules for caching and for rebuilding under exception edges or a caller
     * filter.
     */
    public SimpleDirectedWeightedGraph<GraphVertex, Edge> getAreaGraph(Area area, RouteFilter filter, String amrId) {

        // 判断是否使用的是逆向规划.路径是否有交通管制
        boolean rebuild = trafficRouteFilter.getExceptionEdge().containsKey(amrId);

        double width = 0d;
        if (ProgramConstant.OPEN_PATH_WIDTH_CHECK && StringUtils.hasLength(amrId)) {
            AbstractAmr amr = fleetManager.getAmr(amrId);
            if (amr != null && amr.getScale() != null) {
                width = amr.getScale().getWidth();
            }
        }
        // For area 7 with width checking off and AMR "A1" the key is "7-0.0-A1".
        String key = area.getAreaPo().getId() + "-" + width + "-" + amrId;
        SimpleDirectedWeightedGraph<GraphVertex, Edge> weightedGraph = areaGraph.get(key);

        // 重新计算所有的可达路径
        if (weightedGraph == null || rebuild || filter != null) {
            List<Vertex> vertices = new ArrayList<>();
            List<Edge> edges = new ArrayList<>();

            // Rebuilds from all maps of the area on each cache miss, filter or exception-edge
            // case.
            statisticsAreaVertexEdge(area, vertices, edges);
            weightedGraph = buildGraph(vertices, edges, filter, amrId);
            if (!rebuild && filter == null) {
                areaGraph.put(key, weightedGraph);
            }
        }

        return weightedGraph;
    }

    /**
     * 更新map的热数据
     */
    public void updateGraph() {
        long currentTime = System.currentTimeMillis();
        // Strictly greater: a call exactly five minutes after the last clear does nothing, and
        // lastTime moves only when a clear happens.
        if (currentTime - lastTime > fiveMin) {
            mapGraph.clear();
            areaGraph.clear();
            lastTime = currentTime;
        }
    }

    /**
     * 更新缓存图中该边的权重
     */
    public void updateEdgeWeight(Long sourceMapId, Long targetMapId, Long areaId, Edge edge) {
        // Matches by substring, so for maps 1 and 2 the text "1-2" selects every cached key
        // containing it, such as "1-2-0.8-A1" for any width or AMR.
        String mapStr = sourceMapId + "-" + targetMapId;
        List<SimpleDirectedWeightedGraph<GraphVertex, Edge>> weightedGraph = new ArrayList<>();
        for (Map.Entry<String, SimpleDirectedWeightedGraph<GraphVertex, Edge>> entry : mapGraph.entrySet()) {
            if (entry.getKey().contains(mapStr)) {
                weightedGraph.add(entry.getValue());
            }
        }
        // Area graphs are searched only when no map-pair graph matched; areaId is then
        // dereferenced, so a null areaId throws a NullPointerException at this point.
        if (weightedGraph.isEmpty()) {
            String key = areaId.toString();
            for (Map.Entry<String, SimpleDirectedWeightedGraph<GraphVertex, Edge>> entry : areaGraph.entrySet()) {
                if (entry.getKey().contains(key)) {
                    weightedGraph.add(entry.getValue());
                }
            }
            if (weightedGraph.isEmpty()) {
                return;
            }
        }

        for (SimpleDirectedWeightedGraph<GraphVertex, Edge> graph : weightedGraph) {
            if (graph.containsEdge(edge)) {
                // The new weight is always cost times distance, whatever filter or WeightSetter
                // weight the edge had when the graph was built.
                graph.setEdgeWeight(edge, edge.getCost() * edge.getEdgePo().getDistance());
            }
        }
    }

    /**
     * Each edge starts at the sentinel -1. A filter result above 0 sets the weight, below 0 drops
     * the edge, and 0 leaves the weight unchanged. The caller filter and the width filter replace
     * the weight, while the traffic filter adds to it. If the caller filter gives 3 and the
     * traffic filter gives 2, the weight is 5.
     */
    private SimpleDirectedWeightedGraph<GraphVertex, Edge> buildGraph(List<Vertex> vertices
            , List<Edge> edges, RouteFilter filter, String amrId) {

        SimpleDirectedWeightedGraph<GraphVertex, Edge> simpleGraph = new SimpleDirectedWeightedGraph<>(Edge.class);
        vertices.forEach(e -> {
            VertexPo vertexPo = e.getVertexPo();
            // One vertex per map id and code, carrying its VertexPo.
            simpleGraph.addVertex(new GraphVertex(vertexPo.getMapId(), vertexPo.getCode(), vertexPo));
        });
        for (Edge edge : edges) {

            // 默认无权重
            Double weight = -1D;

            // 第一个是调用方传入的过滤器
            if (filter != null) {
                double result = filter.filterEdge(edge);
                if (result > 0) {
                    weight = result;
                } else if (result < 0) {
                    // 跳过
                    continue;
                }
            }

            // 第二个是宽度排除法.配置了检查时按车辆宽度过滤
            if (ProgramConstant.OPEN_PATH_WIDTH_CHECK && amrId != null) {
                // A positive width result replaces any weight the caller filter set; only the
                // traffic step below adds to it.
                double result = pathWidthRouteFilter.filterEdge(edge, amrId);
                if (result > 0) {
                    weight = result;
                } else if (result < 0) {
                    // 跳过
                    continue;
                }
            }

            // 最后是AMR的回避和绕行权重.使用链式权重
            if ((ProgramConstant.BACK_MANAGER_SWITCH || ProgramConstant.DETOURS_MANAGER_SWITCH) && amrId != null) {
                double result = trafficRouteFilter.filterEdge(amrId, edge);
                if (result > 0) {
                    // 当有默认权重
                    if (weight > 0) {
                        // Chains onto the earlier weight: 3 from a filter plus 2 from traffic
                        // gives 5.
                        weight += result;
                    } else {
                        weight = result;
                    }
                } else if (result < 0) {
                    // 跳过
                    continue;
                }
            }

            // 到此如果都未处理就恢复默认值
            if (weight == -1D) {
                EdgePo edgePo = edge.getEdgePo();
                // 这里设置特定的流量权重
                weight = weightSetter.getWeight(edge);
                // WeightSetter returning null means no special traffic weight, so the edge falls
                // back to cost times distance.
                if (weight == null) {
                    weight = edge.getCost() * edgePo.getDistance();
                }
            }

            // 只添加正权重的边
            if (weight > 0) {
                EdgePo edgePo = edge.getEdgePo();
                simpleGraph.addEdge(new GraphVertex(edge.getSourceMapId(), edgePo.getSource())
                        , new GraphVertex(edge.getTargetMapId(), edgePo.getTarget()), edge);
                // The weight is set after adding, so the edge must already be in the graph for
                // setEdgeWeight.
                simpleGraph.setEdgeWeight(edge, weight);
            }
        }

        return simpleGraph;
    }

    /**
     * 统计map的边与顶点
     *
     * @param sourceMapId 起点MapId
     * @param targetMapId 终点MapId
     * @param vertices    顶点集合
     * @param edges       边的集合
     */
    private void statisticsMapVertxEdge(Long sourceMapId, Long targetMapId
            , List<Vertex> vertices, List<Edge> edges) {

        TopologyMap sourceMap = graph.getTopologyMap(sourceMapId);
        // When source and target are the same map, only that map's vertices and edges are used and
        // no connection edges are added.
        if (sourceMapId.equals(targetMapId)) {
            vertices.addAll(sourceMap.getVertexes());
            edges.addAll(sourceMap.getEdges());
        } else {
            TopologyMap targetMap = graph.getTopologyMap(targetMapId);
            vertices.addAll(sourceMap.getVertexes());
            vertices.addAll(targetMap.getVertexes());
            edges.addAll(sourceMap.getEdges());
            edges.addAll(targetMap.getEdges());

            // Connection edges are looked up for the source-to-target order only.
            List<Edge> mapConnectionEdge = getMapConnectionEdge(sourceMapId, targetMapId);
            if (mapConnectionEdge.size() != 0) {
                edges.addAll(mapConnectionEdge);
            }
        }
    }

    private void statisticsAreaVertexEdge(Area area, List<Vertex> vertices, List<Edge> edges) {
        // Clears the caller's lists first, so any earlier contents are discarded.
        vertices.clear();
        edges.clear();

        List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
        for (TopologyMapPo topologyMapPo1 : topologyMapPos) {
            TopologyMap topologyMap = graph.getTopologyMap(topologyMapPo1.getId());
            vertices.addAll(topologyMap.getVertexes());
            edges.addAll(topologyMap.getEdges());

            // Visits every ordered pair of distinct maps, so for maps A and B both A-to-B and
            // B-to-A connections are looked up; maps are compared by reference.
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
     * 获取地图联系的边
     *
     * @param sourceMapId 起点mapId
     * @param targetMapId 终点mapId
     * @return 边
     */
    private List<Edge> getMapConnectionEdge(Long sourceMapId, Long targetMapId) {
        List<Edge> result = new ArrayList<>();
        // Each connection becomes a new synthetic Edge that is not part of either map's own edges.
        List<MapConnection> mapConnections = MapConnection.get(sourceMapId, targetMapId);
        for (MapConnection mapConnection : mapConnections) {
            Edge edge = new Edge();
            EdgePo edgePo = new EdgePo();
            edgePo.setSource(mapConnection.getMapConnectionPo().getSourceConnectPoint());
            edgePo.setTarget(mapConnection.getMapConnectionPo().getTargetConnectPoint());
            // Cost and distance both take the connection's virtual distance.
            edgePo.setCost(mapConnection.getMapConnectionPo().getVirtualDistance());
            edgePo.setDistance(mapConnection.getMapConnectionPo().getVirtualDistance());
            // Fixed forward navigation, straight turning and exact point mode for every connection
            // edge.
            edgePo.setNavigationMode(NavigationModeEnum.FORWARD.getStatus());
            edgePo.setTurningMode(EdgeTurnModeEnum.STRAIGHT.getStatus());
            edgePo.setPointMode(PointModeEnum.EXACT.getStatus());
            edge.setEdgePo(edgePo);
            // The two map ids let buildGraph place the edge's endpoints in different maps.
            edge.setSourceMapId(sourceMapId);
            edge.setTargetMapId(targetMapId);
            result.add(edge);
        }
        return result;
    }
}
