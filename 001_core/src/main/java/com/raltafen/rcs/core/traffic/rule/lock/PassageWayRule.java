/*
 * Decides whether a robot heading into a passage may move on toward its entry, by checking whether
 * the small waiting points inside that passage are locked or claimed by another robot on the same
 * map. passRule keeps the traffic info in a field and returns its continue flag. doRule then
 * writes the verdict of canParkAtCrossRoad back into that flag, so passRule must run first on the
 * same instance. canParkAtCrossRoad runs one of two checks, chosen by whether the entry point is
 * still ahead on the unfinished route. Both checks draw on getTargetAreaLockedPoint and
 * getAmrOnTheTargetAreaLoad, and on refusal the blocking robot is recorded through the conflict
 * point and TrafficUtil.setFailLockPoint.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;
import com.raltafen.rcs.core.utils.TrafficUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通道规则
 *
 */
public class PassageWayRule extends AbstractTrafficRule {
    /**
     * Set by passRule and read by doRule and every helper, so it always holds whatever info the
     * last passRule call received.
     */
    private CurTrafficInfo curTrafficInfo;

    public PassageWayRule() {
        super();
        this.setPriority(20);
    }

    private Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        this.curTrafficInfo = curTrafficInfo;
        return curTrafficInfo.isDoNextRule();
    }

    @Override
    public void doRule() {
        // SummaryRule's passRule returns this same flag, so a false verdict here is visible to it.
        curTrafficInfo.setDoNextRule(canParkAtCrossRoad(curTrafficInfo));
    }


    /**
     * 判断车辆是否可以在通道入口附近停车等待
     *
     * @param curTrafficInfo 规则信息
     * @return 是否放行
     */
    private boolean canParkAtCrossRoad(CurTrafficInfo curTrafficInfo) {
        // Returns true whenever the passage checks do not apply: the target is on another map,
        // there is no entry point, the entry point is not on the path, or the waiting-point set is
        // empty.
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        String robotId = trafficAmr.getRobotId();
        //没有任务，不放行
        RunningTask runningTask = trafficAmr.getAbstractAmr().getRunningTask();
        if (runningTask == null || runningTask.getTask() == null) {
            return false;
        }
        Task task = runningTask.getTask();
        //下一个任务终点
        String nextTaskTarget = task.getExpectNextTaskPoint();
        log.info("amr [{}] next task target is:{}", robotId, nextTaskTarget);
        Long mapId = trafficAmr.getMapId();
        //当前任务终点点位
        Vertex actualEndVertex = trafficAmr.getActualEndVertex();
        if (!actualEndVertex.getVertexPo().getMapId().equals(mapId)) {
            //终点不在当前地图，放行
            return true;
        }
        //当前任务终点
        String currentTaskTarget = trafficAmr.getActualEndCode();
        //当前目标所属通道的入口点
        String enterPoint = passageWayManager.stationEnterPoint(mapId, currentTaskTarget);
        //通道内的小等待点
        HashSet<String> targetArea = passageWayManager.stationSmallEnterPoint(mapId, currentTaskTarget);
        log.info("amr [{}] target:{},enter Point:{},small enter Point list:{}", robotId, currentTaskTarget, enterPoint, Arrays.toString(targetArea.toArray()));
        // A null entry point means the current target belongs to no passage, so control falls
        // through to the final true.
        if (enterPoint != null) {
            // Codes of every vertex on the complete task path, used to see whether the trip passes
            // the entry point at all.
            List<String> allPathRoad = trafficAmr.getAbstractAmr().getCompleteTask().getAllVertexes().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
            // With no waiting points there is nothing inside the passage to guard, so the robot is
            // let through.
            if (!allPathRoad.contains(enterPoint) || targetArea.size() == 0) {
                return true;
            }
            // Vertex codes still ahead of the robot; whether the entry point is among them decides
            // between the outside and inside branches below.
            List<String> unRunRoute = getUnFinishRouteOfAmr(trafficAmr.getAbstractAmr());
            //入口点还在未走的路径中，车辆还在通道外
            if (unRunRoute.contains(enterPoint)) {
                //当前目标就是入口点且下一个目标在通道内，改用下一个目标的小等待点
                if (enterPoint.equals(currentTaskTarget) && nextTaskTarget != null) {
                    // Example: the current target is entry E and the next target W1 is one of E's
                    // waiting points; the set is swapped for W1's own waiting-point set, so the
                    // checks below guard the points the robot needs next.
                    if (targetArea.contains(nextTaskTarget)) {
                        targetArea = passageWayManager.stationSmallEnterPoint(mapId, nextTaskTarget);
                        log.info("amr[{}]enter station is:{}, nextTaskTarget:{} targetArea:{}", robotId, enterPoint, nextTaskTarget, targetArea);
                    }
                }
                // needCheck becomes true only if another robot holds or is headed for a waiting
                // point; occupiedRobot and scale then describe that robot for the collision test.
                boolean needCheck = false;
                //优先检查小等待点是否已被其它车锁定
                String occupiedRobot = null;
                Scale scale = null;
                LockedPoint lockedPoint = getTargetAreaLockedPoint(robotId, mapId, targetArea);
                if (lockedPoint != null) {
                    needCheck = true;
                    occupiedRobot = lockedPoint.getRobotId();
                    scale = lockedPoint.getScale();
                }
                //再检查小等待点是否已经有车，或者有车正去小等待点
                if (!needCheck) {
                    // With isInner false, any other robot that has already passed this entry
                    // toward one of these waiting points counts, with no further test.
                    AbstractAmr otherAmr = getAmrOnTheTargetAreaLoad(trafficAmr, enterPoint, targetArea, false);
                    if (otherAmr != null) {
                        occupiedRobot = otherAmr.getId();
                        scale = otherAmr.getScale();
                        needCheck = true;
                    }
                }
                // Serves both as the end of the path-distance measure and as the centre of the
                // entry footprint.
                Vertex enterVertex = graph.getTopologyMap(mapId).getVertex(enterPoint);
                for (Vertex vertex : curTrafficInfo.getCheckPoints()) {
                    // Distance runs along the complete task path, not in a straight line. Example:
                    // with a radius of 0.5 the threshold is 1.5, so a check point 1.2 along the
                    // path from the entry is tested and one at 2.0 is not.
                    double dis = getVertex2TargetDistance(trafficAmr, vertex, enterVertex);
                    //距离入口点不到3倍车身半径
                    if (dis < trafficAmr.getScale().getRadius() * 3) {
                        log.info("need check :{}", needCheck);
                        if (needCheck) {
                            //距离很近了，需要在这里决定是否可以停车
                            log.info("amr[{}] is so close to passageWay need consider park at crossRoad", robotId);
                            // Footprint of this robot parked at the check point, turning between
                            // its arrival and departure headings at its own scale.
                            LockedPoint lockTestPoint = new LockedPoint(mapId, vertex, robotId);
                            lockTestPoint.setLockPointShape(vertex.getVertexPo().getX(), vertex.getVertexPo().getY(),
                                    algGraph.getLastPointAngle(trafficAmr, vertex), algGraph.getNextPointAngle(trafficAmr, vertex),
                                    trafficAmr.getScale());
                            // Sized with the occupying robot's scale rather than this robot's.
                            LockedPoint lockEndPoint = new LockedPoint(enterVertex.getVertexPo().getMapId(), enterVertex, robotId);
                            //入口点按全角度转向计算
                            lockEndPoint.setLockPointShape(enterVertex.getVertexPo().getX(), enterVertex.getVertexPo().getY(), 0, 2 * Math.PI, scale);
                            //假如有碰撞,认为停不了
                            if (collision.checkCollision(lockTestPoint, lockEndPoint)) {
                                log.info("amr[{}] lock {} failed ,cas collision with enter point:{}", robotId, vertex.getVertexPo().getCode(), enterPoint);
                                // Records the check point, the occupying robot and
                                // PARK_AT_ENTRANCE as the conflict before refusing; the first
                                // colliding check point ends the loop.
                                curTrafficInfo.getDeadLockConflictPoint().setValues(vertex.getCreateCode(), occupiedRobot, LockPointFailReason.PARK_AT_ENTRANCE);
                                TrafficUtil.setFailLockPoint(curTrafficInfo, occupiedRobot);
                                return false;
                            }
                        }
                    }
                }
            }
            //车辆已经走过入口点
            else {
                // Past the entry there is no distance test, and the checks run only while the
                // route index is 0. Neither check depends on the vertex, so the first check
                // point's code is the one recorded.
                for (Vertex vertex : curTrafficInfo.getCheckPoints()) {
                    log.info("else amr[{}] check point passage way with point:{}", robotId, vertex.getVertexPo().getCode());
                    //路径第一段时检查小等待点是否有车
                    if (trafficAmr.getRoute().getIndex() == 0) {
                        LockedPoint lockedPoint = getTargetAreaLockedPoint(robotId, mapId, targetArea);
                        if (lockedPoint != null) {
                            curTrafficInfo.getDeadLockConflictPoint().setValues(vertex.getCreateCode(), lockedPoint.getRobotId(), LockPointFailReason.PARK_AT_ENTRANCE);
                            TrafficUtil.setFailLockPoint(curTrafficInfo, lockedPoint.getRobotId());
                            return false;
                        }
                        //小等待点已经有车，或者有车正去小等待点
                        AbstractAmr otherAmr = getAmrOnTheTargetAreaLoad(trafficAmr, enterPoint, targetArea, true);
                        // With isInner true, a robot in its first route segment blocks only if its
                        // next point is area-locked (see getAmrOnTheTargetAreaLoad).
                        if (otherAmr != null) {
                            curTrafficInfo.getDeadLockConflictPoint().setValues(vertex.getCreateCode(), otherAmr.getId(), LockPointFailReason.PARK_AT_ENTRANCE);
                            TrafficUtil.setFailLockPoint(curTrafficInfo, otherAmr.getId());
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when no check applies or none found a conflict; also the result when checkPoints
        // is empty.
        return true;
    }

    /**
     * 车辆checkPoint上的点位到enter Point的距离
     *
     * @param trafficAmr  车辆信息
     * @param vertex      checkPoint点位
     * @param enterVertex 进入点
     * @return 车辆checkPoint上的点位到enter Point的距离
     */
    private double getVertex2TargetDistance(TrafficAmr trafficAmr, Vertex vertex, Vertex enterVertex) {
        // Takes the first occurrence of each code in the complete task path and asks the route for
        // the length between those two positions; a vertex missing from the path gives index -1,
        // which is passed on as is.
        Route completeTask = trafficAmr.getAbstractAmr().getCompleteTask();
        //取两点在完整路径中的位置，计算两点之间的路径长度
        List<String> allRoute = completeTask.getAllVertexes().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
        int fromIndex = allRoute.indexOf(vertex.getCreateCode());
        int toIndex = allRoute.indexOf(enterVertex.getCreateCode());
        //长度
        return completeTask.calculateLength(fromIndex, toIndex);
    }

    /**
     * 指定小等待点，是否已经被其它车锁定了
     *
     * @param robotId       排除的车辆，即车辆自己
     * @param mapId         地图ID
     * @param targetAreaSet 小等待点列表
     * @return 其它车在小等待点上的锁定点，没有则为null
     */
    private LockedPoint getTargetAreaLockedPoint(String robotId, Long mapId, HashSet<String> targetAreaSet) {
        // Candidates are area-locked points on the same map held by any robot other than robotId.
        List<LockedPoint> mapLockedPoint = curTrafficInfo.getAreaLockedPoints().values().stream().filter(lockedPoint ->
                lockedPoint.getVertex().getVertexPo().getMapId().equals(mapId) && !lockedPoint.getRobotId().equals(robotId)).collect(Collectors.toList());
        // The set is walked in hash order, so when several waiting points are locked, which one is
        // returned is not fixed.
        for (String point : targetAreaSet) {
            for (LockedPoint lockedPoint : mapLockedPoint) {
                if (lockedPoint.getVertex().getCreateCode().equals(point)) {
                    log.info("amr[{}] target area is occupied by amr:{},other locked point :{}", robotId, lockedPoint.getRobotId(), point);
                    return lockedPoint;
                }
            }
        }
        // Null when no waiting point is locked by another robot, including when the set is empty.
        return null;
    }

    /**
     * 指定小等待点，是否已经有车了
     *
     * @param trafficAmr         指定车信息
     * @param enterPoint         进入的点
     * @param smallEnterPointList 小等待点列表
     * @param isInner            是否在通道中
     * @return null或者位于小等待点的车
     */
    private AbstractAmr getAmrOnTheTargetAreaLoad(TrafficAmr trafficAmr, String enterPoint, HashSet<String> smallEnterPointList, boolean isInner) {
        // Only robots listed under this robot's area are scanned; null entries, this robot and
        // robots with no map are skipped.
        List<AbstractAmr> amrList = fleetManager.getAmrList(trafficAmr.getAreaId());
        for (AbstractAmr otherAmr : amrList) {
            //排除自己
            if (otherAmr != null && !otherAmr.getId().equals(trafficAmr.getRobotId()) && otherAmr.getMapId() != null) {
                //只考虑同一地图上的车辆
                if (otherAmr.getMapId().equals(trafficAmr.getMapId())) {
                    //有路径的车辆按目标点判断
                    if (otherAmr.getRoute() != null) {
                        // Used to tell whether the other robot has already passed the entry,
                        // meaning the entry is on its route but no longer ahead.
                        List<String> otherUnPathList = getUnFinishRouteOfAmr(otherAmr);
                        //其它车辆的目标点
                        String otherAmrTarget = otherAmr.getRoute().getActualTarget().getCreateCode();
                        //计算出的enter点
                        String otherEnterPoint = passageWayManager.stationEnterPoint(trafficAmr.getMapId(), otherAmrTarget);
                        // The other robot matters only if its target is one of these waiting
                        // points and resolves to the same entry point.
                        if (enterPoint.equals(otherEnterPoint) && smallEnterPointList.contains(otherAmrTarget)) {
                            List<String> otherPathList = otherAmr.getRoute().getAllVertexes().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
                            //路径中有入口点，并且已经走过入口点
                            if (otherPathList.contains(enterPoint) && !otherUnPathList.contains(enterPoint)) {
                                // From outside the passage, any such robot blocks.
                                if (!isInner) {
                                    log.info("amr[{}] is out of passageWay can not enter because other amr:{} is in the area", trafficAmr.getRobotId(), otherAmr.getId());
                                    return otherAmr;
                                } else {
                                    //对方在路径第一段时，只有其下一个点已被锁定才拦截
                                    if (otherAmr.getRoute().getIndex() == 0) {
                                        // The first unfinished vertex is the other robot's next
                                        // point; it blocks only if that vertex's id is a key of
                                        // the area-locked points.
                                        Vertex firstPoint = graph.getTopologyMap(trafficAmr.getMapId()).getVertex(otherUnPathList.get(0));
                                        if (curTrafficInfo.getAreaLockedPoints().containsKey(firstPoint.getId())) {
                                            log.info("amr[{}] is in passageWay can not go to target because other amr:{} is going to there", trafficAmr.getRobotId(), otherAmr.getId());
                                            return otherAmr;
                                        }
                                    } else {
                                        // Past its first route segment, the other robot blocks
                                        // with no further test.
                                        return otherAmr;
                                    }
                                }
                            }
                        }
                    } else {
                        //没有路径的车按当前位置判断
                        String otherAmrTarget = otherAmr.getCoordinate().getLocation();
                        //计算出的enter点
                        String otherEnterPoint = passageWayManager.stationEnterPoint(trafficAmr.getMapId(), otherAmrTarget);
                        // A robot with no route is judged by its current location and blocks
                        // whenever it sits on a waiting point of the same entry, whatever isInner
                        // is.
                        if (enterPoint.equals(otherEnterPoint) && smallEnterPointList.contains(otherAmrTarget)) {
                            log.info("amr[{}] can not go to target area because other amr:{} is working here now", trafficAmr.getRobotId(), otherAmr.getId());
                            return otherAmr;
                        }
                    }
                }
            }
        }
        // Null when no robot in the area matches.
        return null;
    }
}
