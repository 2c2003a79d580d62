/*
 * Request parameters for warning statistics: start and end times as unparsed strings plus the list
 * of vehicle ids. This class does no parsing and no validation, so the order of the range and the
 * time format are not checked here.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.param;

import java.util.List;

/**
 * <p class="detail">
 * 告警统计参数
 * </p>
 *
 */
public class WarnStatisticalParam {

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * agv的id列表
     */
    private List<Long> vehicleIdList;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<Long> getVehicleIdList() {
        return vehicleIdList;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setVehicleIdList(List<Long> vehicleIdList) {
        this.vehicleIdList = vehicleIdList;
    }

}
