/*
 * Serializable holder that pairs one calling-device task link row with one task chain template
 * row, so both can travel together. It has plain getters and setters and no logic.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.vo;

import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceTaskRefPo;
import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;

import java.io.Serializable;

public class CallingDeviceDetails implements Serializable{

    /**
     * Both fields start as null and are set independently; nothing here checks that the template
     * belongs to the link.
     */
    private CallingDeviceTaskRefPo callingDeviceTaskRefPo;

    private TaskChainTemplatePo taskChainTemplatePo;

    public CallingDeviceTaskRefPo getCallingDeviceTaskRefPo() {
        return callingDeviceTaskRefPo;
    }

    public void setCallingDeviceTaskRefPo(CallingDeviceTaskRefPo callingDeviceTaskRefPo) {
        this.callingDeviceTaskRefPo = callingDeviceTaskRefPo;
    }

    public TaskChainTemplatePo getTaskChainTemplatePo() {
        return taskChainTemplatePo;
    }

    public void setTaskChainTemplatePo(TaskChainTemplatePo taskChainTemplatePo) {
        this.taskChainTemplatePo = taskChainTemplatePo;
    }
}
