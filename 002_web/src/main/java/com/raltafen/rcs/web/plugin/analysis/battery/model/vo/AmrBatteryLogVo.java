/*
 * Holds one battery-log row returned to the client. The paged log query builds it, and the service
 * then copies it into a fresh instance. The copy keeps every field but may overwrite the charge
 * level and the temperature. Both are held as strings so that rows whose AMR is not in the live
 * online list can show "--" instead of a reading.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.vo;

import java.util.Date;

/**
 * @Class description: 车辆电池日志信息实体
 */
public class AmrBatteryLogVo {

    private Long id;

    private String batterySeq;

    /**
     * Charge level as text: "--" when the AMR is offline at query time, otherwise the mapped value
     * passed through String.valueOf.
     */
    private String currentBattery;

    /**
     * Temperature as text, handled exactly like currentBattery: "--" for an offline AMR, otherwise
     * the mapped value.
     */
    private String batteryTemp;

    private Long amrId;

    private String amrName;

    private Long areaId;

    private String areaName;

    /**
     * Online flag as mapped by the query. The paged service never sets it; it uses the live fleet
     * list only to choose whether the readings are shown.
     */
    private Boolean isOnline;

    private Integer chargeTimes;

    private Date statisticsTime;

    public AmrBatteryLogVo() {
    }

    public AmrBatteryLogVo(Long id, String batterySeq, String currentBattery, String batteryTemp,
            Long amrId, String amrName, Long areaId, String areaName, Boolean isOnline,
            Integer chargeTimes, Date statisticsTime) {
        this.id = id;
        this.batterySeq = batterySeq;
        this.currentBattery = currentBattery;
        this.batteryTemp = batteryTemp;
        this.amrId = amrId;
        this.amrName = amrName;
        this.areaId = areaId;
        this.areaName = areaName;
        this.isOnline = isOnline;
        this.chargeTimes = chargeTimes;
        this.statisticsTime = statisticsTime;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBatterySeq() {
        return batterySeq;
    }

    public void setBatterySeq(String batterySeq) {
        this.batterySeq = batterySeq;
    }

    public String getCurrentBattery() {
        return currentBattery;
    }

    public void setCurrentBattery(String currentBattery) {
        this.currentBattery = currentBattery;
    }

    public String getBatteryTemp() {
        return batteryTemp;
    }

    public void setBatteryTemp(String batteryTemp) {
        this.batteryTemp = batteryTemp;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    /**
     * The accessors are named getOnline and setOnline rather than after the field, so JavaBeans
     * introspection sees a property called online, not isOnline.
     */
    public Boolean getOnline() {
        return isOnline;
    }

    public void setOnline(Boolean online) {
        isOnline = online;
    }

    public Integer getChargeTimes() {
        return chargeTimes;
    }

    public void setChargeTimes(Integer chargeTimes) {
        this.chargeTimes = chargeTimes;
    }

    public Date getStatisticsTime() {
        return statisticsTime;
    }

    public void setStatisticsTime(Date statisticsTime) {
        this.statisticsTime = statisticsTime;
    }

    public String getAmrName() {
        return amrName;
    }

    public void setAmrName(String amrName) {
        this.amrName = amrName;
    }

    /**
     * Wraps the string fields in quotes and prints null fields as null.
     */
    @Override
    public String toString() {
        return "AmrBatteryLogVo{" +
                "id=" + id +
                ", batterySeq='" + batterySeq + '\'' +
                ", currentBattery='" + currentBattery + '\'' +
                ", batteryTemp='" + batteryTemp + '\'' +
                ", amrId=" + amrId +
                ", amrName='" + amrName + '\'' +
                ", areaId=" + areaId +
                ", areaName='" + areaName + '\'' +
                ", isOnline=" + isOnline +
                ", chargeTimes=" + chargeTimes +
                ", statisticsTime=" + statisticsTime +
                '}';
    }
}
