/*
 * Plans short reverse moves that free vehicles blocked by a failed vehicle or stuck in a deadlock
 * cycle. checkBackRoutes and checkDeadlockBackRoutes each gather candidate vehicles and build one
 * back path per waiting vehicle through getSuitableBackAgvByException, getBackPathByVehicle and
 * the recursive findCrossRoad. Each run then replaces the shared backRoutes list with its result.
 * findCrossRoad walks backwards over incoming edges flagged as back edges: vertexChildren lists
 * the allowed predecessors and getBestChildren keeps the one best aligned with the current
 * direction. The remaining public methods only read or prune backRoutes, where the last vertex of
 * each entry is the chosen avoid point.
 */
package com.raltafen.rcs.core.traffic.deadlock;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class BackManager {

    @Resource
    FleetManager fleetManager;
    @Resource
    Graph graph;
    @Resource
    ITrafficStrategy iTrafficStrategy;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Pairs of vehicle id and back path; each path starts at the vehicle's current route vertex
     * and ends at its avoid point, so it holds at least two vertices.
     */
    private List<Pair<String, List<VertexPo>>> backRoutes = new ArrayList<>();

    /**
     * 获取所有车辆的回退路径
     *
     * @return 车辆id与回退路径
     */
    public List<Pair<String, List<VertexPo>>> getBackRoutes() {
        // The live list is returned, not a copy, so the next setBackRoutes call empties the list a
        // caller got here.
        return backRoutes;
    }

    /**
     * 获取某个车的回退路径点编码
     *
     * @param amrId 车辆id
     * @return 回退路径点编码，无回退路径时为null
     */
    public Set<String> getBackRouteByAmrId(String amrId) {
        // The scan stops at the first entry for the vehicle; null rather than an empty set means
        // the vehicle has no back route.
        for (Pair<String, List<VertexPo>> backRoute : backRoutes) {
            if (backRoute.getKey().equals(amrId)) {
                return backRoute.getValue().stream().map(VertexPo::getCode).collect(Collectors.toSet());
            }
        }
        return null;
    }

    /**
     * 设置回退路径
     *
     * @param backRoutes 回退路径
     */
    public void setBackRoutes(List<Pair<String, List<VertexPo>>> backRoutes) {
        // Clearing before the swap empties the old list object too, so any reference obtained
        // earlier from getBackRoutes ends up empty.
        this.backRoutes.clear();
        this.backRoutes = backRoutes;
    }

    /**
     * 删除某个车的回退路径
     *
     * @param amrId 车辆id
     */
    public void removeRoute(String amrId) {
        // Every entry with this id is removed, not only the first one.
        backRoutes.removeIf(backRoute -> backRoute.getKey().equals(amrId));
    }

    /**
     * 该车是否有回退路径
     *
     * @param amrId 车辆id
     * @return 是否有回退路径
     */
    public boolean isContainAmr(String amrId) {
        // Builds the whole key list on each call, so the cost grows with the number of stored
        // routes.
        List<String> collect = backRoutes.stream().map(Pair::getKey).collect(Collectors.toList());
        return collect.contains(amrId);
    }

    /**
     * 检测被异常车辆阻塞的车辆，并计算其回退路径
     *
     * @param exceptionVehicles 异常车辆id列表
     * @return 车辆id与回退终点
     */
    public List<Pair<String, VertexPo>> checkBackRoutes(List<String> exceptionVehicles) {
        // With the switch off, null is returned instead of an empty list, and the stored routes
        // are left as they were.
        if (!ProgramConstant.BACK_MANAGER_SWITCH) {
            return null;
        }
        // A local list shadows the field, so the stored routes change only in one step at
        // setBackRoutes.
        List<Pair<String, List<VertexPo>>> backRoutes = new ArrayList<>();

        exceptionVehicles.forEach(exceptionVehicle -> {
            List<AbstractAmr> vehicleList = getBlockOtherVehicles(exceptionVehicle);
            logger.info("[back-logic] vehicle[{}] get needBack vehicles:{}", exceptionVehicle, vehicleList.toString());
            // Passing null for the other vehicles' paths, their occupied points and the already
            // chosen avoid points turns those checks off in findCrossRoad. Only edge flags, point
            // type and distance then steer the search.
            getSuitableBackAgvByException(vehicleList, backRoutes, null, null, null);
        });

        setBackRoutes(backRoutes);
        // Each stored path has a start and an avoid point, so size minus one always picks the
        // avoid point.
        return backRoutes.stream()
                .map(e -> new Pair<>(e.getKey(), e.getValue().get(e.getValue().size() - 1)))
                .collect(Collectors.toList());
    }

    /**
     * 车辆死锁时，检测并计算回退路径
     *
     * @param cycle 死锁的车辆列表
     * @return key: 需要回退的车辆id value: 回退点的地图id和点编码
     */
    public HashMap<String, Pair<Long, String>> checkDeadlockBackRoutes(List<AbstractAmr> cycle,
                                                                       HashMap<String, Queue<String>> hasSolvedAvoidPoint) {
        if (!ProgramConstant.BACK_MANAGER_SWITCH) {
            return null;
        }
        List<Pair<String, List<VertexPo>>> backRoutes = new ArrayList<>();
        HashMap<String, Pair<Long, String>> deadlockAvoidPoints = new HashMap<>();

        // Each cycle member is planned on its own against the remaining routes and the locked
        // points of the other members. This keeps its avoid point off their routes and off any
        // point they lock.
        for (AbstractAmr abstractAmr : cycle) {
            logger.info("[back-logic] amr {} begin find back route", abstractAmr.getId());
            HashSet<String> otherAmrUnRunPaths = new HashSet<>();
            HashSet<String> otherAmrOccupyPoints = new HashSet<>();

            // 获取其他死锁车辆的路径和占用点
            for (AbstractAmr amr : cycle) {
                if (amr.equals(abstractAmr)) {
                    continue;
                }
                otherAmrUnRunPaths.addAll(amr.getRunningTask().getRoute().getUnfinishedVertexes()
                        .stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toSet()));
                otherAmrOccupyPoints.addAll(iTrafficStrategy.getLockedPointsOfAmr(amr));
            }
            // The vehicle is wrapped in a one-element list, and it is still skipped unless it is
            // waiting.
            getSuitableBackAgvByException(Lists.newArrayList(abstractAmr), backRoutes, otherAmrUnRunPaths, otherAmrOccupyPoints, hasSolvedAvoidPoint);
        }
        setBackRoutes(backRoutes);

        for (Pair<String, List<VertexPo>> backRoute : backRoutes) {
            VertexPo vertexPo = backRoute.getValue().get(backRoute.getValue().size() - 1);
            // Only the map id and code of the final vertex are returned; the full path stays in
            // backRoutes for getBackRouteByAmrId.
            deadlockAvoidPoints.put(backRoute.getKey(), new Pair<>(vertexPo.getMapId(), vertexPo.getCode()));
        }
        return deadlockAvoidPoints;
    }

    /**
     * 根据异常车辆列表， 获取合适的回撤agv和点位
     *
     * @param blockVehicles 被异常车辆堵住的车辆列表
     * @param tempBackRoutes 回退路径
     * @param otherPaths 死锁车辆的路径点
     * @param otherPoints 死锁车辆的占用点
     * @param hasSolvedAvoidPoint 已经选择过的回撤点
     */
    private void getSuitableBackAgvByException(List<AbstractAmr> blockVehicles,
                                               List<Pair<String, List<VertexPo>>> tempBackRoutes,
                                               HashSet<String> otherPaths,
                                               HashSet<String> otherPoints,
                                               HashMap<String, Queue<String>> hasSolvedAvoidPoint) {
        for (AbstractAmr blockVehicle : blockVehicles) {
            // A vehicle that is not waiting never gets a back route, and a vehicle whose search
            // fails adds no entry.
            if (blockVehicle.isInWaiting()) {
                List<Vertex> backPath = getBackPathByVehicle(blockVehicle, otherPaths, otherPoints, hasSolvedAvoidPoint);
                if (backPath != null) {
                    logger.info("[back-logic] vehicle[{}] get back path:{}", blockVehicle.getId(), backPath.stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
                    List<VertexPo> taskList = backPath.stream().map(Vertex::getVertexPo).collect(Collectors.toList());
                    tempBackRoutes.add(new Pair<>(blockVehicle.getId(), taskList));
                }
            }
        }
    }

    /**
     * 从车辆当前点位查找回退路径
     *
     * @param blockVehicle 被异常车辆堵住的车辆
     * @param otherPaths 死锁车辆的路径点
     * @param otherPoints 死锁车辆的占用点
     * @param hasSolvedAvoidPoint 已经选择过的回撤点
     * @return 回退路径
     */
    private List<Vertex> getBackPathByVehicle(AbstractAmr blockVehicle, HashSet<String> otherPaths,
                                              HashSet<String> otherPoints, HashMap<String, Queue<String>> hasSolvedAvoidPoint) {
        List<Vertex> path = new ArrayList<>();
        double distance = 0.0;
        if (blockVehicle != null) {
            // The search starts from the vertex at the route's current index, which becomes the
            // first element of the returned path.
            Vertex vertex = blockVehicle.getRoute().getAllVertexes().get(blockVehicle.getRoute().getIndex());
            // findCrossRoad fills path in place; its boolean decides whether the filled path is
            // returned or thrown away.
            if (findCrossRoad(blockVehicle, vertex, path, otherPaths, otherPoints, hasSolvedAvoidPoint, distance)) {
                return path;
            } else {
                logger.info("[back-logic] vehicle[{}] get back route but can not find back route", blockVehicle.getId());
            }
        } else {
            logger.info("[back-logic] vehicle[{}] get back route but not in car Manager", blockVehicle.getId());
        }
        return null;
    }

    /**
     * 根据异常车辆， 得到所有被其阻塞的车辆
     *
     * @param exceptionVehicle 异常车辆id
     * @return 被阻塞的车辆列表
     */
    private List<AbstractAmr> getBlockOtherVehicles(String exceptionVehicle) {
        List<AbstractAmr> vehicleList = new ArrayList<>();
        // The map keys are used as vehicle ids: every vehicle whose conflict point is held by the
        // exception vehicle is collected.
        ConcurrentHashMap<String, DeadLockConflictPoint> deadLockConflictPoint = iTrafficStrategy.getDeadLockConflictPoint();
        deadLockConflictPoint.forEach((k, v) -> {
            if (v.getOccupiedRobotId() != null && v.getOccupiedRobotId().equals(exceptionVehicle)) {
                vehicleList.add(fleetManager.getAmr(k));
            }
        });
        return vehicleList;
    }

    /**
     * 从当前点位沿可回退的边递归查找回撤点，路径依次放入pathList
     * 每一步选择与车头角度最接近的子点；子点在其他车路径上、已被选择过
     * 或回退距离不足车身前部长度时，继续向后查找
     *
     * @param vehicle 异常车辆
     * @param vertex 当前车辆所在点位
     * @param pathList 回退路径点列表
     * @param otherPaths 死锁车辆的路径点
     * @param otherPoints 死锁车辆的占用点
     * @param hasSolvedAvoidPoint 已经选择过的回撤点
     * @param distance 车辆移动点距离初始点距离
     * @return 是否成功得到一个点位
     */
    private boolean findCrossRoad(AbstractAmr vehicle, Vertex vertex, List<Vertex> pathList,
                                  HashSet<String> otherPaths, HashSet<String> otherPoints,
                                  HashMap<String, Queue<String>> hasSolvedAvoidPoint, double distance) {
        Long mapId = vehicle.getMapId();
        // The load state selects which forbidden flag vertexChildren checks on each edge.
        boolean isCarry = vehicle.getMaterials().isPresent();
        boolean isContinue = false;

        // A fake vertex is replaced by the map vertex named by its create code, so the edge
        // lookups below work on real topology vertices.
        if (vertex.isFake()) {
            pathList.add(graph.getTopologyMap(vertex.getVertexPo().getMapId()).getVertex(vertex.getCreateCode()));
        } else {
            pathList.add(vertex);
        }
        double theta;
        // On the first step the vehicle heading is the reference. After that the reference is the
        // angle of the edge from the newest path vertex to the one before it, which is the edge
        // just reversed along.
        if (pathList.size() < 2) {
            theta = vehicle.getCoordinate().getTheta();
        } else {
            Edge edge = graph.getTopologyMap(mapId).getEdge(pathList.get(pathList.size() - 1).getCreateCode(), pathList.get(pathList.size() - 2).getCreateCode());
            // A missing edge between the last two path vertices ends the search as failed.
            if (edge == null) {
                return false;
            } else {
                theta = edge.getAngle();
            }
        }
        //路径达到6个点则放弃查找
        if (pathList.size() >= 6) {
            // The check runs after the vertex is added, so a successful path has at most six
            // vertices. At five vertices one more chosen child may still be appended and returned,
            // but a further recursive step fails here.
            return false;
        }
        String vertexCode = vertex.isFake() ? vertex.getCreateCode() : vertex.getVertexPo().getCode();
        Queue<String> vertexChildren = vertexChildren(mapId, isCarry, vertexCode);
        // When there are no back children, control falls through to the final return false.
        if (!CollectionUtils.isEmpty(vertexChildren)) {
            logger.info("[back-logic] vehicle[{}] find crossRoad spot:{} children back spot list:{}", vehicle.getId(), vertexCode, Arrays.toString(vertexChildren.toArray()));
            //选择与车头角度最接近的子点
            Pair<String, EdgePo> pair = getBestChildren(mapId, theta, vertex, vertexChildren);
            // Null means no candidate has an edge into the current vertex.
            if (pair == null) {
                logger.info("[back-logic] vehicle[{}] find back point fail, case need turning", vehicle.getId());
                return false;
            }
            String bestChildren = pair.getKey();
            Vertex nextVertex = graph.getTopologyMap(mapId).getVertex(bestChildren);
            // distance adds up over the recursion. For example, with a front length of 1.2, a
            // first edge of 0.8 forces another step because 0.8 is below 1.2. A second edge of 0.6
            // brings the total to 1.4, and that child becomes the avoid point if nothing else
            // forces a step.
            distance += pair.getValue().getDistance();
            //子点必须是路线点
            if (!nextVertex.getVertexPo().getType().equals(VertexTypeEnum.ROUTE.getStatus())) {
                logger.info("[back-logic] vehicle[{}] find back point fail, case point[{}] is route point", vehicle.getId(), bestChildren);
                return false;
            }
            // Points on another deadlocked vehicle's route may be passed through but not stopped
            // on, so they only force another step.
            if (otherPaths != null && otherPaths.contains(bestChildren)) {
                logger.info("[back-logic] vehicle[{}] continue find, case point[{}] is in other amr paths", vehicle.getId(), bestChildren);
                isContinue = true;
            }
            if (hasSolvedAvoidPoint != null && hasSolvedAvoidPoint.get(vehicle.getId()) != null && hasSolvedAvoidPoint.get(vehicle.getId()).contains(bestChildren)) {
                logger.info("[back-logic] vehicle[{}] continue find, case point[{}] has solved", vehicle.getId(), bestChildren);
                isContinue = true;
            }
            if (distance < vehicle.getScale().getFront()) {
                logger.info("[back-logic] vehicle[{}] continue find, case distance is short", vehicle.getId());
                isContinue = true;
            }
            // Occupied points are a hard stop, checked after the continue flags, so even a point
            // that would only be passed through fails the whole search.
            if (otherPoints != null && otherPoints.contains(bestChildren)) {
                logger.info("[back-logic] vehicle[{}] find back point fail, case point[{}] is occupied by other amr", vehicle.getId(), bestChildren);
                return false;
            }
            if (isContinue) {
                // The recursive call adds bestChildren itself at its start, so the path grows by
                // one vertex per level.
                return findCrossRoad(vehicle, graph.getTopologyMap(mapId).getVertex(bestChildren), pathList, otherPaths, otherPoints, hasSolvedAvoidPoint, distance);
            } else {
                logger.info("[back-logic] vehicle[{}] find crossRoad check best back spot:{}", vehicle.getId(), bestChildren);
                // The accepted child is appended as the last vertex; callers read it as the avoid
                // point.
                pathList.add(graph.getTopologyMap(mapId).getVertex(bestChildren));
                return true;
            }
        }
        return false;
    }

    /**
     * 根据车的当前角度，找到返回路径的最优的点位
     *
     * @param mapId       当前地图ID
     * @param carTheta    当前车的角度
     * @param vertex      当前交叉路口点
     * @param vertexChildren 候选子点集合
     * @return 最优的下一个点位及对应的边
     */
    private Pair<String, EdgePo> getBestChildren(Long mapId, double carTheta, Vertex vertex, Queue<String> vertexChildren) {
        String code = vertex.isFake() ? vertex.getCreateCode() : vertex.getVertexPo().getCode();
        String bestChildren = null;
        EdgePo edgePo = null;
        // The smallest angle difference wins; on a tie the earlier child in queue order is kept,
        // because the comparison is strict.
        double dif = Double.MAX_VALUE;

        for (String childVertex : vertexChildren) {
            Vertex nextVertex = graph.getTopologyMap(mapId).getVertex(childVertex);
            if (nextVertex != null) {
                // The edge is looked up from the child to the current vertex, the same direction
                // as the reference angle, so each step prefers the edge most in line with the
                // previous one.
                Edge nextEdge = graph.getTopologyMap(mapId).getEdge(nextVertex.getVertexPo().getCode(), code);
                if (nextEdge == null) {
                    continue;
                }
                double temp = FlatUtils.getAngle(carTheta, nextEdge.getAngle());
                if (temp < dif) {
                    dif = temp;
                    edgePo = nextEdge.getEdgePo();
                    bestChildren = childVertex;
                }
            }
        }
        return bestChildren == null ? null : new Pair<>(bestChildren, edgePo);
    }

    /**
     * 根据车当前的位置，得到其可以返回的点集合
     * @param mapId    地图ID
     * @param isCarry  车是否有货
     * @param currentLocation  当前车的位置
     * @return 可回退到的点位集合
     */
    private Queue<String> vertexChildren(Long mapId, boolean isCarry, String currentLocation) {
        Queue<String> vertexChildren = new LinkedList<>();
        // Incoming edges of the current vertex are read, so each child is a predecessor the
        // vehicle can reach by reversing along that edge.
        List<Edge> exportByVertex = graph.getTopologyMap(mapId).getImportByVertex(currentLocation);
        for (Edge edge : exportByVertex) {
            // Edges without the back flag, and edges forbidden for the current load state, are
            // skipped.
            if (edge == null || !edge.getIsBack() || roadCanPass(isCarry, edge)) {
                continue;
            }
            Vertex vertex = graph.getTopologyMap(mapId).getVertex(edge.getEdgePo().getSource());
            // Predecessors that are not route points are skipped.
            if (!vertex.getVertexPo().getType().equals(VertexTypeEnum.ROUTE.getStatus())) {
                continue;
            }
            vertexChildren.add(edge.getStartVertex().getVertexPo().getCode());
        }
        return vertexChildren;
    }

    /**
     * @param isCarry  当前车辆是否有货
     * @param nextEdge  下一个边
     * @return  边是否禁止通行
     */
    private boolean roadCanPass(boolean isCarry, Edge nextEdge) {

        if (isCarry) {
            // Any non-zero forbidden flag counts as forbidden, and the method then returns true,
            // meaning the edge is blocked.
            return nextEdge.getEdgePo().getForbiddenFull() != 0;
        } else {
            return nextEdge.getEdgePo().getForbiddenEmpty() != 0;
        }
    }


}
