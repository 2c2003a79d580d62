/*
 * Filters for paging warn log rows: AMR ids, warn list ids, warn state and a time span kept as
 * strings, with paging from BaseParam. It has only getters, so its values are set from outside
 * this class.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.param;

import com.raltafen.jlego.base.BaseParam;

import java.util.List;

/**
 * 告警日志分页查询参数: every filter is optional.
 */
public class AmrWarnLogPageParam extends BaseParam {

    private List<Long> amrIds;

    private List<Long> warnListIds;

    /**
     * 0 = 未关闭, 1 = 已关闭
     */
    private Integer warnState;

    private String startTime;

    private String endTime;

    public List<Long> getAmrIds() {
        return amrIds;
    }

    public List<Long> getWarnListIds() {
        return warnListIds;
    }

    public Integer getWarnState() {
        return warnState;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
