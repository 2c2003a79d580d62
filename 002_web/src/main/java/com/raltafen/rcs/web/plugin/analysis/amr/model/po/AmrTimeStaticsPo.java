/*
 * Persistent row of amr_time_statics, one per AMR and time window, holding how long the AMR spent
 * in each of three states between startTime and endTime. Getters and setters are plain and carry
 * no checks, so nothing here keeps the three durations within the window.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 车辆运行时间统计: seconds spent charging, resting and working in one time window.
 */
@Table(name = "amr_time_statics")
public class AmrTimeStaticsPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Left null before insert; the JDBC generator fills it from the key the database produces.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long amrId;

    private Long chargeTime;

    private Long restTime;

    private Long workTime;

    /**
     * startTime and endTime bound the window the three durations belong to.
     */
    private Date startTime;

    private Date endTime;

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

    public Long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(Long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public Long getRestTime() {
        return restTime;
    }

    public void setRestTime(Long restTime) {
        this.restTime = restTime;
    }

    public Long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Long workTime) {
        this.workTime = workTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Leaves out id and the window bounds, so a log line shows only the AMR and its three
     * durations.
     */
    @Override
    public String toString() {
        return "AmrTimeStaticsPo{" +
                "amrId=" + amrId +
                ", chargeTime=" + chargeTime +
                ", restTime=" + restTime +
                ", workTime=" + workTime +
                '}';
    }
}
