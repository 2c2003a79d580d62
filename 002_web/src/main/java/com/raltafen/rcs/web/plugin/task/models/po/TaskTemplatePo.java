/*
 * Maps one row of task_template, one step of a task chain template. It points to its chain through
 * taskChainTemplateId and is ordered by sequence. It holds the action, map, end point, loading,
 * docking, waiting and extend settings that are copied by name into a submitted task.
 */
package com.raltafen.rcs.web.plugin.task.models.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 任务模板: one task of a chain template; the task fields a submit copies into a new task, by name.
 */
@Table(name = "task_template")
public class TaskTemplatePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long taskChainTemplateId;
    /**
     * sequence is a Double, so a step can be placed between two others without renumbering them;
     * for example, 1.5 fits between 1.0 and 2.0.
     */
    private Double sequence;
    private Double refTaskSequence;
    private Integer action;
    private Long mapId;
    private String endPointCode;
    private Integer loading;
    private Integer dockingDirection;
    /**
     * waitingTime and ignoreWaitingDistance are boxed and may be null; this class declares no unit
     * for either.
     */
    private Integer waitingTime;
    private Double ignoreWaitingDistance;
    /**
     * extend is free-form text; this class stores it as given and never parses it.
     */
    private String extend;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskChainTemplateId() {
        return taskChainTemplateId;
    }

    public void setTaskChainTemplateId(Long taskChainTemplateId) {
        this.taskChainTemplateId = taskChainTemplateId;
    }

    /**
     * This class never defaults the boxed Double, so a caller sorting steps by this getter must
     * handle null.
     */
    public Double getSequence() {
        return sequence;
    }

    public void setSequence(Double sequence) {
        this.sequence = sequence;
    }

    public Double getRefTaskSequence() {
        return refTaskSequence;
    }

    public void setRefTaskSequence(Double refTaskSequence) {
        this.refTaskSequence = refTaskSequence;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getEndPointCode() {
        return endPointCode;
    }

    public void setEndPointCode(String endPointCode) {
        this.endPointCode = endPointCode;
    }

    public Integer getLoading() {
        return loading;
    }

    public void setLoading(Integer loading) {
        this.loading = loading;
    }

    public Integer getDockingDirection() {
        return dockingDirection;
    }

    public void setDockingDirection(Integer dockingDirection) {
        this.dockingDirection = dockingDirection;
    }

    public Integer getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(Integer waitingTime) {
        this.waitingTime = waitingTime;
    }

    public Double getIgnoreWaitingDistance() {
        return ignoreWaitingDistance;
    }

    public void setIgnoreWaitingDistance(Double ignoreWaitingDistance) {
        this.ignoreWaitingDistance = ignoreWaitingDistance;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
