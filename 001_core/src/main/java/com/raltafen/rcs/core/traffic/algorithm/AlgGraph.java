/*
 * Graph helper for traffic control. It keeps a lazily built JGraphT directed weighted copy of each
 * topology map, keyed by map id, for neighbour lookups and Dijkstra costs. It also works out the
 * headings an AMR will hold at points of its planned path, reading the running task, its
 * split-task queue and the route edges. Edges shorter than IGNORE_LENGTH are skipped, and arcs use
 * their own start or end angle. At the end of a path it builds a heading range from the arriving
 * heading and the edges leaving the final point.
 */
package com.raltafen.rcs.core.traffic.algorithm;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.task.utils.TaskUtil;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.alg.util.NeighborCache;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AlgGraph {

    @Resource
    private Graph graph;

    @Resource
    private RouteCalculator routeCalculator;

    /**
     * Edges shorter than this (0.1 m) are treated as having no usable direction when headings are
     * worked out.
     */
    private static final double IGNORE_LENGTH = 0.1;

    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Holds one search graph per map id, filled by getAlgorithmGraph on first use and then reused;
     * nothing in this class rebuilds an entry.
     */
    private HashMap<Long, DefaultDirectedWeightedGraph<String, DefaultWeightedEdge>> algGraphCache = new HashMap<>();


    /**
     * get neighbours of vertex
     *
     * @param mapId
     * @param vertex
     * @return HashSet<>
     */
    public HashSet<String> neighborVertexOf(Long mapId, String vertex) {
        DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> graph = getAlgorithmGraph(mapId);
        if (!graph.containsVertex(vertex)) {
            log.error("graph [{}], the vertex {} is not exist", mapId, vertex);
            // An unknown vertex gives null, not an empty set.
            return null;
        }
        // A NeighborCache over this directed graph reports both predecessors and successors of the
        // vertex.
        NeighborCache<String, DefaultWeightedEdge> ngr = new NeighborCache<>(graph);
        return new HashSet<>(ngr.neighborsOf(vertex));
    }

    public double distanceOfCoordinateToPoint(Long mapId, Coordinate start, String end) {
        Vertex endVertex = graph.getTopologyMap(mapId).getVertex(end);
        // Straight-line distance in the x/y plane; the heading in start is not used.
        return Math.sqrt(Math.pow(start.getX() - endVertex.getVertexPo().getX(), 2) + Math.pow(start.getY() - endVertex.getVertexPo().getY(), 2));
    }

    /**
     * 按导航模式修正边的方向角
     */
    private double getEdgeAngel(Edge edge) {
        // Turns the edge's own angle by navigation mode: mode 1 adds π, mode 3 adds π/2, mode 4
        // subtracts π/2, and any other mode keeps it. The sum is not wrapped here; callers pass it
        // through FlatUtils.angleSpecial where a normalised value is needed.
        double angle = edge.getAngle();
        if (edge.getEdgePo().getNavigationMode().intValue() == 1) {
            angle = angle + Math.PI;
        } else if (edge.getEdgePo().getNavigationMode().intValue() == 3) {
            angle = angle + Math.PI / 2;
        } else if (edge.getEdgePo().getNavigationMode().intValue() == 4) {
            angle = angle - Math.PI / 2;
        }
        return angle;
    }

    private double getRealTheta(Edge edge, String amrId, boolean startOrEnd) {
        double theta;
        // For an arc this AMR actually drives, the heading comes from the arc's start angle
        // (startOrEnd true) or its end angle, adjusted for the navigation mode; otherwise the
        // straight edge angle is used.
        if (SplitUtils.isEffectiveArc(edge, amrId)) {
            if (startOrEnd) {
                theta = FlatUtils.getNavigationAngle(edge.getEdgePo().getNavigationMode(), edge.getAmrEdgeInfo(amrId).getArcStartAngle());
            } else {
                theta = FlatUtils.getNavigationAngle(edge.getEdgePo().getNavigationMode(), edge.getAmrEdgeInfo(amrId).getArcEndAngle());
            }
        } else {
            theta = getEdgeAngel(edge);
        }
        return theta;
    }


    private Route getRoute(AbstractAmr abstractAmr, Vertex vertex, String target) {
        // The flag is derived in two steps. With no material aboard it is true only for a load
        // task; with material aboard it is true only for an unload task. The result goes to the
        // route calculator.
        boolean isEmpty = !abstractAmr.getMaterials().isPresent();
        TaskPo taskPo = abstractAmr.getRunningTask().getTask().getTaskPo();
        if (isEmpty) {
            isEmpty = TaskUtil.isLoadTask(taskPo);
        } else {
            isEmpty = TaskUtil.isUnloadTask(taskPo);
        }
        Route route = null;
        try {
            route = routeCalculator.route(abstractAmr.getId(), abstractAmr.getAreaId(), abstractAmr.getMapId(), vertex.getVertexPo().getCode(), abstractAmr.getMapId(), target, abstractAmr.getCoordinate().getTheta(), isEmpty);
        } catch (Exception e) {
            // Any failure of the route calculator is logged and yields null; getFinishAngle then
            // falls back to every edge leaving the vertex.
            log.info("have no route");
        }
        return route;
    }

    public double getLastPointAngle(TrafficAmr trafficAmr, Vertex vertex) {
        //获取小车引用
        AbstractAmr abstractAmr = trafficAmr.getAbstractAmr();
        //获取整个规划路径的编码
        List<String> vertexList = trafficAmr.getAllPath().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList());
        // The index is -1 when the vertex is not on the path, and lastAngle then falls back to the
        // current heading.
        int index = vertexList.indexOf(vertex.getVertexPo().getCode());

        RunningTask runningTask = abstractAmr.getRunningTask();
        double theta;
        // Without a running task the AMR's own heading is used. At the first path point the
        // heading stored on trafficAmr is used. At the last point, when no later split task gives
        // a direction, the lower bound from getFinishAngle is returned as is. Everywhere else
        // lastAngle gives the exit heading of the last long enough edge before the vertex.
        if (runningTask == null) {
            log.info("amr [{}] running task is null", abstractAmr.getId());
            theta = abstractAmr.getCoordinate().getTheta();

        } else if (index == 0) {
            theta = trafficAmr.getCoordinate().getTheta();

        } else if (index == trafficAmr.getAllPath().size() - 1) {
            Queue<SplitTask> queue = runningTask.getQueue();
            String nextTaskPoint = runningTask.getTask().getExpectNextTaskPoint();
            // A single queued split task leaves no later route to look at, so the range is built
            // toward the task's expected next point.
            if (queue.size() == 1) {
                return getFinishAngle(trafficAmr, 0, nextTaskPoint);
            }
            Double nextTheta = getNextRoute(queue);
            if (nextTheta == null) {
                return getFinishAngle(trafficAmr, 0, nextTaskPoint);
            }
            theta = lastAngle(trafficAmr.getRoute(), trafficAmr.getCoordinate().getTheta(), trafficAmr.getRobotId(), index);

        } else {
            theta = lastAngle(trafficAmr.getRoute(), trafficAmr.getCoordinate().getTheta(), trafficAmr.getRobotId(), index);

        }
        return FlatUtils.angleSpecial(theta);
    }

    public double getNextPointAngle(TrafficAmr trafficAmr, Vertex vertex) {
        AbstractAmr abstractAmr = trafficAmr.getAbstractAmr();
        List<String> vertexList = trafficAmr.getAllPath().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList());
        int index = vertexList.indexOf(vertex.getVertexPo().getCode());

        RunningTask runningTask = abstractAmr.getRunningTask();
        double theta;
        // Mirrors getLastPointAngle for the heading when leaving the vertex. At the last path
        // point this is the upper bound from getFinishAngle or the first usable direction of the
        // next split task; elsewhere it is the start heading of the edge after the vertex.
        if (runningTask == null) {
            log.info("amr [{}] running task is null", abstractAmr.getId());
            theta = abstractAmr.getCoordinate().getTheta();
        } else if (index == trafficAmr.getAllPath().size() - 1) {
            Queue<SplitTask> queue = runningTask.getQueue();
            String nextTaskPoint = runningTask.getTask().getExpectNextTaskPoint();
            //只有一条：当前下发路径是最后一条，nextTaskPoint,run的下一个路径点
            if (queue.size() == 1) {
                return getFinishAngle(trafficAmr, 1, nextTaskPoint);
            }
            Double nextTheta = getNextRoute(queue);
            if (nextTheta == null) {
                return getFinishAngle(trafficAmr, 1, nextTaskPoint);
            }
            theta = nextTheta;
        } else {
            // The edge is picked by the vertex's index in trafficAmr's full path, so that path and
            // the running task's route must list their vertices in the same order.
            Edge edge = runningTask.getRoute().getAllEdges().get(index);
            // A leaving edge under 0.1 m carries no usable direction, so the arriving heading is
            // reused instead.
            if (edge.getEdgePo().getDistance() < IGNORE_LENGTH) {
                //如果距离小于0.1m，则忽略下一个位置
                theta = getLastPointAngle(trafficAmr, vertex);
            } else {
                theta = getRealTheta(edge, abstractAmr.getId(), true);
            }
        }
        return FlatUtils.angleSpecial(theta);
    }

    /**
     * 跳过队列首条路径，返回后续路径的第一个有效方向角，没有则返回null
     */
    private Double getNextRoute(Queue<SplitTask> queue) {
        // The flag marks the queue head, which is skipped.
        boolean first = true;
        for (SplitTask splitTask : queue) {
            if (first) {
                //第一个跳过
                first = false;
            } else {
                Route route = splitTask.getRoute();
                // A one-vertex route has no edges, so the vertex's own theta is its direction.
                if (route.size() == 1) {
                    return route.getAllVertexes().get(0).getVertexPo().getTheta();
                } else {
                    List<Edge> allEdges = route.getAllEdges();
                    for (Edge edge : allEdges) {
                        // Short edges are passed over. If a route has only short edges, the search
                        // moves on to the next split task; null means no direction was found in
                        // any of them.
                        if (edge.getEdgePo().getDistance() >= IGNORE_LENGTH) {
                            return getEdgeAngel(edge);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 计算出到达预期点的角度
     *
     * @param trafficAmr       小车信息
     * @param lastOrNext       0为上一个位置，1为下一个位置
     * @param nextTargetPoint
     * @return
     */
    private double getFinishAngle(TrafficAmr trafficAmr, int lastOrNext, String nextTargetPoint) {
        // theta[0] and theta[1] hold the lower and upper bounds of the heading range at the
        // target, and lastOrNext picks which one is returned.
        double[] theta = new double[2];
        //run的预期路径的尾巴
        Vertex vertex = trafficAmr.getAbstractAmr().getRunningTask().getTarget();

        //生成的预期路径
        Route route = getRoute(trafficAmr.getAbstractAmr(), vertex, nextTargetPoint);

        // 获取队列中的最后一条路径
        Queue<SplitTask> queue = trafficAmr.getAbstractAmr().getRunningTask().getQueue();
        // The loop leaves lastRoute at the route of the final split task in the queue. An empty
        // queue leaves it null, and both headings then fall back to the current one.
        Route lastRoute = null;
        for (SplitTask splitTask : queue) {
            lastRoute = splitTask.getRoute();
        }
        double lastTheta;
        double nextTheta;
        if (lastRoute == null) {
            lastTheta = trafficAmr.getCoordinate().getTheta();
            nextTheta = trafficAmr.getCoordinate().getTheta();
        } else {
            //最后一条路径的最后一个点的下标
            int index = lastRoute.size() - 1;
            lastTheta = lastAngle(lastRoute, trafficAmr.getCoordinate().getTheta(), trafficAmr.getRobotId(), index);
            // A one-vertex final route has no edge, so the target's stored theta is used.
            if (index == 0) {
                nextTheta = vertex.getVertexPo().getTheta();
            } else {
                Edge edge = lastRoute.getAllEdges().get(index - 1);
                // An EXACT point mode on the final edge, with the target not marked forbiddenBack
                // = 1, makes the target's own theta the heading; otherwise the arriving heading is
                // kept.
                if (edge.getEdgePo().getPointMode() == PointModeEnum.EXACT.getStatus() && edge.getTargetVertex().getVertexPo().getForbiddenBack() != 1) {
                    nextTheta = edge.getTargetVertex().getVertexPo().getTheta();
                } else {
                    nextTheta = lastTheta;
                }
            }
        }
        lastTheta = FlatUtils.angleSpecial(lastTheta);
        nextTheta = FlatUtils.angleSpecial(nextTheta);
        List<Edge> exportByVertex;
        // With a predicted route of more than one vertex, only its first edge counts as the way
        // out; otherwise every edge leaving the target in the topology map does.
        if (route != null && route.getAllVertexes().size() > 1) {
            exportByVertex = Lists.newArrayList(route.getAllEdges().get(0));
        } else {
            exportByVertex = graph.getTopologyMap(trafficAmr.getMapId()).getExportByVertex(vertex.getVertexPo().getCode());
        }
        // Both bounds start at nextTheta and are only ever widened by getTheta.
        theta[0] = nextTheta;
        theta[1] = nextTheta;
        //获得最后点的劣弧角
        getTheta(theta, lastTheta, nextTheta);
        for (Edge exportEdge : exportByVertex) {
            double exportAngle = FlatUtils.angleSpecial(getEdgeAngel(exportEdge));
            getTheta(theta, exportAngle, nextTheta);
        }
        // When either bound sits exactly π away from nextTheta, the range is set to the full turn
        // from 0 to 2π.
        if (Math.abs(theta[0] - nextTheta) == Math.PI || Math.abs(theta[1] - nextTheta) == Math.PI) {
            theta[0] = 0;
            theta[1] = Math.PI * 2;
            return theta[lastOrNext];
        }
        // If the two gaps from nextTheta add up to more than π, both bounds are shifted up by a
        // full turn.
        if (FlatUtils.getAngle(nextTheta, theta[0]) + FlatUtils.getAngle(nextTheta, theta[1]) > Math.PI) {
            theta[0] = theta[0] + 2 * Math.PI;
            theta[1] = theta[1] + 2 * Math.PI;
        }
        return theta[lastOrNext];
    }

    /**
     * @param route    规划的路径
     * @param amrTheta 小车当前的角度
     * @param robotId  小车编号
     * @param index    小车需要到达的目标的index
     * @return
     */
    private double lastAngle(Route route, double amrTheta, String robotId, int index) {
        // Returns the exit heading of the last edge before position index that is at least 0.1 m
        // long. Shorter edges are stepped back over one at a time, and reaching index 0 gives
        // amrTheta. Example: edges of 2.0 and 0.05 with index 2 step back over the 0.05 edge and
        // return the end heading of the 2.0 edge.
        List<Edge> allEdges = route.getAllEdges();
        double theta;
        if (index <= 0) {
            theta = amrTheta;
        } else {
            Edge edge = allEdges.get(index - 1);
            if (edge.getEdgePo().getDistance() < IGNORE_LENGTH) {
                index--;
                return lastAngle(route, amrTheta, robotId, index);
            }
            if (edge.getEdgePo().getDistance() == 0) {
                if (index == 1) {
                    return FlatUtils.angleSpecial(amrTheta);
                }
                edge = allEdges.get(index - 2);
            }
            theta = getRealTheta(edge, robotId, false);
        }
        return theta;
    }

    private double[] getTheta(double[] theta, double v, double nextTheta) {
        // Widens the range in theta in place with angle v. For nextTheta below π, a v between
        // nextTheta and nextThetaPI can raise theta[1], and any other v can lower theta[0]. For
        // nextTheta of π or more, a v between nextThetaPI and nextTheta can lower theta[0], and
        // any other v can raise theta[1]. On the other side, both angles are turned by π through
        // FlatUtils.angleSpecial before comparing.
        double nextThetaPI = FlatUtils.angleSpecial(nextTheta + Math.PI);
        if (nextTheta < Math.PI) {
            if (v >= nextTheta && v <= nextThetaPI) {
                if (v > theta[1]) {
                    theta[1] = v;
                }
            } else {
                if (FlatUtils.angleSpecial(v + Math.PI) < FlatUtils.angleSpecial(theta[0] + Math.PI)) {
                    theta[0] = v;
                }
            }
        } else {
            if (v >= nextThetaPI && v <= nextTheta) {
                if (v < theta[0]) {
                    theta[0] = v;
                }
            } else {
                if (FlatUtils.angleSpecial(v + Math.PI) > FlatUtils.angleSpecial(theta[1] + Math.PI)) {
                    theta[1] = v;
                }
            }
        }
        return theta;
    }

    /**
     * 根据起点和目标点的位置返回他们之间的直线距离的倍数
     *
     * @param mapId
     * @param start
     * @param end
     * @return
     */
    public double twoPointCostMultiple(Long mapId, String start, String end, double multiple) {
        // Example: points at (0,0) and (3,4) with multiple 1.5 give 5 × 1.5 = 7.5. Edges are
        // ignored, so this is a straight-line estimate, not a path cost.
        TopologyMap topologyMap = graph.getTopologyMap(mapId);
        Vertex startVertex = topologyMap.getVertex(start);
        Vertex endVertex = topologyMap.getVertex(end);
        return Math.sqrt(Math.pow(startVertex.getVertexPo().getX() - endVertex.getVertexPo().getX(), 2) + Math.pow(startVertex.getVertexPo().getY() - endVertex.getVertexPo().getY(), 2)) * multiple;
    }


    /**
     * Get the initialization point of the vehicle
     *
     * @param abstractAmr
     * @return
     */
    public Vertex getInitLocation(AbstractAmr abstractAmr) {
        Long mapId = abstractAmr.getMapId();
        TopologyMap topologyMap = graph.getTopologyMap(mapId);
        TopologyMap.VertexKdTree vertexPointKdTree = topologyMap.getVertexKdTree();
        double[] coordinate = {abstractAmr.getCoordinate().getX(), abstractAmr.getCoordinate().getY()};
        // Only vertices within twice the AMR's scale radius of its position are candidates; if
        // none is found, an error is logged and null is returned.
        List<Vertex> vertexList = vertexPointKdTree.ballSearch(coordinate, abstractAmr.getScale().getRadius() * 2);
        if (vertexList.size() == 0) {
            log.error("amr[{}],can not find init point", abstractAmr.getId());
            return null;
        }
        //取离小车最近的点
        return vertexList.stream().min(Comparator.comparingDouble(v -> abstractAmr.getCoordinate().calculateDistance(v.getVertexPo()))).orElse(null);
    }

    /**
     * get algorithm graph, cached per map id
     *
     * @param mapId map id
     * @return see {@link TopologyMap}
     */
    public DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> getAlgorithmGraph(Long mapId) {
        // Built on the first request for a map id and reused for every later request.
        DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> algGraph = algGraphCache.get(mapId);
        if (null == algGraph) {
            algGraph = deepCloneAlgorithmGraph(mapId);
            algGraphCache.put(mapId, algGraph);
        }
        return algGraph;
    }

    /**
     * @param mapId map id
     * @return see {@link TopologyMap}
     */
    private DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> deepCloneAlgorithmGraph(Long mapId) {

        TopologyMap topologyMap = graph.getTopologyMap(mapId);

        DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> g = new DefaultDirectedWeightedGraph<>(DefaultWeightedEdge.class);

        // Vertices are keyed by code, and each topology edge becomes a directed edge weighted by
        // its cost.
        List<String> vertexes = topologyMap.getVertexes().stream().map(v -> v.getVertexPo().getCode()).collect(Collectors.toList());

        vertexes.forEach(g::addVertex);

        topologyMap.getEdges().forEach(edge -> {

            String source = edge.getEdgePo().getSource();

            String target = edge.getEdgePo().getTarget();

            // An edge naming a code missing from the vertex list is logged and then ends the whole
            // process with exit status 1.
            if (vertexes.contains(source) && vertexes.contains(target)) {

                DefaultWeightedEdge weightedEdge = g.addEdge(source, target);

                g.setEdgeWeight(weightedEdge, edge.getCost());
            } else {
                log.error("added edge [" + source + " -> " + target + "] contain error point ,the system start failed．");
                // exit the system
                System.exit(1);
            }
        });
        return g;
    }

    public double costOfTwoVertex(Long mapId, String avoidPointCode, String orderTarget) {

        GraphPath<String, DefaultWeightedEdge> graphPath = getGraphPath(mapId, avoidPointCode, orderTarget);
        // No path between the points gives Double.MAX_VALUE, which ranks above any real path cost.
        if (null == graphPath) {
            return Double.MAX_VALUE;
        }
        return graphPath.getWeight();
    }

    private GraphPath<String, DefaultWeightedEdge> getGraphPath(Long mapId, String start, String end) {
        DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> g = getAlgorithmGraph(mapId);

        // Each call runs a new Dijkstra search on the cached graph for the map.
        DijkstraShortestPath<String, DefaultWeightedEdge> path = new DijkstraShortestPath<>(g);

        return path.getPath(start, end);
    }

    public int getVertexType(Long mapId, String vertexCode) {
        return graph.getTopologyMap(mapId).getVertex(vertexCode).getVertexPo().getType();
    }

    public Graph getGraph() {
        return graph;
    }

    public HashMap<Long, DefaultDirectedWeightedGraph<String, DefaultWeightedEdge>> getAlgGraphCache() {
        // The live cache map is returned, so changes made through it affect later
        // getAlgorithmGraph calls.
        return algGraphCache;
    }
}
