/*
 * Mutable holder that links one robot, by id and name, to one battery, by id and serial. It has
 * only the implicit no-argument constructor, so callers fill it through the setters, and any field
 * left unset stays null.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.bo;

/**
 * 区域机器人和电池对象
 */
public class AreaAmrBatteryBo {

    /**
     * 机器人ID
     */
    private Long amrId;

    /**
     * 机器人名称
     */
    private String amrName;

    /**
     * 电池ID
     */
    private Long batteryId;

    /**
     * 电池序列号
     */
    private String batterySeq;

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

    public Long getBatteryId() {
        return batteryId;
    }

    /**
     * Nothing here ties batteryId to batterySeq, so callers must keep the two consistent.
     */
    public void setBatteryId(Long batteryId) {
        this.batteryId = batteryId;
    }

    public String getBatterySeq() {
        return batterySeq;
    }

    public void setBatterySeq(String batterySeq) {
        this.batterySeq = batterySeq;
    }
}
