/*
 * Mutable holder for one battery-temperature reading of one robot, shaped like the power-change
 * holder but with batteryTemp in place of the level. It holds the row id, the robot id and name,
 * the temperature and the reading time. It is filled either through the no-argument constructor
 * and setters or through the five-argument constructor, and toString lists every field.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.bo;

import java.util.Date;

/**
 * 电池温度Bo对象
 */
public class BatteryTemperatureBo {

    /**
     * 主键id
     */
    private Long id;

    /**
     * 机器人id
     */
    private Long amrId;

    /**
     * 机器人名称
     */
    private String amrName;

    /**
     * 电池温度
     */
    private Double batteryTemp;

    /**
     * 电池统计时间
     */
    private Date statisticsTime;

    public BatteryTemperatureBo() {
    }
    /**
     * Arguments are positional: id and amrId share the Long type and batteryTemp goes fourth, so a
     * wrong order still compiles.
     */
    public BatteryTemperatureBo(Long id, Long amrId, String amrName, Double batteryTemp, Date statisticsTime) {
        this.id = id;
        this.amrId = amrId;
        this.amrName = amrName;
        this.batteryTemp = batteryTemp;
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

    public Double getBatteryTemp() {
        return batteryTemp;
    }

    public void setBatteryTemp(Double batteryTemp) {
        this.batteryTemp = batteryTemp;
    }

    public Date getStatisticsTime() {
        return statisticsTime;
    }

    public void setStatisticsTime(Date statisticsTime) {
        this.statisticsTime = statisticsTime;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, since string concatenation calls no method on it.
        return "BatteryTemperatureBo{" +
                "id=" + id +
                ", amrId=" + amrId +
                ", amrName='" + amrName + '\'' +
                ", batteryTemp=" + batteryTemp +
                ", statisticsTime=" + statisticsTime +
                '}';
    }
}
