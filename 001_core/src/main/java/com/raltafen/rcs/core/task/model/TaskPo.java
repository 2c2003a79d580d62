/*
 * Maps one row of the task table, which is one step of a task chain with its target point, action
 * and status codes, AMR and timing values. It holds data only, through plain getters and setters,
 * and has no logic of its own. Code and status values are boxed Integer or Double, so any of them
 * may be null and compares by value only through equals or unboxing.
 */
package com.raltafen.rcs.core.task.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 任务: one step of a task chain, run in sequence order.
 */
@Table(name = "task")
public class TaskPo implements Serializable {
    /**
     * Fixed so serialized TaskPo objects stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null before insert; the generator named JDBC has the database assign the key, and it is read
     * back into this field.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /** changed-row check: updates match on id and uuid */
    private String uuid;
    /**
     * Id of the owning chain; together with sequence it places the task within that chain.
     */
    private Long taskChainId;
    /** order in the chain */
    private Double sequence;
    /** later tasks with the same value fail with this one */
    private Double refTaskSequence;
    /** TaskTypeEnum */
    private Integer action;
    /** TaskStatusEnum */
    private Integer status;
    /**
     * Id of the AMR that runs the task.
     */
    private Long amrId;
    /**
     * Id of the map the task belongs to.
     */
    private Long mapId;
    /** target vertex code */
    private String endPointCode;
    /** LoadStatusEnum */
    private Integer loading;
    private Integer dockingDirection;
    /** seconds the AMR waits after the chain */
    private Integer waitingTime;
    private Double ignoreWaitingDistance;
    /** JSON of expand keys */
    private String extend;
    private Date createTime;
    private Date modifyTime;
    private Date startTime;
    private Date finishTime;
    private Long timeTakes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setting a different uuid than the stored one makes an id-and-uuid update match no row.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getTaskChainId() {
        return taskChainId;
    }

    public void setTaskChainId(Long taskChainId) {
        this.taskChainId = taskChainId;
    }

    /**
     * Returns a boxed Double that may be null; compare by value, since == on two Double objects
     * compares references.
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

    /**
     * Integer values above 127 are not cached, so compare the status code with equals or after
     * unboxing, never with ==.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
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
