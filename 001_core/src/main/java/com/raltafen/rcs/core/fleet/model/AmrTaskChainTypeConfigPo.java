/*
 * Persistence row of amr_task_chain_type_config listing the task chain types one AMR takes, kept
 * as a JSON array string such as [1,3].
 */
package com.raltafen.rcs.core.fleet.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Task chain types an AMR takes.
 */
@Table(name = "amr_task_chain_type_config")
public class AmrTaskChainTypeConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * One AMR per row. The class stores the JSON as raw text and does not parse it.
     */
    private Long amrId;
    /** JSON array of task chain types, e.g. [1,3] */
    private String taskChainTypeInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public String getTaskChainTypeInfo() {
        return taskChainTypeInfo;
    }

    public void setTaskChainTypeInfo(String taskChainTypeInfo) {
        this.taskChainTypeInfo = taskChainTypeInfo;
    }
}
