/*
 * Persistence row of amr_time_charge_config for one AMR's daily forced charge window. It holds an
 * integer enable flag, start and end clock times as text, and an integer strategy code. The class
 * only stores the times as strings and neither parses nor compares them.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * AMR强制充电时间: a daily time window in which an AMR is charged.
 */
@Table(name = "amr_time_charge_config")
public class AmrTimeChargeConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String uuid;
    private Long amrId;
    /** 1 enabled */
    private Integer enable;
    /** local time such as 08:00 */
    private String forceChargeStartTime;
    /**
     * Uses the same text form as the start time. The window is a pair of clock times with no date
     * part.
     */
    private String forceChargeEndTime;
    /** AmrTimeChargeStrategyEnum strategy */
    private Integer strategy;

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

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getForceChargeStartTime() {
        return forceChargeStartTime;
    }

    public void setForceChargeStartTime(String forceChargeStartTime) {
        this.forceChargeStartTime = forceChargeStartTime;
    }

    public String getForceChargeEndTime() {
        return forceChargeEndTime;
    }

    public void setForceChargeEndTime(String forceChargeEndTime) {
        this.forceChargeEndTime = forceChargeEndTime;
    }

    public Integer getStrategy() {
        return strategy;
    }

    public void setStrategy(Integer strategy) {
        this.strategy = strategy;
    }
}
