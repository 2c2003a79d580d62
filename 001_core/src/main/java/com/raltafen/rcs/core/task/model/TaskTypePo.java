/*
 * Maps one row of the task_type table: an action code, its display name and a flag for whether it
 * is listed.
 */
package com.raltafen.rcs.core.task.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A task type offered to users; action is the TaskTypeEnum code.
 */
@Table(name = "task_type")
public class TaskTypePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Same code space as TaskPo.action, so a TaskPo can be matched to its type by this value.
     */
    private Integer action;
    private String name;
    /** 1 listed, 0 hidden */
    private Integer enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxed, so test with Integer.valueOf(1).equals(enable) or unbox after a null check; == on
     * Integer compares references.
     */
    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }
}
