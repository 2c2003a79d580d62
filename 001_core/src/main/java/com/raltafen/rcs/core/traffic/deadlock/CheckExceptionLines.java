/*
 * Finds the edges of a vehicle's path whose points would collide with exception vehicles on the
 * same map. check keeps only the exception vehicles on the vehicle's map, chooses either the given
 * path or the unfinished part of the complete task, and passes both to getExceptionLinesByPath.
 * For every path point and every exception vehicle, checkCollision builds the vehicle's footprint
 * at that point. It tests the footprint first against the exception vehicle's current pose and
 * then against each area locked point that vehicle holds. Each hit edge is reported once, and the
 * vehicle pair is recorded through TrafficRouteFilter.addAvoidFail.
 */
package com.raltafen.rcs.core.traffic.deadlock;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.TrafficRouteFilter;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.algorithm.Collision;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CheckExceptionLines {

    @Resource
    FleetManager fleetManager;
    @Resource
    Collision collision;
    @Resource
    Graph graph;
    @Resource
    TrafficRouteFilter trafficRouteFilter;
    @Resource
    ITrafficStrategy iTrafficStrategy;

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 检查路径上与异常车辆冲突的边
     *
     * @param amrId 需要检测的车辆id
     * @param exceptionAmrs 异常的车辆id
     * @param path  需要检测的路径
     * @return 异常的边
     */
    public List<Edge> check(String amrId, List<String> exceptionAmrs, List<Vertex> path) {
        List<Edge> exceptionLines = new ArrayList<>();
        // With no exception vehicles, an empty list is returned without consulting the fleet.
        if (exceptionAmrs.isEmpty()) {
            return exceptionLines;
        }

        // 获取agv对应最新路线模型
        try {
            AbstractAmr amr = fleetManager.getAmr(amrId);

            // 剔除与当前车不在同一地图的
            // A copy is pruned, so the caller's list keeps the vehicles of every map. A vehicle
            // that is gone can lock nothing and is pruned too.
            exceptionAmrs = new ArrayList<>(exceptionAmrs);
            Iterator<String> iterator = exceptionAmrs.iterator();
            while (iterator.hasNext()) {
                String exceptionAmr = iterator.next();
                AbstractAmr abstractAmr = fleetManager.getAmr(exceptionAmr);
                if (null == abstractAmr || !abstractAmr.getMapId().equals(amr.getMapId())) {
                    iterator.remove();
                }
            }

            List<Vertex> unRunPath;
            if (path != null) {
                unRunPath = path;
            } else {
                // The sub list starts at the task index, so the current point is included; it is a
                // view backed by the task's vertex list.
                List<Vertex> allVertexes = amr.getCompleteTask().getAllVertexes();
                int index = amr.getCompleteTask().getIndex();
                unRunPath = allVertexes.subList(index, allVertexes.size());
            }

            // When no exception vehicle on the same map is left, the result stays empty.
            if (exceptionAmrs.size() > 0) {
                exceptionLines = getExceptionLinesByPath(amr, unRunPath, exceptionAmrs);
            }
        } catch (Exception e) {
            // The result is then the empty list: it is only assigned once the whole check is done.
            logger.error("amr [{}] check exception lines failed", amrId, e);
        }
        return exceptionLines;
    }

    /**
     * 获取路径上与异常车辆冲突的边
     *
     * @param amr              当前检查的车辆
     * @param path             当前待检测的路径
     * @param exceptionAmrs    异常的车辆id列表
     * @return 异常边的集合
     */
    private List<Edge> getExceptionLinesByPath(AbstractAmr amr, List<Vertex> path, List<String> exceptionAmrs) {
        // Lock points are gathered for every remaining exception vehicle, even if the path turns
        // out too short.
        HashMap<String, List<LockedPoint>> exceptionCarList = getExceptionCarById(exceptionAmrs);
        List<Edge> exceptionEdges = new ArrayList<>();
        // With fewer than two points no edge can be formed.
        if (path.size() < 2) {
            return exceptionEdges;
        }

        for (int i = 0; i < path.size(); i++) {
            for (Map.Entry<String, List<LockedPoint>> entry : exceptionCarList.entrySet()) {
                AbstractAmr otherAmr = fleetManager.getAmr(entry.getKey());
                // Both directions depend only on i, so every exception vehicle is tested against
                // the same footprint at that point.
                double pointLastDir = getPointLastDir(amr, i, path);
                double pointNextDir = getPointNextDir(amr, i, path);
                if (checkCollision(amr, path.get(i), pointLastDir, pointNextDir, otherAmr, entry.getValue())) {
                    Edge exceptionEdge;
                    //异常边取i-1到i，起点处取0到1
                    if (i == 0) {
                        exceptionEdge = getEdge(amr.getMapId(), path.get(i), path.get(i + 1));
                    } else {
                        exceptionEdge = getEdge(amr.getMapId(), path.get(i - 1), path.get(i));
                    }
                    // A missing edge drops the hit entirely, so no avoid failure is recorded for
                    // it either.
                    if (exceptionEdge != null) {
                        // This is recorded on every hit, so the same vehicle pair can be reported
                        // several times for one path.
                        trafficRouteFilter.addAvoidFail(amr.getId(), entry.getKey());
                        // Duplicate removal relies on Edge equality, so the list keeps path order
                        // with each edge at most once.
                        if (!exceptionEdges.contains(exceptionEdge)) {
                            exceptionEdges.add(exceptionEdge);
                        }
                    }
                }
            }
        }
        return exceptionEdges;
    }

    /*
     * 搜集其他车的锁点
     * @param exceptionAmrs 异常车辆id列表
     * @return 异常车辆占用的锁点
     */
    public HashMap<String, List<LockedPoint>> getExceptionCarById(List<String> exceptionAmrs) {
        HashMap<String, List<LockedPoint>> lockPointMap = new HashMap<>();

        // Each id gets a full scan of the area locked points; an id with no locks still maps to an
        // empty list.
        exceptionAmrs.forEach(id -> {
            List<LockedPoint> lockedPointList = new ArrayList<>();
            iTrafficStrategy.getAreaLockedPoints().values().stream().filter(lockedPoint -> lockedPoint.getRobotId().equals(id))
                    .forEach(lockedPointList::add);
            lockPointMap.put(id, lockedPointList);
        });
        return lockPointMap;
    }

    /**
     * 获得来得方向
     *
     * @param amr  当前车辆
     * @param index 当前点的位置
     * @param path  车辆的路径
     * @return 来得方向，车头的角度
     */
    private double getPointLastDir(AbstractAmr amr, int index, List<Vertex> path) {
        // Points from the previous point toward the current one, so it is the travel direction.
        // For example, previous (0,0) and current (1,0) give atan2(0,1) = 0.
        // Point 0 has no previous point and uses the vehicle heading.
        if (index == 0) {
            return amr.getCoordinate().getTheta();
        } else {
            Vertex vertex1 = path.get(index - 1);

            Vertex vertex2 = path.get(index);
            return Math.atan2(vertex2.getVertexPo().getY() - vertex1.getVertexPo().getY(),
                    vertex2.getVertexPo().getX() - vertex1.getVertexPo().getX());
        }
    }

    /**
     * Points from the current point to the next one; for example, current (1,0) and next (1,2)
     * give atan2(2,0) = π/2. The last point has no next point and uses the vehicle heading.
     */
    private double getPointNextDir(AbstractAmr amr, int index, List<Vertex> path) {
        if (index == path.size() - 1) {
            return amr.getCoordinate().getTheta();
        } else {
            Vertex vertex1 = path.get(index);
            Vertex vertex2 = path.get(index + 1);
            return Math.atan2(vertex2.getVertexPo().getY() - vertex1.getVertexPo().getY(),
                    vertex2.getVertexPo().getX() - vertex1.getVertexPo().getX());
        }
    }

    /**
     * 获取lastVertex到nextVertex的边，不存在时为null
     */
    private Edge getEdge(Long mapId, Vertex lastVertex, Vertex nextVertex) {
        // Fake vertices are looked up by create code, real ones by vertex code, matching how the
        // topology map keys its edges.
        String code1;
        if (lastVertex.isFake()) {
            code1 = lastVertex.getCreateCode();
        } else {
            code1 = lastVertex.getVertexPo().getCode();
        }

        String code2;
        if (nextVertex.isFake()) {
            code2 = nextVertex.getCreateCode();
        } else {
            code2 = nextVertex.getVertexPo().getCode();
        }
        return graph.getTopologyMap(mapId).getEdge(code1, code2);
    }

    /**
     * 判断原车和需要判断的车是否出现碰撞
     *
     * @param amr               车辆
     * @param vertex     顶点
     * @param pointLastDir      车辆上一个点的方向
     * @param pointNextDir      车辆下一个点的方向
     * @param otherAmr          对比车辆
     * @param lockedPointByVehicle 车辆占用的锁点
     * @return 是否碰撞
     */
    private boolean checkCollision(AbstractAmr amr, Vertex vertex, double pointLastDir,
                                   double pointNextDir, AbstractAmr otherAmr, List<LockedPoint> lockedPointByVehicle) {
        // The footprint sits at the path point and is shaped by the entry and exit directions and
        // the vehicle scale.
        LockedPoint lockPoint = new LockedPoint(vertex.getVertexPo().getMapId(), vertex, amr.getId());
        lockPoint.setLockPointShape(vertex.getVertexPo().getX(), vertex.getVertexPo().getY(),
                FlatUtils.angleSpecial(pointLastDir), FlatUtils.angleSpecial(pointNextDir), amr.getScale());
        // The exception vehicle is placed at its current coordinate, with its heading used as both
        // entry and exit angle.
        LockedPoint lockPointVehicle = new LockedPoint(otherAmr.getMapId(), null, otherAmr.getId());
        lockPointVehicle.setLockPointShape(otherAmr.getCoordinate().getX(), otherAmr.getCoordinate().getY(),
                otherAmr.getCoordinate().getTheta(), otherAmr.getCoordinate().getTheta(), otherAmr.getScale());

        //检查车所占位置点和异常车当前位置是否碰撞
        boolean isCollision = checkCollisionByLockPoint(lockPoint, lockPointVehicle);
        if (isCollision) {
            return true;
        }

        //检查车所占锁点和异常车所占锁点是否碰撞
        for (LockedPoint l : lockedPointByVehicle) {
            isCollision = checkCollisionByLockPoint(lockPoint, l);
            if (isCollision) {
                return true;
            }
        }
        return false;
    }

    private boolean checkCollisionByLockPoint(LockedPoint src, LockedPoint end) {
        double x = end.getCoordinate().getX() - src.getCoordinate().getX();
        double y = end.getCoordinate().getY() - src.getCoordinate().getY();

        // Centres more than 4 apart skip the full shape test; for example, (0,0) and (3,3) are √18
        // ≈ 4.24 apart, so the result is false at once.
        if (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) > 4) {
            return false;
        }
        return collision.checkCollision(src, end);
    }

}
