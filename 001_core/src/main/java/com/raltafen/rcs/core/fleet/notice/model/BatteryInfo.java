/*
 * Serializable holder for a battery's serial number and charge count. chargeNum is a boxed
 * Integer, so null can mean not reported, and the battery handler relies on that.
 */
package com.raltafen.rcs.core.fleet.notice.model;

import java.io.Serializable;

public class BatteryInfo implements Serializable {
    private String batterySerialNumber;
    private Integer chargeNum;

    public String getBatterySerialNumber() {
        return batterySerialNumber;
    }

    public void setBatterySerialNumber(String batterySerialNumber) {
        this.batterySerialNumber = batterySerialNumber;
    }

    public Integer getChargeNum() {
        return chargeNum;
    }

    public void setChargeNum(Integer chargeNum) {
        this.chargeNum = chargeNum;
    }
}
