/*
 * Persistent row of the group table holding a group name and its area id. The table name is
 * written in backticks because GROUP is a reserved SQL word, and backtick quoting is MySQL style.
 * AmrGroupConfigPo rows point at a group through groupId.
 */
package com.raltafen.rcs.core.group.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Group of an area.
 */
@Table(name = "`group`")
public class GroupPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String groupName;
    private Long areaId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }
}
