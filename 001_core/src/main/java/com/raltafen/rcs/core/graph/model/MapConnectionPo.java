/*
 * Persistent row of the map_connection table linking a vertex of one stored map to a vertex of
 * another, each side given as a map id plus a vertex code, with a virtual distance for the link.
 * It only carries values; every field is boxed and may be null.
 */
package com.raltafen.rcs.core.graph.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 地图连接: a virtual edge from a vertex of one map to a vertex of another.
 */
@Table(name = "map_connection")
public class MapConnectionPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * A map id and its connect-point code together form one end of the link; the code alone is not
     * enough, because codes are only unique within a map.
     */
    private Long sourceMapId;
    /** vertex code on the source map */
    private String sourceConnectPoint;
    private Long targetMapId;
    /** vertex code on the target map */
    private String targetConnectPoint;
    /**
     * Length given to the cross-map link itself, stored as a plain Double with no unit or sign
     * check here.
     */
    private Double virtualDistance;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSourceMapId() {
        return sourceMapId;
    }

    public void setSourceMapId(Long sourceMapId) {
        this.sourceMapId = sourceMapId;
    }

    public String getSourceConnectPoint() {
        return sourceConnectPoint;
    }

    public void setSourceConnectPoint(String sourceConnectPoint) {
        this.sourceConnectPoint = sourceConnectPoint;
    }

    /**
     * The link is stated from source to target; nothing in this class adds the reverse link.
     */
    public Long getTargetMapId() {
        return targetMapId;
    }

    public void setTargetMapId(Long targetMapId) {
        this.targetMapId = targetMapId;
    }

    public String getTargetConnectPoint() {
        return targetConnectPoint;
    }

    public void setTargetConnectPoint(String targetConnectPoint) {
        this.targetConnectPoint = targetConnectPoint;
    }

    public Double getVirtualDistance() {
        return virtualDistance;
    }

    public void setVirtualDistance(Double virtualDistance) {
        this.virtualDistance = virtualDistance;
    }
}
