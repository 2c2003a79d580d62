/*
 * Persistent row of calling_device_log, one per logged press. It stores the device's id together
 * with its code and IP, the button pressed, the submitted task chain id and the reply message.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 呼叫记录: one button press and how it was answered.
 */
@Table(name = "calling_device_log")
public class CallingDeviceLogPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled from the generated key on insert.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * deviceCode and deviceIp are stored on the row itself, not read through deviceId, so editing
     * the device does not change logged rows.
     */
    private Long deviceId;

    private String deviceCode;

    private String deviceIp;

    /**
     * 按钮名称, e.g. 按钮1
     */
    private String buttonId;

    /**
     * id of the task chain submitted, null when none was
     */
    private Long taskId;

    /**
     * error message of the reply, null on success
     */
    private String response;

    /**
     * No default here; whoever builds the row sets it.
     */
    private Date insertTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getButtonId() {
        return buttonId;
    }

    /**
     * Text such as a button label, unlike CallingDeviceTaskRefPo.buttonId, which is the numeric
     * bit mask from the frame.
     */
    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }
}
