/*
 * Persistent row of amr_battery_log: one battery snapshot for an AMR in an area, holding the
 * battery's serial, charge level, temperature and charge count as read at statisticsTime. The
 * class is a plain mutable holder. Its Double and Integer fields accept null, so a reading can
 * omit any value, and no unit or range is checked here.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 车辆电池日志: one battery reading of an AMR at statisticsTime.
 */
@Table(name = "amr_battery_log")
public class AmrBatteryLogPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled from the database key on insert by the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long amrId;

    private Long areaId;

    /**
     * 电池序列号
     */
    private String batterySeq;

    /**
     * 当前电量
     */
    private Double currentBattery;

    /**
     * 电池温度
     */
    private Double batteryTemp;

    /**
     * 电池充电次数
     */
    private Integer chargeTimes;

    /**
     * The time this snapshot belongs to; one AMR can have many rows, each at its own
     * statisticsTime.
     */
    private Date statisticsTime;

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

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getBatterySeq() {
        return batterySeq;
    }

    public void setBatterySeq(String batterySeq) {
        this.batterySeq = batterySeq;
    }

    public Double getCurrentBattery() {
        return currentBattery;
    }

    public void setCurrentBattery(Double currentBattery) {
        this.currentBattery = currentBattery;
    }

    public Double getBatteryTemp() {
        return batteryTemp;
    }

    public void setBatteryTemp(Double batteryTemp) {
        this.batteryTemp = batteryTemp;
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
}
