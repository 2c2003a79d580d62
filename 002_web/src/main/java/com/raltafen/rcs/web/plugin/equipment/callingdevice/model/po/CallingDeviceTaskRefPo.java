/*
 * Persistent row of calling_device_task_ref linking one device and one button value to one task
 * chain template, with a generated id and plain getters and setters.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 呼叫器按钮绑定: the task chain template (taskId) a button of a device submits.
 */
@Table(name = "calling_device_task_ref")
public class CallingDeviceTaskRefPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long deviceId;

    /**
     * The button bit mask sent in the frame (1, 2, 4 ...)
     */
    private Long buttonId;

    /**
     * 任务链模板id
     */
    private Long taskId;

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

    public Long getButtonId() {
        return buttonId;
    }

    /**
     * Each button is one bit, so the values run 1, 2, 4, 8: the third button is 4 (binary 100),
     * and the byte at index 4 of a press frame carries the same mask.
     */
    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
