/*
 * Maps one row of the task_push table: a push of a whole chain, or of one task within it, with its
 * state, failed-attempt count and times. A chain-level row has taskId null, so a null test on
 * taskId tells the two kinds apart. Holds data only, through plain getters and setters.
 */
package com.raltafen.rcs.core.task.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A pending or finished push of a chain, or of one of its tasks, to task.push.url.
 */
@Table(name = "task_push")
public class TaskPushPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null before insert; the database assigns it.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Set for both kinds of push; for a task-level row it is the chain of that task.
     */
    private Long taskChainId;
    /** null for a chain-level push */
    private Long taskId;
    /** 0 pending, TaskPushEnum.RECEIVE_YES done */
    private Integer status;
    /** failed attempts */
    private Integer pushIndex;
    private Date insertTime;
    private Date finishTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskChainId() {
        return taskChainId;
    }

    public void setTaskChainId(Long taskChainId) {
        this.taskChainId = taskChainId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * Compare by value against 0 or TaskPushEnum.RECEIVE_YES; the boxed code may be null on a row
     * built in memory.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPushIndex() {
        return pushIndex;
    }

    /**
     * Incremented by callers after each failed attempt; starts from whatever the insert stored.
     */
    public void setPushIndex(Integer pushIndex) {
        this.pushIndex = pushIndex;
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }
}
