/*
 * Persistence row of charge_pile describing one charge pile on a map. It stores the pile's name,
 * its map, and its location as a vertex code or, when that is empty, a vertex id. It also stores
 * the pile model, an enable flag, the id of the occupying AMR (0 when free) and the charge task
 * chain sent to the pile.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 充电桩: a charge pile at a vertex of a map.
 */
@Table(name = "charge_pile")
public class ChargePilePo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String name;
    private Long mapId;
    /** used when vertexCode is empty */
    private Long vertexId;
    private String vertexCode;
    /**
     * Refers to a ChargePileModelPo by its id.
     */
    private Long chargeModelId;
    /**
     * Boxed Boolean, so null is possible alongside true and false.
     */
    private Boolean enable;
    /** id of the occupying AMR, 0 when free */
    private Long occupy;
    /** charge task chain sent to the pile */
    private Long taskChainId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public Long getVertexId() {
        return vertexId;
    }

    public void setVertexId(Long vertexId) {
        this.vertexId = vertexId;
    }

    public String getVertexCode() {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public Long getChargeModelId() {
        return chargeModelId;
    }

    public void setChargeModelId(Long chargeModelId) {
        this.chargeModelId = chargeModelId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Long getOccupy() {
        return occupy;
    }

    public void setOccupy(Long occupy) {
        this.occupy = occupy;
    }

    public Long getTaskChainId() {
        return taskChainId;
    }

    public void setTaskChainId(Long taskChainId) {
        this.taskChainId = taskChainId;
    }
}
