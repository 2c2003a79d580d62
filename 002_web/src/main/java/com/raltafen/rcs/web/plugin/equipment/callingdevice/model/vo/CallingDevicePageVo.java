/*
 * Page row for the device list. It holds every calling-device field inherited from
 * CallingDevicePo, plus a type name and a button count, and it is the row type returned by the
 * custom list queries.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.vo;

import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDevicePo;

import java.io.Serializable;

public class CallingDevicePageVo extends CallingDevicePo implements Serializable {
    private String typeName;

    /**
     * This is Integer rather than int, so it stays null when no count was filled in.
     */
    private Integer buttonsNum;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getButtonsNum() {
        return buttonsNum;
    }

    public void setButtonsNum(Integer buttonsNum) {
        this.buttonsNum = buttonsNum;
    }
}
