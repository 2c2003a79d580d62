/*
 * Carries one robot's traffic-control inputs as a mutable bean. The constructor fills identity,
 * size, index, map, area and obstacle settings, and the route, paths, coordinate and points are
 * supplied afterwards through setters. setRoute is the only place the actual start and end
 * vertices are filled, and the two code getters read through them. The obstacle look-ahead count
 * is stored as an int but is read and written as a double.
 */
package com.raltafen.rcs.core.traffic.model;

import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;

import java.util.List;

/**
 * 交通管制Amr
 */
public class AmrParams {
    private String robotId;
    private double avoidRadius;
    private Scale scale;  //机器人block
    /**
     * Kept independently of unRunPath and allPath; nothing here recomputes one from the other.
     */
    private int currentIndex; //当前点在路径上的index
    private String currentPoint; //当前点的vertex code
    private String targetPoint; //目标点 下一个要经过的vertex code
    private List<Vertex> allPath; //实际运行的路径
    private List<Vertex> unRunPath; //剩余的未行驶的路径
    private Route route;
    private Coordinate coordinate;
    private boolean isObstacle;
    /**
     * Read and written only through getObstacleDis and setObstacleDis, which present it as a
     * double.
     */
    private int obstacleLockPoints; //可调节数字，表示障碍物按实际顺延多少点判断lock,实际按几个点为准
    /**
     * Filled only by setRoute and has no setter of its own, so it stays null until a route is
     * given.
     */
    private Vertex actualStartVertex; //路径运行时实际运行起点
    private Vertex actualEndVertex; //路径运行时实际运行终点
    private Long mapId;
    private Long areaId;

    /**
     * Leaves route, path, coordinate, current and target point, and actual start and end unset.
     * Call setRoute before getActualStartCode or getActualEndCode, or they throw
     * NullPointerException.
     */
    public AmrParams(String robotId, double avoidRadius, Scale scale, int currentIndex, Long mapId, Long areaId, boolean isObstacle, int obstacleLockPoints) {
        this.robotId = robotId;
        this.avoidRadius = avoidRadius;
        this.scale = scale;
        this.currentIndex = currentIndex;
        this.mapId = mapId;
        this.areaId = areaId;
        this.isObstacle = isObstacle;
        this.obstacleLockPoints = obstacleLockPoints;
    }



    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public double getAvoidRadius() {
        return avoidRadius;
    }

    public void setAvoidRadius(double avoidRadius) {
        this.avoidRadius = avoidRadius;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public String getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(String currentPoint) {
        this.currentPoint = currentPoint;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(String targetPoint) {
        this.targetPoint = targetPoint;
    }

    public List<Vertex> getAllPath() {
        return allPath;
    }

    public void setAllPath(List<Vertex> allPath) {
        this.allPath = allPath;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
        // Stores the vertices the route returns at this moment, so if the route later reports a
        // different actual start or target, these fields keep the old ones until setRoute runs
        // again. A null route throws NullPointerException here, after the route field has already
        // been replaced.
        this.actualStartVertex = route.getActualStart();
        this.actualEndVertex = route.getActualTarget();
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public boolean isObstacle() {
        return isObstacle;
    }

    public void setObstacle(boolean obstacle) {
        isObstacle = obstacle;
    }

    public double getObstacleDis() {
        // Widens the int count, so a stored 3 comes back as 3.0.
        return obstacleLockPoints;
    }

    public void setObstacleDis(double obstacleDis) {
        // The cast truncates toward zero, so 2.9 is stored as 2 and -1.5 as -1.
        this.obstacleLockPoints = (int) obstacleDis;
    }

    public List<Vertex> getUnRunPath() {
        return unRunPath;
    }

    public void setUnRunPath(List<Vertex> unRunPath) {
        this.unRunPath = unRunPath;
    }

    public String getActualStartCode() {
        // Returns the code of the start vertex captured by the last setRoute call, not the code
        // held in currentPoint.
        return this.actualStartVertex.getVertexPo().getCode();
    }

    public String getActualEndCode() {
        // Same capture rule as the start code, applied to the actual target vertex.
        return this.actualEndVertex.getVertexPo().getCode();
    }

    @Override
    public String toString() {
        // Prints null for the actual start and end until setRoute has run.
        return "AmrParams{" +
                "areaId=" + areaId +
                ", mapId=" + mapId +
                ", avoidRadius=" + avoidRadius +
                ", currentIndex=" + currentIndex +
                ", currentPoint=" + currentPoint +
                ", actualStartVertex=" + (actualStartVertex == null ? null : getActualStartCode()) +
                ", actualEndVertex=" + (actualEndVertex == null ? null : getActualEndCode()) +
                ", isObstacle=" + isObstacle +
                ", obstacleDis=" + obstacleLockPoints +
                ", targetPoint='" + targetPoint +
                '}';
    }
}
