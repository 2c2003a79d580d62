/*
 * Takes a snapshot of an AbstractAmr for traffic control. The constructor copies its id, size,
 * position, obstacle settings, map and area, and, when it has a route, the route index, actual
 * start and end, and the path. There are no setters; the AtomicInteger index and the two path
 * lists are the only parts callers can still change after construction.
 */
package com.raltafen.rcs.core.traffic.model;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 交通管制Amr
 */
public class TrafficAmr {
    private String robotId;
    private double avoidRadius;
    private Scale scale;  //机器人block
    private AtomicInteger currentIndex; //当前点在路径上的index
    private String currentPoint; //当前点的vertex code
    private List<Vertex> allPath; //实际运行的路径
    private List<Vertex> unRunPath; //剩余的未行驶的路径
    private Route route;
    private Coordinate coordinate;
    private boolean isObstacle;
    private int obstacleLockPoints; //可调节数字，表示障碍物按实际顺延多少点判断lock,实际按几个点为准
    private Vertex actualStartVertex; //路径运行时实际运行起点
    private Vertex actualEndVertex; //路径运行时实际运行终点
    private Long mapId;
    private Long areaId;
    private AbstractAmr abstractAmr;

    public TrafficAmr(AbstractAmr abstractAmr) {
        this.abstractAmr =abstractAmr;
        this.robotId = abstractAmr.getId();
        Scale s = abstractAmr.getScale();
        // Copies the scale into a new object, so later size changes on the robot do not reach this
        // snapshot; the avoid radius is then computed from the copy.
        this.scale = new Scale(s.getFront(), s.getBack(), s.getLeft(), s.getRight());
        this.avoidRadius = this.scale.getRadius();
        // The route is shared, not copied, while the paths below are new lists.
        this.route = abstractAmr.getRoute();
        if (null != this.route) {
            this.currentIndex = new AtomicInteger(this.route.getIndex());
            this.actualStartVertex=this.route.getActualStart();
            this.actualEndVertex=this.route.getActualTarget();
            this.allPath = new ArrayList<>(this.route.getAllVertexes());
            // The remaining path runs from the route index to the end. With five vertices and
            // index 2 it holds the last three; an index equal to the size gives an empty list, and
            // a larger or negative one throws IndexOutOfBoundsException.
            this.unRunPath = new ArrayList<>(this.allPath.subList(this.currentIndex.get(), this.allPath.size()));
        } else {
            // Without a route the index starts at 0 and the paths and actual start and end
            // vertices stay null, so getActualEndCode would throw NullPointerException.
            this.currentIndex = new AtomicInteger(0);
        }
        this.currentPoint = abstractAmr.getCoordinate().getLocation();
        Coordinate c=abstractAmr.getCoordinate();
        this.coordinate=new Coordinate(c.getX(),c.getY(),c.getTheta(),c.getLocation());
        this.isObstacle = abstractAmr.isObstacleAvoidance();
        this.obstacleLockPoints=abstractAmr.getAvoidObstacleLockPointSize();
        this.mapId=abstractAmr.getMapId();
        this.areaId=abstractAmr.getAreaId();
    }



    public String getRobotId() {
        return robotId;
    }


    public double getAvoidRadius() {
        return avoidRadius;
    }


    public Scale getScale() {
        return scale;
    }

    public AtomicInteger getCurrentIndex() {
        // Returns the shared counter itself; advancing it does not recompute unRunPath.
        return currentIndex;
    }

    public String getCurrentPoint() {
        return currentPoint;
    }

    public List<Vertex> getAllPath() {
        return allPath;
    }

    public List<Vertex> getUnRunPath() {
        return unRunPath;
    }

    public Route getRoute() {
        return route;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public boolean isObstacle() {
        return isObstacle;
    }

    public int getObstacleLockPoints() {
        return obstacleLockPoints;
    }


    public Vertex getActualStartVertex() {
        return actualStartVertex;
    }



    public String getActualEndCode() {
        return this.actualEndVertex.getVertexPo().getCode();
    }

    public Vertex getActualEndVertex() {
        return actualEndVertex;
    }

    public Long getMapId() {
        return mapId;
    }

    public Long getAreaId() {
        return areaId;
    }

    public AbstractAmr getAbstractAmr() {
        return abstractAmr;
    }
}
