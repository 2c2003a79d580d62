/*
 * Carries the filters for the paged battery-log query: area, battery and AMR id lists plus start
 * and end time strings. The paging values read by the service through getCurrentPage and
 * getPageSize come from BaseParam.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.param;

import com.raltafen.jlego.base.BaseParam;

import java.util.List;

/**
 * @Class description: 电池日志请求参数
 */
public class AmrBatteryLogPageParam extends BaseParam {

    private List<Long> areaIds;

    private List<String> batterySeqs;

    private List<Long> amrIds;

    private String startTime;

    private String endTime;

    public List<Long> getAreaIds() {
        return areaIds;
    }

    public List<String> getBatterySeqs() {
        return batterySeqs;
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
