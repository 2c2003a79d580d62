/*
 * Persistence row of full_charge_record logging one full charge of an AMR battery. It identifies
 * the battery by its serial and stores the battery's charge count at that moment and the time of
 * the charge.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 满充记录: a full charge of an AMR battery.
 */
@Table(name = "full_charge_record")
public class FullChargeRecordPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long amrId;
    private String batterySerial;
    /** battery charge count at that time */
    private Integer chargeNum;
    /**
     * Stored as a java.util.Date, and the getter returns that same object.
     */
    private Date chargeTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public String getBatterySerial() {
        return batterySerial;
    }

    public void setBatterySerial(String batterySerial) {
        this.batterySerial = batterySerial;
    }

    public Integer getChargeNum() {
        return chargeNum;
    }

    public void setChargeNum(Integer chargeNum) {
        this.chargeNum = chargeNum;
    }

    public Date getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(Date chargeTime) {
        this.chargeTime = chargeTime;
    }
}
