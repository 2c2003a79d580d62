/*
 * Maps one row of the traffic_block table: a named block inside an area with its vertices held as
 * JSON text. Holds data only, through plain getters and setters.
 */
package com.raltafen.rcs.core.traffic.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Traffic block of an area.
 */
@Table(name = "traffic_block")
public class TrafficBlockPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Id of the area the block belongs to.
     */
    private Long areaId;
    /**
     * Display name of the block.
     */
    private String blockName;
    /** JSON array of vertex ids */
    private String blockVertex;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * Raw JSON text of vertex ids, not codes as in ThirdPartTrafficPo.boundPoints; it is not
     * parsed here.
     */
    public String getBlockVertex() {
        return blockVertex;
    }

    public void setBlockVertex(String blockVertex) {
        this.blockVertex = blockVertex;
    }
}
