/*
 * Persistence row of equipment_protocol holding one keyword register of a custom elevator
 * protocol. It stores the protocol id and name, a keyword text, a register offset, an integer
 * value and an enable flag. Rows that share a protocolId together describe one protocol.
 */
package com.raltafen.rcs.core.equipment.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 设备协议: one keyword register of a custom elevator protocol.
 */
@Table(name = "equipment_protocol")
public class EquipmentProtocolPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Matches the protocolId held on EquipmentPo for equipment that uses this custom protocol.
     */
    private Integer protocolId;
    private String protocolName;
    /** ProtocolKeywordEnum keyword */
    private String keyword;
    /** register offset */
    private Integer addr;
    private Integer value;
    /**
     * Boxed Boolean, so null is possible alongside true and false.
     */
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Integer protocolId) {
        this.protocolId = protocolId;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getAddr() {
        return addr;
    }

    public void setAddr(Integer addr) {
        this.addr = addr;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
