/*
 * Maps one row of task_chain_template, the stored shape of a task chain: its name, type, priority,
 * area, group, robot, repeat, enable and return settings, plus its creation time. TaskTemplatePo
 * rows point back to it through taskChainTemplateId.
 */
package com.raltafen.rcs.web.plugin.task.models.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 任务链模板: the task chain fields a submit copies into a new chain, by name.
 */
@Table(name = "task_chain_template")
public class TaskChainTemplatePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Submitted chains are copied by name and checked by name under the repeatFlag rule, so
     * renaming a template changes which unfinished chains count against it.
     */
    private String name;
    private Integer type;
    private Integer priority;
    private Long areaId;
    private Long groupId;
    /**
     * areaId, groupId and amrId are boxed, so a template may leave any of them null.
     */
    private Long amrId;
    /** with enable: submitted again even while chains of its name are unfinished; a plan submits its whole count at once */
    private Boolean repeatFlag;
    /**
     * enable is the second half of the repeatFlag rule; if either flag is false, repeated
     * submission does not apply.
     */
    private Boolean enable;
    /**
     * isReturn is an Integer rather than a Boolean like the other flags, so values other than 0
     * and 1 can be stored.
     */
    private Integer isReturn;
    private Date createTime;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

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
     * Returns the boxed flag, which may be null; a caller that unboxes it to boolean throws
     * NullPointerException on null.
     */
    public Boolean getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(Boolean repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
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
}
