/*
 * Holds one AMR's temperature readings, sorted oldest first, built per AMR by the temperature
 * query.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.vo;

import com.raltafen.rcs.web.plugin.analysis.battery.model.bo.BatteryTemperatureBo;

import java.util.List;

/**
 * @Class description: 电池温度信息
 */
public class BatteryTemperatureVo {

    private List<BatteryTemperatureBo> batteryTempBos;

    public List<BatteryTemperatureBo> getBatteryTempBos() {
        return batteryTempBos;
    }

    public void setBatteryTempBos(List<BatteryTemperatureBo> batteryTempBos) {
        this.batteryTempBos = batteryTempBos;
    }
}
