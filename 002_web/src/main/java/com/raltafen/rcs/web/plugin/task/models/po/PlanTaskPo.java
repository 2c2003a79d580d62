/*
 * Maps one row of plan_task: a named plan with a loop type, a loop count, a time window, an enable
 * flag and a status. Every field is boxed, so any of them may be null until set.
 */
package com.raltafen.rcs.web.plugin.task.models.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 计划任务 (loopType 0: once in [startTime, endTime], 1: every day from the start time of day; status: 0 未开始, see PlanTaskEnum).
 */
@Table(name = "plan_task")
public class PlanTaskPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String name;
    /**
     * With loopType 0 the plan runs once between startTime and endTime. With 1 it repeats daily at
     * startTime's time of day; for example, a start of 08:30 gives one run at 08:30 each day.
     */
    private Integer loopType;
    private Integer loopCount;
    private Date startTime;
    private Date endTime;
    private Boolean enable;
    /**
     * status stays at the column default 0 until an execution is made; PlanTaskEnum names only 1
     * and 2, so 0 has no constant.
     */
    private Integer status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLoopType() {
        return loopType;
    }

    public void setLoopType(Integer loopType) {
        this.loopType = loopType;
    }

    public Integer getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(Integer loopCount) {
        this.loopCount = loopCount;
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

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
