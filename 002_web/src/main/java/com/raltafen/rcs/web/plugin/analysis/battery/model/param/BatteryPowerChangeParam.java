/*
 * Filters for the charge-level, charge-count and temperature queries. In the charge-level and
 * temperature queries, each list narrows the result only when it is non-empty, and the time range
 * is applied only when both times are given.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.param;

import java.util.List;

/**
 * @Class description: 电池电量变化封装数据
 */
public class BatteryPowerChangeParam {

    private List<Long> areaIds;

    private List<Long> amrIds;

    private String startTime;

    private String endTime;

    public List<Long> getAreaIds() {
        return areaIds;
    }

    public List<Long> getAmrIds() {
        return amrIds;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
