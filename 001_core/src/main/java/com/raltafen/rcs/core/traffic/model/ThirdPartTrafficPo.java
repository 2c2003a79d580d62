/*
 * Maps one row of the third_part_traffic table: a traffic area on one map, the key of the handler
 * bean for it, the vertices it covers as JSON text, and its occupying device. Holds data only,
 * through plain getters and setters.
 */
package com.raltafen.rcs.core.traffic.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Third-party traffic area of a map.
 */
@Table(name = "third_part_traffic")
public class ThirdPartTrafficPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Id of the map whose vertex codes boundPoints refers to.
     */
    private Long mapId;
    /**
     * Code of this traffic area.
     */
    private String trafficCode;
    /** names the IThirdTraffic bean */
    private String trafficKey;
    /** JSON array of vertex codes */
    private String boundPoints;
    /**
     * Occupying device.
     */
    private String occupyDevice;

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

    public String getTrafficCode() {
        return trafficCode;
    }

    public void setTrafficCode(String trafficCode) {
        this.trafficCode = trafficCode;
    }

    public String getTrafficKey() {
        return trafficKey;
    }

    public void setTrafficKey(String trafficKey) {
        this.trafficKey = trafficKey;
    }

    /**
     * Raw JSON text; callers parse it into vertex codes themselves, and a null or malformed value
     * is not checked here.
     */
    public String getBoundPoints() {
        return boundPoints;
    }

    public void setBoundPoints(String boundPoints) {
        this.boundPoints = boundPoints;
    }

    public String getOccupyDevice() {
        return occupyDevice;
    }

    public void setOccupyDevice(String occupyDevice) {
        this.occupyDevice = occupyDevice;
    }
}
