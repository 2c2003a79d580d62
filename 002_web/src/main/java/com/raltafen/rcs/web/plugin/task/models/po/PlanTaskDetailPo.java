/*
 * Maps one row of plan_task_detail, which joins a plan to one task chain template. A plan that
 * submits several templates therefore needs several rows.
 */
package com.raltafen.rcs.web.plugin.task.models.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 计划任务详情: a task chain template the plan submits.
 */
@Table(name = "plan_task_detail")
public class PlanTaskDetailPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Both ids are boxed Longs and may be null; this class declares no constraint between them.
     */
    private Long planTaskId;
    private Long taskChainTemplateId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPlanTaskId() {
        return planTaskId;
    }

    public void setPlanTaskId(Long planTaskId) {
        this.planTaskId = planTaskId;
    }

    public Long getTaskChainTemplateId() {
        return taskChainTemplateId;
    }

    public void setTaskChainTemplateId(Long taskChainTemplateId) {
        this.taskChainTemplateId = taskChainTemplateId;
    }
}
