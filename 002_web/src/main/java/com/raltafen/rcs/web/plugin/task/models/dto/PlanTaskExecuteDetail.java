/*
 * Adds a template name to the inherited execution-row fields, so one object can carry a joined
 * query result; it adds no logic.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskExecutePo;

/**
 * 计划任务执行详情: an execution row with its template's name.
 */
public class PlanTaskExecuteDetail extends PlanTaskExecutePo {
    private String taskChainTemplateName;

    public String getTaskChainTemplateName() {
        return taskChainTemplateName;
    }

    public void setTaskChainTemplateName(String taskChainTemplateName) {
        this.taskChainTemplateName = taskChainTemplateName;
    }
}
