/*
 * Persistent row of the vertex table for one vertex of a stored map, identified by its map id and
 * a code. It holds a position and heading, type and loading codes, optional docking and outbound
 * poses, flags for backing out and parking, and a JSON extension string. It only stores values;
 * all fields are boxed, so any may be null, and no setter checks ranges or consistency.
 */
package com.raltafen.rcs.core.graph.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 顶点: one vertex of a topology map, parsed from the map file.
 */
@Table(name = "vertex")
public class VertexPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /** map the vertex belongs to */
    private Long mapId;
    /** vertex code, unique within its map */
    private String code;
    private String alias;
    private String description;
    /**
     * x, y and theta form the vertex's own pose; the docking and outbound triples are separate
     * poses of the same shape.
     */
    private Double x;
    private Double y;
    /** direction in radians */
    private Double theta;
    /** VertexTypeEnum status */
    private Integer type;
    private Integer loading;
    private Integer dockingDirection;
    /** docking (inbound) pose, null when the vertex has none */
    private Double dockingX;
    /**
     * Nothing here keeps dockingX, dockingY and dockingTheta in step; setting one neither sets nor
     * clears the others.
     */
    private Double dockingY;
    private Double dockingTheta;
    /** outbound pose, null when the vertex has none */
    private Double outboundX;
    /**
     * As with docking, the three outbound fields are set independently, and nothing keeps them
     * consistent.
     */
    private Double outboundY;
    private Double outboundTheta;
    /** 1 or 2 forbids backing out of the vertex */
    private Integer forbiddenBack;
    /** 1 allows parking */
    private Integer allowPark;
    /** vertex extends as json */
    private String extend;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    /**
     * Edge source and target, map connection points and special vertices refer to a vertex by this
     * code, not by its id.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    /**
     * Radians, so a vertex facing opposite to theta 0 holds about 3.1416 (pi).
     */
    public Double getTheta() {
        return theta;
    }

    public void setTheta(Double theta) {
        this.theta = theta;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLoading() {
        return loading;
    }

    public void setLoading(Integer loading) {
        this.loading = loading;
    }

    public Integer getDockingDirection() {
        return dockingDirection;
    }

    public void setDockingDirection(Integer dockingDirection) {
        this.dockingDirection = dockingDirection;
    }

    public Double getDockingX() {
        return dockingX;
    }

    public void setDockingX(Double dockingX) {
        this.dockingX = dockingX;
    }

    public Double getDockingY() {
        return dockingY;
    }

    public void setDockingY(Double dockingY) {
        this.dockingY = dockingY;
    }

    public Double getDockingTheta() {
        return dockingTheta;
    }

    public void setDockingTheta(Double dockingTheta) {
        this.dockingTheta = dockingTheta;
    }

    public Double getOutboundX() {
        return outboundX;
    }

    public void setOutboundX(Double outboundX) {
        this.outboundX = outboundX;
    }

    public Double getOutboundY() {
        return outboundY;
    }

    public void setOutboundY(Double outboundY) {
        this.outboundY = outboundY;
    }

    public Double getOutboundTheta() {
        return outboundTheta;
    }

    public void setOutboundTheta(Double outboundTheta) {
        this.outboundTheta = outboundTheta;
    }

    /**
     * Both 1 and 2 mean backing out is forbidden, so a test for that has to accept either value.
     */
    public Integer getForbiddenBack() {
        return forbiddenBack;
    }

    public void setForbiddenBack(Integer forbiddenBack) {
        this.forbiddenBack = forbiddenBack;
    }

    public Integer getAllowPark() {
        return allowPark;
    }

    public void setAllowPark(Integer allowPark) {
        this.allowPark = allowPark;
    }

    /**
     * Raw JSON text; nothing here parses or validates it.
     */
    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
