/*
 * Persistent row of the edge table describing one directed edge of a stored map. It holds the map
 * id, the codes of its two end vertices, its length and weight factor, separate access flags for
 * empty and loaded robots, motion limits, mode codes and a JSON extension string. It only carries
 * values: getters and setters do no checks, and every field is a boxed type, so any of them may be
 * null until set.
 */
package com.raltafen.rcs.core.graph.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 边: one directed edge of a topology map, from source to target vertex code.
 */
@Table(name = "edge")
public class EdgePo implements Serializable {
    /**
     * Fixed serial version, so instances serialized before a compatible field change can still be
     * read.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Vertex codes are only unique within a map, so source and target identify vertices only
     * together with this id.
     */
    private Long mapId;
    /** start vertex code */
    private String source;
    /** end vertex code */
    private String target;
    private Double distance;
    /** weight factor */
    private Double cost;
    private Integer type;
    /** 1 closes the edge to an empty robot */
    private Integer forbiddenEmpty;
    /** 1 closes the edge to a loaded robot */
    private Integer forbiddenFull;
    private Double maxSpeed;
    private Double safeDistance;
    private Double pathWidth;
    /** PointModeEnum status */
    private Integer pointMode;
    /** 1 means avoid obstacles */
    private Integer isAvoidance;
    private Integer avoidanceMode;
    private Integer expansionMode;
    /** NavigationModeEnum status */
    private Integer navigationMode;
    /** EdgeTurnModeEnum status */
    private Integer turningMode;
    /** edge extends as json */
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
     * Each row is one direction, so a move back between the same two vertices needs a second row
     * with source and target swapped.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Returned as stored; the value is boxed, so unboxing a null cost in arithmetic throws
     * NullPointerException.
     */
    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The empty and full flags are separate fields, so an edge can be closed to one load state and
     * open to the other.
     */
    public Integer getForbiddenEmpty() {
        return forbiddenEmpty;
    }

    public void setForbiddenEmpty(Integer forbiddenEmpty) {
        this.forbiddenEmpty = forbiddenEmpty;
    }

    public Integer getForbiddenFull() {
        return forbiddenFull;
    }

    public void setForbiddenFull(Integer forbiddenFull) {
        this.forbiddenFull = forbiddenFull;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Double getSafeDistance() {
        return safeDistance;
    }

    public void setSafeDistance(Double safeDistance) {
        this.safeDistance = safeDistance;
    }

    public Double getPathWidth() {
        return pathWidth;
    }

    public void setPathWidth(Double pathWidth) {
        this.pathWidth = pathWidth;
    }

    public Integer getPointMode() {
        return pointMode;
    }

    public void setPointMode(Integer pointMode) {
        this.pointMode = pointMode;
    }

    public Integer getIsAvoidance() {
        return isAvoidance;
    }

    public void setIsAvoidance(Integer isAvoidance) {
        this.isAvoidance = isAvoidance;
    }

    public Integer getAvoidanceMode() {
        return avoidanceMode;
    }

    public void setAvoidanceMode(Integer avoidanceMode) {
        this.avoidanceMode = avoidanceMode;
    }

    public Integer getExpansionMode() {
        return expansionMode;
    }

    public void setExpansionMode(Integer expansionMode) {
        this.expansionMode = expansionMode;
    }

    public Integer getNavigationMode() {
        return navigationMode;
    }

    public void setNavigationMode(Integer navigationMode) {
        this.navigationMode = navigationMode;
    }

    public Integer getTurningMode() {
        return turningMode;
    }

    public void setTurningMode(Integer turningMode) {
        this.turningMode = turningMode;
    }

    /**
     * Raw JSON text; nothing here parses or validates it, so malformed JSON only shows up where it
     * is read.
     */
    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
