/*
 * Persistent row of the task_chain table for one chain of tasks. It holds the chain's id and uuid,
 * its type, status and priority, its area and group, the bound and candidate AMR, replace and
 * repeat flags, where it came from, a push switch, and its create, modify, start and finish times
 * with the time taken. It only holds values; every field is boxed and may be null.
 */
package com.raltafen.rcs.core.task.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 任务链: one task chain row; its tasks are TaskPo rows with its id as taskChainId.
 */
@Table(name = "task_chain")
public class TaskChainPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /** changed-row check: updates match on id and uuid */
    private String uuid;
    private String name;
    /** task chain type, matched against the AMR's task chain type list */
    private Integer type;
    /** TaskChainStatusEnum */
    private Integer status;
    /** higher runs first */
    private Integer priority;
    private Long areaId;
    private Long groupId;
    /** AMR bound to the chain */
    private Long amrId;
    /** AMR chosen but not yet started */
    private Long candidateAmrId;
    /**
     * Boolean flags may be null, so they need a null check before use in a condition.
     */
    private Boolean replaceable;
    private Boolean repeatFlag;
    /** LoginType ordinal of the submitter */
    private Integer comeFrom;
    private String fromDetail;
    /** non-zero: the chain and its tasks are pushed to task.push.url */
    private Integer isReturn;
    /**
     * The Date fields keep the caller's objects as given, and the getters return them as stored,
     * so mutating a returned Date changes this entity.
     */
    private Date createTime;
    private Date modifyTime;
    private Date startTime;
    private Date finishTime;
    /**
     * Stored as given; nothing here computes it from startTime and finishTime.
     */
    private Long timeTakes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * An update built with a uuid other than the stored one matches no row, since it matches on id
     * and uuid together.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Higher runs first, so a chain with priority 10 is taken before one with 3; unboxing a null
     * priority throws NullPointerException.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    /**
     * The candidate and bound AMR are separate fields; nothing here keeps them in step or clears
     * one when the other is set.
     */
    public Long getCandidateAmrId() {
        return candidateAmrId;
    }

    public void setCandidateAmrId(Long candidateAmrId) {
        this.candidateAmrId = candidateAmrId;
    }

    public Boolean getReplaceable() {
        return replaceable;
    }

    public void setReplaceable(Boolean replaceable) {
        this.replaceable = replaceable;
    }

    public Boolean getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(Boolean repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    /**
     * Stored as an ordinal, so its meaning depends on LoginType's declaration order; reordering
     * that enum changes what stored numbers mean.
     */
    public Integer getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(Integer comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getFromDetail() {
        return fromDetail;
    }

    public void setFromDetail(String fromDetail) {
        this.fromDetail = fromDetail;
    }

    public Integer getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(Integer isReturn) {
        this.isReturn = isReturn;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public Long getTimeTakes() {
        return timeTakes;
    }

    public void setTimeTakes(Long timeTakes) {
        this.timeTakes = timeTakes;
    }
}
