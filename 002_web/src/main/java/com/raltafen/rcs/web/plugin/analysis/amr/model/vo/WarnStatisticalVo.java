/*
 * Statistics row for one warning type: its id, name and count, its share of all warnings, a
 * running total share, and the per-vehicle counts behind it. Both percentages are stored as
 * ready-made strings, so no arithmetic happens in this class.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.vo;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.WarnLogCountOfAmrBo;

import java.util.List;

/**
 * <p class="detail">
 * 告警统计vo
 * </p>
 *
 */
public class WarnStatisticalVo {
    private Long id;

    /**
     * count is a boxed Long and is null until set, unlike the long durations in AmrTimeStaticsVo.
     */
    private Long count;

    private String warnName;

    /**
     * 占比
     */
    private String percentage;

    /**
     * 当前总计百分比
     */
    private String percentageSum;

    /**
     * 告警对应车辆bo集合
     */
    private List<WarnLogCountOfAmrBo> warnLogCountOfVehicleList;

    public WarnStatisticalVo() {
    }

    /**
     * Stores the given list itself rather than a copy, so the caller's later changes to that list
     * remain visible through this object.
     */
    public WarnStatisticalVo(Long id, Long count, String warnName, String percentage, String percentageSum, List<WarnLogCountOfAmrBo> warnLogCountOfVehicleList) {
        this.id = id;
        this.count = count;
        this.warnName = warnName;
        this.percentage = percentage;
        this.percentageSum = percentageSum;
        this.warnLogCountOfVehicleList = warnLogCountOfVehicleList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public List<WarnLogCountOfAmrBo> getWarnLogCountOfVehicleList() {
        return warnLogCountOfVehicleList;
    }

    public void setWarnLogCountOfVehicleList(List<WarnLogCountOfAmrBo> warnLogCountOfVehicleList) {
        this.warnLogCountOfVehicleList = warnLogCountOfVehicleList;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getPercentageSum() {
        return percentageSum;
    }

    public void setPercentageSum(String percentageSum) {
        this.percentageSum = percentageSum;
    }

    /**
     * Prints only the id, count, name and vehicle list; the two percentage strings are left out,
     * so logged rows show no share values.
     */
    @Override
    public String toString() {
        return "WarnStatisticalVo{" +
                "id=" + id +
                ", count=" + count +
                ", warnName='" + warnName + '\'' +
                ", warnLogCountOfVehicleList=" + warnLogCountOfVehicleList +
                '}';
    }
}
