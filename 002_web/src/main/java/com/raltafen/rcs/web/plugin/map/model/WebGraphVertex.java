package com.raltafen.rcs.web.plugin.map.model;

/**
 * A vertex as the map page draws it: code as id, position in millimetres, angle in degrees.
 */
public class WebGraphVertex {
    private String id;

    private double x;

    private double y;

    private double angle;

    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
