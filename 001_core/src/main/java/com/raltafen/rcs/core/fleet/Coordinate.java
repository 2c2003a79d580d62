/*
 * Represents a pose with x, y and heading theta in radians, plus the vertex name, task signature
 * and task index an AMR reports with it. It can be built from a VertexPo, which copies the vertex
 * code into location. It measures straight-line distance to vertices and picks the nearest of a
 * list. It formats itself as comma-separated text for map switching or as parenthesised text for
 * logs.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.graph.model.VertexPo;

import java.io.Serializable;
import java.util.List;

/**
 * 坐标(位姿): 位置x, y, 朝向theta(弧度), 车辆上报时附带所在点位名称、任务签名和点位序号.
 */
public class Coordinate implements Serializable {

    private static final long serialVersionUID = 1L;

    private double x;

    private double y;

    private double theta;

    /**
     * 所在点位名称
     */
    private String location;

    /**
     * 上报点位所属任务的签名
     */
    private String taskSign;

    /**
     * 上报点位在下发任务中的序号
     */
    private int index;

    /**
     * Leaves the numbers at zero and the strings null, so index starts at 0.
     */
    public Coordinate() {
    }

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Coordinate(double x, double y, double theta) {
        this.x = x;
        this.y = y;
        this.theta = theta;
    }

    public Coordinate(double x, double y, double theta, String location) {
        this(x, y, theta);
        this.location = location;
    }

    /**
     * 点位的坐标, location为点位编码
     */
    public Coordinate(VertexPo vertexPo) {
        // Reads x, y, theta and code from the vertex, so a null vertexPo throws
        // NullPointerException.
        this(vertexPo.getX(), vertexPo.getY(), vertexPo.getTheta(), vertexPo.getCode());
    }

    /**
     * 到点位的直线距离
     */
    public double calculateDistance(VertexPo vertexPo) {
        // Euclidean distance in map units; for example, from (0,0) to a vertex at (3,4) it gives
        // 5.
        return Math.sqrt(Math.pow(vertexPo.getX() - x, 2) + Math.pow(vertexPo.getY() - y, 2));
    }

    /**
     * 直线距离最近的点位, 列表为空时返回null
     */
    public VertexPo calculateMinimumDistanceVertex(List<VertexPo> vertexPos) {
        // Starting at Double.MAX_VALUE lets any finite distance replace the null start. Strict
        // less-than keeps the earliest of equally distant vertices, and an empty list returns
        // null.
        VertexPo min = null;
        double minDistance = Double.MAX_VALUE;
        for (VertexPo vertexPo : vertexPos) {
            double distance = calculateDistance(vertexPo);
            if (distance < minDistance) {
                minDistance = distance;
                min = vertexPo;
            }
        }
        return min;
    }

    /**
     * 切换地图时的重定位位姿: "x,y,theta"
     */
    public String toSwitchMapString() {
        // Uses Java's default double text; for example, x 1.5, y 2.0, theta 0.0 yields
        // "1.5,2.0,0.0".
        return x + "," + y + "," + theta;
    }

    /**
     * 日志用的坐标: "(x,y,theta)"
     */
    public String toCoordinateString() {
        return "(" + x + "," + y + "," + theta + ")";
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    /**
     * location has no setter and is set only by the four-argument and VertexPo constructors.
     */
    public String getLocation() {
        return location;
    }

    public String getTaskSign() {
        return taskSign;
    }

    public void setTaskSign(String taskSign) {
        this.taskSign = taskSign;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "Coordinate[" +
                "x=" + x +
                ", y=" + y +
                ", theta=" + theta +
                ", location=" + location +
                ", taskSign=" + taskSign +
                ", index=" + index +
                ']';
    }
}
