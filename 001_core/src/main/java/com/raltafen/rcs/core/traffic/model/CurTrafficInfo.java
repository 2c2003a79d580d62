/*
 * Collects one robot's traffic-control state for a rule pass: the robot snapshot, the points it
 * holds, its failed and area-wide lock maps, route conflicts, the points being checked, and a flag
 * that lets one rule stop later rules. lockedPoints and deadLockConflictPoint are created with the
 * object, while every map and checkPoints stay null until their setters run. sortedLockedPoints
 * reorders the held points in place to follow the robot's route.
 */
package com.raltafen.rcs.core.traffic.model;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.graph.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CurTrafficInfo {
    //当前机器人的信息
    private TrafficAmr trafficAmr;
    //当前机器人锁点情况
    private List<LockedPoint> lockedPoints =new ArrayList<>();
    //当前锁点失败，但是成功排除在外的信息。 用于下次判断是哪个点造成的失败，从该点附近偏移区域优先找用来锁的点。
    private DeadLockConflictPoint deadLockConflictPoint = new DeadLockConflictPoint();
    //当前失败的锁点
    private ConcurrentHashMap<String, FailLockPoint> failLockPoints;
    //以area为单位的点锁定
    private ConcurrentHashMap<Long, LockedPoint> areaLockedPoints;
    //以area为单位的边锁定
    private ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges;
    //以forklift为单位的路线交叉情况
    private HashMap<String, List<HashSet<String>>> amrConflictRoute;
    //当前行驶时候线程循环遍历到的交通点
    private List<Vertex> checkPoints;
    // 该变量表示是否走下一条流程，默认是true，如果其他规则发生变化了，则需要置为false,中断后面规则执行
    private boolean doNextRule = true;


    // 按路线上的顺序重排已锁点
    public void sortedLockedPoints() {
        List<LockedPoint> points = new ArrayList<>();
        // Leaves the list untouched when there is nothing to sort or no route to sort by.
        if (lockedPoints.isEmpty() || null == trafficAmr || null == trafficAmr.getRoute()) {
            return;
        }
        // Vertex codes in route order; a code that appears twice on the route is kept twice.
        List<String> allRoad = trafficAmr.getRoute().getAllVertexes().stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toList());
        // The outer loop over the route fixes the order. Each matching point is added once per
        // occurrence of its code, so route A,B,C,B with locks [C,B] yields [B,C,B], and a lock
        // whose code is not on the route is dropped. Every locked point needs a non-null vertex
        // code, because equals is called on it.
        for (String s : allRoad) {
            for (LockedPoint lockedPoint : lockedPoints) {
                if (lockedPoint.getVertexCode().equals(s)) {
                    points.add(lockedPoint);
                }
            }
        }
        // Clears and refills the same list rather than replacing it, so anyone holding the list
        // from getLockedPoints sees the new order.
        lockedPoints.clear();
        lockedPoints.addAll(points);

    }

    public TrafficAmr getTrafficAmr() {
        return trafficAmr;
    }

    public void setTrafficAmr(TrafficAmr trafficAmr) {
        this.trafficAmr = trafficAmr;
    }

    public List<LockedPoint> getLockedPoints() {
        return lockedPoints;
    }

    public void setLockedPoints(List<LockedPoint> lockedPoints) {
        this.lockedPoints = lockedPoints;
    }

    public DeadLockConflictPoint getDeadLockConflictPoint() {
        return deadLockConflictPoint;
    }

    public ConcurrentHashMap<Long, LockedPoint> getAreaLockedPoints() {
        return areaLockedPoints;
    }

    public void setAreaLockedPoints(ConcurrentHashMap<Long, LockedPoint> areaLockedPoints) {
        this.areaLockedPoints = areaLockedPoints;
    }

    public ConcurrentHashMap<String, FailLockPoint> getFailLockPoints() {
        return failLockPoints;
    }

    public void setFailLockPoints(ConcurrentHashMap<String, FailLockPoint> failLockPoints) {
        this.failLockPoints = failLockPoints;
    }

    public HashMap<String, List<HashSet<String>>> getAmrConflictRoute() {
        return amrConflictRoute;
    }

    public void setAmrConflictRoute(HashMap<String, List<HashSet<String>>> amrConflictRoute) {
        this.amrConflictRoute = amrConflictRoute;
    }

    public List<Vertex> getCheckPoints() {
        return checkPoints;
    }

    public void setCheckPoints(List<Vertex> checkPoints) {
        this.checkPoints = checkPoints;
    }

    public boolean isDoNextRule() {
        return doNextRule;
    }

    public ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> getAreaLockedEdges() {
        return areaLockedEdges;
    }

    public void setAreaLockedEdges(ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges) {
        this.areaLockedEdges = areaLockedEdges;
    }

    public void setDoNextRule(boolean doNextRule) {
        this.doNextRule = doNextRule;
    }
}
