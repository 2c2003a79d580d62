/*
 * Persistent row of amr_group_config linking an AMR id to a GroupPo id. The class holds only the
 * pair, and nothing here stops the same pair from being stored twice.
 */
package com.raltafen.rcs.core.group.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Binding of an AMR to a group.
 */
@Table(name = "amr_group_config")
public class AmrGroupConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the binding row itself, separate from both linked ids.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long amrId;
    private Long groupId;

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

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
