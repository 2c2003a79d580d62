/*
 * Describes one vertex locked by one robot on one map, plus the geometry of the lock: position,
 * angle, shape, scale and the angles toward the previous and next points. setLockPointShape fills
 * the geometry and enlarges the scale at work points. Equality and hashing use only map, vertex
 * code and robot, so sets and maps treat two locks on the same vertex by the same robot as one,
 * whatever their geometry.
 */
package com.raltafen.rcs.core.traffic.model;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Vertex;

import java.io.Serializable;
import java.util.Objects;

/**
 * lockpoint pojo
 */
public class LockedPoint implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long mapId;

    private String vertexCode;
    private Vertex vertex;
    private String robotId; //锁点的车
    //锁的半径
    private double lockRadius;
    //锁点坐标
    private Coordinate coordinate;
    //锁点角度
    private double angle;
    //形状
    private int shape;
    //锁图形的大小
    private Scale scale;
    //锁定点的上点角度
    private double lastTheta;
    //锁定点的下点角度
    private double nextTheta;

    public LockedPoint() {
    }

    /**
     * Sets only the two neighbour angles; map, vertex, robot and scale stay null.
     */
    public LockedPoint(double lastTheta, double nextTheta) {
        this.lastTheta = lastTheta;
        this.nextTheta = nextTheta;
    }

    public LockedPoint(Long mapId, Vertex vertex, String robotId) {
        this.mapId = mapId;
        this.vertex = vertex;
        // vertexCode is taken from the vertex only here; a later setVertex does not change it, and
        // a null vertex leaves the code null.
        if (vertex != null) {
            this.vertexCode = vertex.getVertexPo().getCode();
        }
        this.robotId = robotId;
    }

    public void setLockPointShape(double x, double y, double lastPointAngle, double nextPointAngle, Scale scale) {
        // Overwrites coordinate, both angles and scale together; scale must be non-null at a work
        // point, since its sides are read below.
        this.coordinate = new Coordinate(x, y);
        this.lastTheta = lastPointAngle;
        this.nextTheta = nextPointAngle;
        this.scale = scale;
        //如果是作业点，按TARGET_ZOOM_SCALE做 block膨胀
        if (vertex!=null && vertex.isWorkPoint()) {
            // Expects four comma-separated numbers, added in order to front, back, left and right.
            // Fewer parts throw ArrayIndexOutOfBoundsException and a non-number throws
            // NumberFormatException. For example, a front of 0.5 with a first part of 0.2 becomes
            // 0.7.
            String[] zoomScale = ProgramConstant.TARGET_ZOOM_SCALE.split(",");
            double newFront = scale.getFront() + Double.parseDouble(zoomScale[0]);
            double newBack = scale.getBack() + Double.parseDouble(zoomScale[1]);
            double newLeft = scale.getLeft() + Double.parseDouble(zoomScale[2]);
            double newRight = scale.getRight() + Double.parseDouble(zoomScale[3]);
            // Builds a new Scale instead of changing the one passed in, so the caller's scale
            // keeps its original size.
            this.scale = new Scale(newFront, newBack, newLeft, newRight);
        }
    }


    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getVertexCode() {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public double getLockRadius() {
        // Derived from the current scale on each call, so scale must be set first or this throws
        // NullPointerException.
        return scale.getRadius();
    }

    public void setLockRadius(double lockRadius) {
        this.lockRadius = lockRadius;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true; // 检查引用相等性
        if (!(o instanceof LockedPoint)) return false; // 检查对象类型一致性
        // The instanceof check also accepts subclasses, and null map, code or robot values compare
        // equal to each other through Objects.equals.
        LockedPoint that = (LockedPoint) o;
        //常用的属性，统计时候，避免出现角度等小差值而认为是两个对象。
        return Objects.equals(mapId, that.mapId) &&
                Objects.equals(vertexCode, that.vertexCode) &&
                Objects.equals(robotId, that.robotId);
    }

    @Override
    public int hashCode() {
        //常用的方法，统计时候，避免出现角度等小差值而认为是两个对象。
        return Objects.hash(mapId, vertexCode, robotId);
    }

    @Override
    public String toString() {
        return "LockedPoint{" +
                "mapId=" + mapId +
                ", vertexCode='" + vertexCode + '\'' +
                ", robotId='" + robotId + '\'' +
                ", lockRadius=" + lockRadius +
                ", coordinate=" + coordinate +
                ", angle=" + angle +
                ", shape=" + shape +
                ", scale=" + scale +
                ", lastTheta=" + lastTheta +
                ", nextTheta=" + nextTheta +
                '}';
    }

    public Vertex getVertex() {
        return vertex;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public double getLastTheta() {
        return lastTheta;
    }

    public void setLastTheta(double lastTheta) {
        this.lastTheta = lastTheta;
    }

    public double getNextTheta() {
        return nextTheta;
    }

    public void setNextTheta(double nextTheta) {
        this.nextTheta = nextTheta;
    }
}
