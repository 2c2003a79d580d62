/*
 * Releases the points and edges an AMR has locked in the shared traffic state held by
 * CurTrafficInfo once it no longer needs them. releasePassedRoad is the main path: it keeps the
 * locks on the unbroken run of unfinished route vertices and releases every other point the AMR
 * holds, switching to releaseOtherLockedPoints when an idle AMR has no route or its task id
 * changes. Before a point leaves the map, its edges are dropped and any third-party traffic and
 * external equipment locks are released; a failed third-party or equipment release leaves the
 * point locked. releaseOtherLockedPoints first occupies a fake vertex at the AMR's position so the
 * AMR keeps its own spot while everything else is freed.
 */
package com.raltafen.rcs.core.traffic.rule;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;
import com.raltafen.rcs.core.traffic.third.IThirdTraffic;
import com.raltafen.rcs.core.utils.FakeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * passRule always passes and doRule does nothing, so the work of this rule lies in the protected
 * release methods.
 */
public class ReleaseRule extends AbstractTrafficRule {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * In this class it gets one line for each released point and for the coordinates of each
     * released edge.
     */
    private Logger videoLog = LoggerFactory.getLogger("videoLog");

    /**
     * Last task id other than "0" seen for each robot id; a different id on a later call triggers
     * releaseOtherLockedPoints before the new id is stored.
     */
    private HashMap<String, String> recordTaskId = new HashMap<>();

    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        return true;
    }

    @Override
    public void doRule() {

    }

    /**
     * Releases every point this AMR holds except the leading locked run of its unfinished path;
     * the point it stands on is kept but reshaped.
     */
    protected void releasePassedRoad(CurTrafficInfo curTrafficInfo){

        AbstractAmr abstractAmr = curTrafficInfo.getTrafficAmr().getAbstractAmr();
        log.info("amr[{}] enter releaseLockedPointsOfRadius...", abstractAmr.getId());
        Route route = abstractAmr.getRoute();
        String robotId = abstractAmr.getId();
        String robotName = abstractAmr.getName();
        ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
        // Without a route only an idle AMR is cleaned up, by releaseOtherLockedPoints; a busy AMR
        // without a route keeps its locks untouched.
        if (null == route) {
            if (abstractAmr.isIdle()) {
                log.info("amr[{}],route is null, or un lock any point", abstractAmr.getId());
                releaseOtherLockedPoints(curTrafficInfo);
            }
            return;
        }

        RunningTask runningTask = abstractAmr.getRunningTask();
        // Task id "0" is never recorded, so it neither triggers nor resets the task-change
        // release.
        if (!"0".equals(runningTask.getId())) {
            if (recordTaskId.containsKey(robotId) && !recordTaskId.get(robotId).equals(runningTask.getId())) {
                releaseOtherLockedPoints(curTrafficInfo);
            }
            recordTaskId.put(robotId, runningTask.getId());
        }
        int index = route.getIndex();
        log.info("amr[{}] current index:{}", robotId, index);
        Vertex amrCurrentPoint = route.getAllVertexes().get(index);
        // Ids of unfinished vertices in route order; the locked points on them are collected
        // unordered from the map.
        List<Long> unRunPath = route.getUnfinishedVertexes().stream().map(unRunVertex -> unRunVertex.getVertexPo().getId()).collect(Collectors.toList());
        List<LockedPoint> amrLockedPointsOnUnRunRoad = areaLockedPoints.values().stream().filter(lockedPoint1 -> lockedPoint1.getRobotId().equals(robotId)
                && unRunPath.contains(lockedPoint1.getVertex().getVertexPo().getId()))
                .collect(Collectors.toList());
        List<Long> unRunLockedIds = new ArrayList<>();

        // 当前车辆在未走完段锁定了哪些点
        if (amrLockedPointsOnUnRunRoad.size()>0){
            // Reorders the locked ids to follow the path, because the map's value order is
            // arbitrary.
            List<Long> sortedIds = new ArrayList<>();
            for (Long id : unRunPath) {
                for (LockedPoint lockedPoint : amrLockedPointsOnUnRunRoad) {
                    if(lockedPoint.getVertex().getId().equals(id)){
                        sortedIds.add(id);
                    }
                }
            }
            // Keeps only the locked ids that continue without a gap from the first locked one.
            // Example: unRunPath [10,11,12,13] with locks on 10, 11 and 13 gives sortedIds
            // [10,11,13]; positions 0 and 1 match, position 2 holds 12 not 13, so unRunLockedIds
            // is [10,11] and 13 will be released.
            int unRunPathStartIndex = unRunPath.indexOf(sortedIds.get(0));
            for (int i = 0; i < sortedIds.size(); i++,unRunPathStartIndex++) {
                if(unRunPath.get(unRunPathStartIndex).equals(sortedIds.get(i))){
                    unRunLockedIds.add(sortedIds.get(i));
                }
            }
        }
        // Everything else this robot holds, including points already passed, is a release
        // candidate.
        List<LockedPoint> excludePathPoints = areaLockedPoints.values().stream().filter(lockedPoint1 ->
                lockedPoint1.getRobotId().equals(robotId) && !unRunLockedIds.contains(lockedPoint1.getVertex().getVertexPo().getId()))
                .collect(Collectors.toList());
        if (excludePathPoints.size()==0){
            log.info("amr [{}] exclude path points size is 0",robotId);
            return;
        }
        for (LockedPoint lockedPoint : excludePathPoints) {
            Vertex vertex = lockedPoint.getVertex();
            if (vertex == null) {
                continue;
            }
            // Edges touching the vertex are dropped first, so they are freed even when a later
            // step keeps the point locked.
            VertexPo vertexPo = vertex.getVertexPo();
            // 其他边
            releaseEdgeCoordinate(curTrafficInfo,vertex);
            // The third-party lock of the AMR's current point is not released; for other points a
            // failed third-party release skips the point, leaving it locked.
            if (!amrCurrentPoint.getCreateCode().equals(vertex.getCreateCode())){
                if (!releaseThirdTraffic(robotName,vertexPo.getMapId(),vertex.getCreateCode())){
                    continue;
                }
            }
            // When equipment release fails the point stays in the map.
            if (releaseExternalEquipment(Long.parseLong(robotId), vertex)) {
                // The current point, unless its code starts with "DOCK_FAKE", stays locked but its
                // shape is rebuilt at the vertex position with the AMR's present heading as both
                // angles.
                if (amrCurrentPoint.getCreateCode().equals(vertex.getCreateCode()) && !vertex.getVertexPo().getCode().startsWith("DOCK_FAKE")){
                    lockedPoint.setLockPointShape(vertexPo.getX(),vertexPo.getY(),abstractAmr.getCoordinate().getTheta(),abstractAmr.getCoordinate().getTheta(), abstractAmr.getScale());
                    continue;
                }
                specialVertexService.releaseSpecialVertex(abstractAmr, vertex.getVertexPo().getCode());
                log.info("amr[{}] release point out of unRunPath:{}", robotId, vertex.getVertexPo().getCode());
                videoLog.info("amr[{}] has release point :{}", robotId, vertex.getVertexPo().getCode());
                areaLockedPoints.remove(vertex.getVertexPo().getId());
            }
        }
    }

    /**
     * 释放除当前站点外自己申请的其他点 适用于定位释放不干净的场合
     *
     * @param curTrafficInfo
     */
    protected void releaseOtherLockedPoints(CurTrafficInfo curTrafficInfo) {
        // Releases every point this robot holds except a freshly occupied fake vertex at its
        // position; used when earlier releases left points behind.
        AbstractAmr abstractAmr = curTrafficInfo.getTrafficAmr().getAbstractAmr();
        if (!StringUtils.isNotEmpty(abstractAmr.getId())) {
            return;
        }
        log.info("amr[{}] releaseOtherLockedPoints,coordinate:{},radius is :{}", abstractAmr.getId(),
                abstractAmr.getCoordinate(), abstractAmr.getScale().getRadius());
        String robotId = abstractAmr.getId();
        String robotName = abstractAmr.getName();
        Long mapId =  abstractAmr.getMapId();
        // If the AMR cannot be placed on the graph it is treated as off the map and all its points
        // and edges are dropped.
        Vertex newCurrentVertex = algGraph.getInitLocation(abstractAmr);
        if (null == newCurrentVertex) {
            releaseAllLockedPointsOfAmr(curTrafficInfo);
            log.warn("amr [{}] out of map. release all locked points", robotId);
            return;
        }
        // A random UUID suffix gives each call a distinct fake vertex code, so the new occupation
        // never collides with an older one.
        String occupyInitVertexCode = "INITIAL_OCCUPY_FAKE" + UUID.randomUUID();
        Vertex initFakeVertex = FakeUtils.createFakeVertex(occupyInitVertexCode, abstractAmr.getCoordinate(), newCurrentVertex.getVertexPo(),mapId);
        occupyStation(curTrafficInfo, initFakeVertex);
        ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
        // If even the fake vertex could not be locked, only the robot's failed-lock entry is
        // cleared.
        if (areaLockedPoints.isEmpty()) {
            removeFailLockPoint(curTrafficInfo);
            return;
        }
        // The fake vertex just occupied is excluded, so the AMR keeps at least that spot.
        List<Vertex> occupiedPoints = areaLockedPoints.values().stream()
                .filter(lockedPoint -> lockedPoint.getRobotId().equals(robotId) && !lockedPoint.getVertex().getId().equals(initFakeVertex.getId()))
                .map(LockedPoint::getVertex)
                .collect(Collectors.toList());

        for (Vertex point : occupiedPoints) {
            String pointCode = point.getVertexPo().getCode();
            // Any failing equipment or third-party release stops the loop; points after it stay
            // locked, but the failed-lock entry is still cleared below.
            if (!releaseExternalEquipment(Long.parseLong(robotId), point)) {
                log.info("amr [{}] release external equipment fail , point code:{}", robotId, pointCode);
                break;
            }

            // Points whose create code contains the fake vertex's code skip the third-party
            // release.
            if (!point.getCreateCode().contains(initFakeVertex.getCreateCode())){
                if (!releaseThirdTraffic(robotName,mapId,point.getCreateCode())){
                    log.info("amr [{}] release third traffic fail , point code:{}", robotId, point.getCreateCode());
                    break;
                }
            }
            specialVertexService.releaseSpecialVertex(abstractAmr, pointCode);
            releaseEdgeCoordinate(curTrafficInfo,point);
            areaLockedPoints.remove(point.getVertexPo().getId());
            videoLog.info("amr[{}] has release point :{}", robotId, pointCode);
            log.info("amr[{}] has release point :{}", robotId, pointCode);
        }
        removeFailLockPoint(curTrafficInfo);
    }

    /**
     * Drops all edges and points of this robot from the shared maps without calling the
     * third-party, equipment or special-vertex releases.
     */
    protected void releaseAllLockedPointsOfAmr(CurTrafficInfo curTrafficInfo) {
        AbstractAmr abstractAmr = curTrafficInfo.getTrafficAmr().getAbstractAmr();
        String robotId = abstractAmr.getId();
        ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges = curTrafficInfo.getAreaLockedEdges();
        if (areaLockedEdges.size()>0){
            // forEachKey with a parallelism threshold of 1 lets ConcurrentHashMap process the map
            // ids in parallel; each key is a map id passed to releaseEdgeOfAmr.
            areaLockedEdges.forEachKey(1L,map->releaseEdgeOfAmr(robotId, map,areaLockedEdges));
        }
        ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
        // removeIf on the entry set removes matching points straight from the shared map.
        if (areaLockedPoints.size() == 0) {
            return;
        }
        // 释放所有自己锁的点
        areaLockedPoints.entrySet().removeIf(longLockedPointEntry -> {
            LockedPoint lockedPoint = longLockedPointEntry.getValue();
            boolean isRobotLockedPoint = lockedPoint.getRobotId().equals(robotId);
            if (isRobotLockedPoint) {
                videoLog.info("amr[{}] has release point :{}", robotId, lockedPoint.getVertexCode());
                log.info("amr[{}] has release point :{}", robotId, lockedPoint.getVertexCode());
                return true;
            }
            return false;
        });
    }

    /**
     * Clears this robot's entry in the failed-lock record, if any.
     */
    private void removeFailLockPoint(CurTrafficInfo curTrafficInfo){
        String robotId = curTrafficInfo.getTrafficAmr().getRobotId();
        if (curTrafficInfo.getFailLockPoints().containsKey(robotId)){
            curTrafficInfo.getFailLockPoints().remove(robotId);
            log.info("amr[{}] remove fail lock point", robotId);
        }
    }

    /**
     * 释放外部设备
     * @param amrId 将要释放的 车id
     * @param releaseVertex 即将释放的点
     * @return
     */
    private boolean releaseExternalEquipment(Long amrId, Vertex releaseVertex) {
        // Returns true when nothing needs releasing or the equipment manager confirms the release;
        // a refusal or any exception returns false and keeps the point locked.
        try {
            AbstractAmr abstractAmr = fleetManager.getAmr(Long.toString(amrId));
            Vertex currentVertex = algGraph.getInitLocation(abstractAmr);
            EquipmentPo equipmentPo = equipmentContainer.getEquipmentByVertexId(releaseVertex.getId());
            // A vertex without equipment, or the vertex the AMR currently stands on, counts as
            // released without contacting the equipment manager.
            if (equipmentPo == null || currentVertex.getCreateCode().equals(releaseVertex.getCreateCode())){ return true;}
            if (equipmentTrafficManager.releaseEquipment(amrId, equipmentPo)) {
                return true;
            } else {
                log.info("amr[{}] release equipment fail", amrId.toString());
            }
        }catch (Exception e){
            log.info("amr[{}] release equipment exception:{}", amrId.toString(), e.toString());
            return false;
        }
        return false;
    }

    /**
     *
     * @param curTrafficInfo
     * @param vertex 待释放的点
     */
    private void releaseEdgeCoordinate(CurTrafficInfo curTrafficInfo,Vertex vertex){
        // Drops edge locks of this robot linked to the given vertex: with a route, only edges
        // whose start or end code equals the vertex code; without one, all of the robot's edges on
        // that vertex's map.
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        String robotId = trafficAmr.getRobotId();
        AbstractAmr abstractAmr = trafficAmr.getAbstractAmr();
        String code= vertex.getVertexPo().getCode();
        log.info("amr [{}] release edge ,when release vertex code:{}",robotId,code);
        Long mapId = vertex.getVertexPo().getMapId();
        ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges = curTrafficInfo.getAreaLockedEdges();
        if (areaLockedEdges.containsKey(mapId)){
            Route route = abstractAmr.getRoute();
            if (null!= route){
                release2WayEdge(areaLockedEdges,mapId,robotId,code);
            }else {
                releaseEdgeOfAmr(robotId,mapId,areaLockedEdges);
            }
        }
    }

    /**
     * Edge keys are (robotId, (fromCode, toCode)); the removed list of locked coordinates is only
     * logged.
     */
    private void releaseEdge(ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges, Long mapId, String robotId,Pair<String, Pair<String, String>> ep){
        List<LockedPoint> removeEdge = areaLockedEdges.get(mapId).remove(ep);
        if (null != removeEdge){
            List<String> coordinatesString = removeEdge
                    .stream()
                    .map(LockedPoint::getCoordinate).map(Coordinate::toCoordinateString)
                    .collect(Collectors.toList());
            videoLog.info("amr [{}] release coordinates: {}",robotId,coordinatesString);
            log.info("amr [{}] release edge:{}",robotId,ep.getValue());
        }
    }



    /**
     * Removing keys while iterating is allowed because ConcurrentHashMap key-set iterators are
     * weakly consistent and do not throw ConcurrentModificationException.
     */
    private void release2WayEdge(ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges,Long mapId,String robotId,String source){
        // 去除所有包含vertexCode的维度
        if (areaLockedEdges.containsKey(mapId)){
            for (Pair<String, Pair<String, String>> pair : areaLockedEdges.get(mapId).keySet()) {
                // Only edges locked by this robot are touched, and either end matching the vertex
                // code releases the edge, so both directions are freed.
                if (pair.getKey().equals(robotId)){
                    if (pair.getValue().getKey().equals(source)||pair.getValue().getValue().equals(source)){
                        releaseEdge(areaLockedEdges,mapId,robotId,pair);
                    }
                }
            }
        }
    }

    private void releaseEdgeOfAmr(String robotId,Long mapId,ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges){
        // Keys are copied into a list first, then each is removed through releaseEdge.
        List<Pair<String, Pair<String, String>>> lockEdgeKeys = areaLockedEdges.get(mapId).keySet().stream().filter(stringPairPair -> stringPairPair.getKey().equals(robotId)).collect(Collectors.toList());
        for (Pair<String, Pair<String, String>> pair : lockEdgeKeys) {
            releaseEdge(areaLockedEdges,mapId,robotId,pair);
        }
    }

    /**
     * Synchronized on this rule instance, so two occupations through the same instance cannot both
     * find a point free and both lock it.
     */
    private synchronized void occupyStation(CurTrafficInfo curTrafficInfo, Vertex vertex) {
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        AbstractAmr abstractAmr = trafficAmr.getAbstractAmr();
        // A vertex with an empty create code is never occupied.
        if (StringUtils.isEmpty(vertex.getCreateCode()) ){
            return;
        }
        if ( null == abstractAmr){return;}
        String robotName = abstractAmr.getName();
        Long mapId = abstractAmr.getMapId();
        String robotId = abstractAmr.getId();
        ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
        // A point held by another robot is left alone and the occupation fails with only an error
        // log.
        if (areaLockedPoints.containsKey(vertex.getVertexPo().getId()) && !areaLockedPoints.get(vertex.getVertexPo().getId()).getRobotId().equals(robotId)) {
            log.error("amr[{}] occupy point:{} fail!", robotId,vertex.getCreateCode());
            return;
        }
        // A point this robot already holds is left unchanged; a new lock uses the vertex's own
        // position and heading, not the AMR's.
        if (!areaLockedPoints.containsKey(vertex.getVertexPo().getId())) {
            LockedPoint lockedPoint = new LockedPoint(mapId,vertex, robotId);
            lockedPoint.setLockPointShape(vertex.getVertexPo().getX(),vertex.getVertexPo().getY(),vertex.getVertexPo().getTheta(),vertex.getVertexPo().getTheta(), abstractAmr.getScale());
            // The point enters the shared map only if the third-party traffic system grants it.
            if (applyThirdTraffic(robotName, mapId, vertex.getCreateCode())) {
                areaLockedPoints.put(vertex.getVertexPo().getId(), lockedPoint);
                log.info("amr[{}] occupy station point:{}", robotId, vertex.getCreateCode());
            }
        }
        log.info("amr[{}] occupy station point:{} end ", robotId, vertex.getCreateCode());
    }

    /**
     * With no third-party interface for this robot, map and vertex the release counts as
     * successful.
     */
    private boolean releaseThirdTraffic(String robotName,Long mapId ,String vertexCode){
        IThirdTraffic iThirdTraffic = getThirdTrafficInterface(robotName, mapId, vertexCode);
        if (null != iThirdTraffic){
            return iThirdTraffic.release(mapId,vertexCode, robotName );
        }
        return true;
    }
}
