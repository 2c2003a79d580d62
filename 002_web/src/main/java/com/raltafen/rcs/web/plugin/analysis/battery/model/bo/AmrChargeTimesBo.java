/*
 * Mutable holder that pairs a robot's id and name with a charge count and the time that count
 * refers to. The setters do no checks, and the boxed fields stay null until set.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.bo;

import java.util.Date;

/**
 * 小车充电次数Bo对象
 */
public class AmrChargeTimesBo {

    private Long amrId;
    private String amrName;
    /**
     * This is an Integer rather than an int, so an unset count reads as null, not zero.
     */
    private Integer chargeTimes;
    private Date statisticsTime;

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
