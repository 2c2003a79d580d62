/*
 * Wraps one AMR's charge-level series. The service builds one instance per AMR found in the
 * filtered logs, with readings sorted oldest first. Each reading carries the AMR name when the AMR
 * table has the id.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.vo;

import com.raltafen.rcs.web.plugin.analysis.battery.model.bo.BatteryPowerChangeBo;

import java.util.List;

/**
 * @Class description: 电池电量变化信息集合表
 */
public class BatteryPowerChangeVo {

    /**
     * One reading per log row, all for the same AMR.
     */
    private List<BatteryPowerChangeBo> powerChangeBos;

    public BatteryPowerChangeVo() {
    }

    public BatteryPowerChangeVo(List<BatteryPowerChangeBo> powerChangeBos) {
        this.powerChangeBos = powerChangeBos;
    }

    public List<BatteryPowerChangeBo> getPowerChangeBos() {
        return powerChangeBos;
    }

    public void setPowerChangeBos(List<BatteryPowerChangeBo> powerChangeBos) {
        this.powerChangeBos = powerChangeBos;
    }

    @Override
    public String toString() {
        return "BatteryPowerChangeVo{" +
                "powerChangeBos=" + powerChangeBos +
                '}';
    }
}
