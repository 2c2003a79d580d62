/*
 * One row per role and permission pair; a role's permissions are the pId of every row carrying its
 * id as rId.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Grants one permission (pId) to one role (rId).
 */
@Table(name = "role_permission")
public class RolePermissionPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 角色id
     */
    private Long rId;

    /**
     * 权限id
     */
    private Long pId;

    public RolePermissionPo() {
    }

    /**
     * Leaves id null so that the insert generates it.
     */
    public RolePermissionPo(Long rId, Long pId) {
        this.rId = rId;
        this.pId = pId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Named getrId and not getRId, because bean introspection reads getRId as the property RId;
     * the same holds for getpId.
     */
    public Long getrId() {
        return rId;
    }

    public void setrId(Long rId) {
        this.rId = rId;
    }

    public Long getpId() {
        return pId;
    }

    public void setpId(Long pId) {
        this.pId = pId;
    }
}
