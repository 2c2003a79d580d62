/*
 * Request parameters for vehicle time statistics: a time range kept as raw strings plus the
 * vehicle ids to report on, exposed through getters only.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.param;

import java.util.List;

/**
 * <p>
 * agv时间统计请求参数
 * </p>
 *
 */
public class AmrTimeStaticsParam {

    private String startTime;

    private String endTime;

    private List<Long> amrIds;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<Long> getAmrIds() {
        return amrIds;
    }
}
