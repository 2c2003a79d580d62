/*
 * Persistent row of amr_rest_station that names a set of rest vertices on one map, with an enable
 * switch. The vertex codes are stored as one comma-separated string.
 */
package com.raltafen.rcs.core.rest.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 休息站: rest vertices on a map.
 */
@Table(name = "amr_rest_station")
public class AmrRestStationPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String name;
    private Long mapId;
    /** comma separated vertex codes */
    private String restVertexCodes;
    private Boolean enable;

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

    /**
     * Returned unsplit. Splitting "A1,A2" on commas yields the codes A1 and A2, and nothing here
     * rejects duplicate or empty entries.
     */
    public String getRestVertexCodes() {
        return restVertexCodes;
    }

    public void setRestVertexCodes(String restVertexCodes) {
        this.restVertexCodes = restVertexCodes;
    }

    /**
     * May be null; unboxing it in a condition without a null check throws NullPointerException.
     */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
