/*
 * Describes one edge for the map drawing: the codes of the two vertices it joins, plus its length,
 * mode, type and width. All are plain mutable properties that hold codes rather than vertex
 * objects.
 */
package com.raltafen.rcs.web.plugin.map.model;

/**
 * An edge as the map page draws it, from the head vertex code to the tail vertex code.
 */
public class WebGraphEdge {
    /**
     * Holds a vertex code, not a numeric id; nothing here checks that the vertex exists.
     */
    private String headId;

    private String tailId;

    private double length;

    /**
     * Mode and type are primitive ints that default to 0, so an unset value cannot be told apart
     * from a real 0.
     */
    private int mode;

    private int type;

    private double width;

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getTailId() {
        return tailId;
    }

    public void setTailId(String tailId) {
        this.tailId = tailId;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
