/*
 * Persistence row of amr describing one AMR: its name, AMR type id, area and group ids, MAC
 * address, an integer enable flag and the creation time. The generated key is the robot id, which
 * the amrId fields of the charge and task chain rows refer to.
 */
package com.raltafen.rcs.core.fleet.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * AMR record; the id is the robot id.
 */
@Table(name = "amr")
public class AmrPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String name;
    /** amr_type id */
    private Long type;
    private Long areaId;
    private Long groupId;
    private String macAddress;
    /** 1 enabled, 0 disabled */
    private Integer enable;
    /**
     * Stored as a java.util.Date, and the getter returns that same object.
     */
    private Date createTime;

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

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
