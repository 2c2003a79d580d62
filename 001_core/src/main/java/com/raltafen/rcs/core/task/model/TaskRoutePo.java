/*
 * Maps the task_route table through its generated id key alone.
 */
package com.raltafen.rcs.core.task.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Task route row; no caller reads more than the key.
 */
@Table(name = "task_route")
public class TaskRoutePo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null before insert; the database assigns the key and it is read back here.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
