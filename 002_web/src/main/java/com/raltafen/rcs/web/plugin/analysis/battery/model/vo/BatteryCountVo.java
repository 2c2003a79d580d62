/*
 * Pairs two battery counts, all batteries and the online ones, and is returned unchanged from the
 * mapper's count query.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.vo;

/**
 * @Class description: 电池数量统计
 */
public class BatteryCountVo {

    /**
     * Both counts are boxed Integers, so either can be null when the query or the caller leaves it
     * unset.
     */
    private Integer totalBattery;

    private Integer onlineBattery;

    public BatteryCountVo() {
    }

    public BatteryCountVo(Integer totalBattery, Integer onlineBattery) {
        this.totalBattery = totalBattery;
        this.onlineBattery = onlineBattery;
    }

    public Integer getTotalBattery() {
        return totalBattery;
    }

    public void setTotalBattery(Integer totalBattery) {
        this.totalBattery = totalBattery;
    }

    public Integer getOnlineBattery() {
        return onlineBattery;
    }

    public void setOnlineBattery(Integer onlineBattery) {
        this.onlineBattery = onlineBattery;
    }

    @Override
    public String toString() {
        return "BatteryCountVo{" +
                "totalBattery=" + totalBattery +
                ", onlineBattery=" + onlineBattery +
                '}';
    }
}
