/*
 * Bundles a task chain template with its task templates so they can be submitted as one body. It
 * has no logic and does not link the two parts, so matching the task templates to the chain
 * template is left to the code that reads it.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;
import com.raltafen.rcs.web.plugin.task.models.po.TaskTemplatePo;

import java.util.List;

/**
 * TaskChainTemplateDto 任务链模板提交Dto
 */
public class TaskChainTemplateDto {
    private TaskChainTemplatePo taskChainTemplatePo;
    private List<TaskTemplatePo> taskTemplatePos;

    public TaskChainTemplatePo getTaskChainTemplatePo() {
        return taskChainTemplatePo;
    }

    public void setTaskChainTemplatePo(TaskChainTemplatePo taskChainTemplatePo) {
        this.taskChainTemplatePo = taskChainTemplatePo;
    }

    public List<TaskTemplatePo> getTaskTemplatePos() {
        return taskTemplatePos;
    }

    public void setTaskTemplatePos(List<TaskTemplatePo> taskTemplatePos) {
        this.taskTemplatePos = taskTemplatePos;
    }

}
