/*
 * Persistent row of the special_vertex table that marks one vertex of a map, given by map id and
 * vertex code, as a special point. The row also holds a type, a priority, an occupancy state and
 * the id of the occupying AMR. It only stores values; status and amrId are separate fields, and no
 * code here keeps them in step.
 */
package com.raltafen.rcs.core.graph.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 特殊点位: an avoidance/parking vertex of a map, taken by one AMR at a time.
 */
@Table(name = "special_vertex")
public class SpecialVertexPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long mapId;
    private String vertexCode;
    /** SpecialVertexTypeEnum status */
    private Integer type;
    /** higher is chosen first */
    private Integer priority;
    /** 1 occupied, 0 free */
    private Integer status;
    /** AMR occupying the vertex */
    private Long amrId;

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

    public String getVertexCode() {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Higher wins, so of two free vertices with priorities 5 and 2, the one with 5 is chosen
     * first. A null priority must be handled before unboxing.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }
}
