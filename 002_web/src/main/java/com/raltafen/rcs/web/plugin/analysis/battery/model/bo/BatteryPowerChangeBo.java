/*
 * Mutable holder for one battery-level reading of one robot: the row id, the robot id and name,
 * the current level and when it was taken. It can be filled field by field through the no-argument
 * constructor and setters, or in one step through the five-argument constructor. toString prints
 * every field for logging.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.bo;

import java.util.Date;

/**
 * 电池电量变化情况
 */
public class BatteryPowerChangeBo {

    /**
     * 主键id
     */
    private Long id;

    /**
     * 机器人id
     */
    private Long amrId;

    /**
     * 小车名称
     */
    private String amrName;

    /**
     * 当前电量
     */
    private Double currentBattery;

    /**
     * 当前小车电池统计时间
     */
    private Date statisticsTime;

    public BatteryPowerChangeBo() {
    }
    /**
     * Arguments are positional, and id and amrId are both Long, so swapping them compiles and
     * silently mixes row and robot ids.
     */
    public BatteryPowerChangeBo(Long id, Long amrId, String amrName, Double currentBattery, Date statisticsTime) {
        this.id = id;
        this.amrId = amrId;
        this.amrName = amrName;
        this.currentBattery = currentBattery;
        this.statisticsTime = statisticsTime;
    }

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

    public String getAmrName() {
        return amrName;
    }

    public void setAmrName(String amrName) {
        this.amrName = amrName;
    }

    public Double getCurrentBattery() {
        return currentBattery;
    }

    public void setCurrentBattery(Double currentBattery) {
        this.currentBattery = currentBattery;
    }

    public Date getStatisticsTime() {
        return statisticsTime;
    }

    public void setStatisticsTime(Date statisticsTime) {
        this.statisticsTime = statisticsTime;
    }

    @Override
    public String toString() {
        // amrName is wrapped in single quotes. statisticsTime prints through Date.toString, which
        // uses the default time zone.
        return "BatteryPowerChangeBo{" +
                "id=" + id +
                ", amrId=" + amrId +
                ", amrName='" + amrName + '\'' +
                ", currentBattery=" + currentBattery +
                ", statisticsTime=" + statisticsTime +
                '}';
    }
}
