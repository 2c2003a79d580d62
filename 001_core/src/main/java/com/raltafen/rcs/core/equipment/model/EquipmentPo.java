/*
 * Persistence row of equipment describing one door or elevator. It holds the device code and type,
 * the network address and first register of its Modbus endpoint, a pass value, and an optional
 * custom elevator protocol id. Its map position is given as comma-separated vertex codes or, when
 * those are empty, a single vertex id, and elevators also list the vertex codes inside the car.
 */
package com.raltafen.rcs.core.equipment.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 设备: a door or elevator at one or more vertices, driven over Modbus.
 */
@Table(name = "equipment")
public class EquipmentPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String code;
    /**
     * Refers to an equipment type row by its id.
     */
    private Long typeId;
    /** custom elevator protocol */
    private Integer protocolId;
    /**
     * The ip and port together give the network endpoint used to reach the device.
     */
    private String ip;
    private Integer port;
    /** first register address */
    private Integer addr;
    /**
     * The first register address above is absolute, whereas EquipmentProtocolPo rows store
     * register offsets.
     */
    private Integer passVal;
    /** map of the bound vertex codes */
    private Long map;
    /** used when vertexCodes is empty */
    private Long vertexId;
    /** comma separated vertex codes */
    private String vertexCodes;
    /** comma separated vertex codes inside the elevator */
    private String insideVertexCodes;
    /**
     * Boxed Boolean, so a null column stays null rather than reading as false.
     */
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Integer getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Integer protocolId) {
        this.protocolId = protocolId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getAddr() {
        return addr;
    }

    public void setAddr(Integer addr) {
        this.addr = addr;
    }

    public Integer getPassVal() {
        return passVal;
    }

    public void setPassVal(Integer passVal) {
        this.passVal = passVal;
    }

    public Long getMap() {
        return map;
    }

    public void setMap(Long map) {
        this.map = map;
    }

    public Long getVertexId() {
        return vertexId;
    }

    public void setVertexId(Long vertexId) {
        this.vertexId = vertexId;
    }

    public String getVertexCodes() {
        return vertexCodes;
    }

    public void setVertexCodes(String vertexCodes) {
        this.vertexCodes = vertexCodes;
    }

    public String getInsideVertexCodes() {
        return insideVertexCodes;
    }

    public void setInsideVertexCodes(String insideVertexCodes) {
        this.insideVertexCodes = insideVertexCodes;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
