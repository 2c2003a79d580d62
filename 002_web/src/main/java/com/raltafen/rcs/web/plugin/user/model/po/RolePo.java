/*
 * Row of the role table; a user names its role through roleId, and a role's permissions are the
 * role_permission rows with its id as rId.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A role; super admin roles see every area, group and permission.
 */
@Table(name = "role")
public class RolePo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert; this is the value users store as roleId and role_permission rows store
     * as rId.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 角色码(角色名)，唯一
     */
    private String roleCode;

    /**
     * 是否为超级管理员
     */
    private Boolean superAdmin;

    /**
     * 创建时间
     */
    private Date creatTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    /**
     * Boxed, so null is possible besides true and false.
     */
    public Boolean getSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(Boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    /**
     * Spelled creatTime in the getter and setter too, so that is also the bean property name.
     */
    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }
}
