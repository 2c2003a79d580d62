/*
 * Groups charge counts under one statistics time. Each instance pairs a Date with the per-AMR
 * counts for that time. The service returns a list of these exactly as the mapper's charge-count
 * query builds them, with no further processing.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.vo;

import com.raltafen.rcs.web.plugin.analysis.battery.model.bo.AmrChargeTimesBo;

import java.util.Date;
import java.util.List;

/**
 * @Class description: 充电次数统计信息
 */
public class BatteryChargeTimesVo {

    private Date statisticsTime;

    /**
     * Per-AMR counts for statisticsTime; the constructor and the setter store the given list
     * reference as is.
     */
    private List<AmrChargeTimesBo> amrChargeTimes;

    public BatteryChargeTimesVo() {
    }

    public BatteryChargeTimesVo(Date statisticsTime, List<AmrChargeTimesBo> amrChargeTimes) {
        this.statisticsTime = statisticsTime;
        this.amrChargeTimes = amrChargeTimes;
    }

    public Date getStatisticsTime() {
        return statisticsTime;
    }

    public void setStatisticsTime(Date statisticsTime) {
        this.statisticsTime = statisticsTime;
    }

    public List<AmrChargeTimesBo> getAmrChargeTimes() {
        return amrChargeTimes;
    }

    public void setAmrChargeTimes(List<AmrChargeTimesBo> amrChargeTimes) {
        this.amrChargeTimes = amrChargeTimes;
    }

    @Override
    public String toString() {
        return "BatteryChargeTimesVo{" +
                "statisticsTime=" + statisticsTime +
                ", amrChargeTimes=" + amrChargeTimes +
                '}';
    }
}
