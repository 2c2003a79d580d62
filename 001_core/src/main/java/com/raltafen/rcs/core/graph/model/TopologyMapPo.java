/*
 * Persistent row of the topology_map table for one map of an area. It holds the map's identity,
 * references to and sizes of the stored package and background image, the package md5, the map
 * frame (origin, bounds and resolution), a determineTurningAngle value and an update time. Vertex,
 * edge and special-vertex rows point back to this id through their mapId. It only holds values;
 * every field is boxed and may be null.
 */
package com.raltafen.rcs.core.graph.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 地图: one uploaded map of an area.
 */
@Table(name = "topology_map")
public class TopologyMapPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Kept apart from the numeric id; this class never generates or checks it.
     */
    private String uuid;
    /** map name, the upload file name without .zip */
    private String name;
    private String description;
    /**
     * One area can hold several maps, so several rows may share this value.
     */
    private Long areaId;
    /** 0 disabled, otherwise enabled */
    private Integer enable;
    /** stored map package path */
    private String mapFileUrl;
    private String backgroundImgUrl;
    private Double backgroundImgSize;
    private Double fileSize;
    /** md5 of the uploaded package */
    private String md5;
    /**
     * No check here keeps weight at or above originX, or height at or above originY; the frame
     * values are stored as given.
     */
    private Double originX;
    private Double originY;
    /** max x of the map bounds */
    private Double weight;
    /** max y of the map bounds */
    private Double height;
    private Double resolution;
    private Double determineTurningAngle;
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    /**
     * Any non-zero value, such as 1 or 2, counts as enabled. Unboxing a null value throws
     * NullPointerException.
     */
    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getMapFileUrl() {
        return mapFileUrl;
    }

    public void setMapFileUrl(String mapFileUrl) {
        this.mapFileUrl = mapFileUrl;
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public void setBackgroundImgUrl(String backgroundImgUrl) {
        this.backgroundImgUrl = backgroundImgUrl;
    }

    public Double getBackgroundImgSize() {
        return backgroundImgSize;
    }

    public void setBackgroundImgSize(Double backgroundImgSize) {
        this.backgroundImgSize = backgroundImgSize;
    }

    public Double getFileSize() {
        return fileSize;
    }

    public void setFileSize(Double fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Stored digest string; no code here computes or verifies it.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Double getOriginX() {
        return originX;
    }

    public void setOriginX(Double originX) {
        this.originX = originX;
    }

    public Double getOriginY() {
        return originY;
    }

    public void setOriginY(Double originY) {
        this.originY = originY;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getResolution() {
        return resolution;
    }

    public void setResolution(Double resolution) {
        this.resolution = resolution;
    }

    public Double getDetermineTurningAngle() {
        return determineTurningAngle;
    }

    public void setDetermineTurningAngle(Double determineTurningAngle) {
        this.determineTurningAngle = determineTurningAngle;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object changes this
     * entity; the setter likewise keeps the caller's object.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
