/*
 * Maps one row of plan_task_execute, recording for a plan and a template the run's time window,
 * its loop and execute counts, and its status. PlanTaskExecuteDetail extends this class to add the
 * template name for display.
 */
package com.raltafen.rcs.web.plugin.task.models.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 计划任务执行: one run of a plan (one a day for a daily plan), counting its submitted chains.
 */
@Table(name = "plan_task_execute")
public class PlanTaskExecutePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long planTaskId;
    private Long taskChainTemplateId;
    /**
     * startTime and endTime are mutable Date objects, shared with callers through the getters and
     * setters without copying.
     */
    private Date startTime;
    private Date endTime;
    /**
     * loopCount and executeCount are separate columns; this class neither compares them nor
     * updates one from the other.
     */
    private Integer loopCount;
    private Integer executeCount;
    /**
     * status is a bare Integer with no enum type bound here. PlanTaskExecuteEnum lists the values
     * 0 and 1, but nothing in this class enforces them.
     */
    private Integer status;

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

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(Integer loopCount) {
        this.loopCount = loopCount;
    }

    public Integer getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(Integer executeCount) {
        this.executeCount = executeCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
