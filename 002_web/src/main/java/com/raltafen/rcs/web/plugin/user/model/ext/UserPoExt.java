/*
 * Extends the user record with a role code and a super-administrator flag, each exposed through a
 * plain get/set pair. UserService.getUserList returns pages of this type, so list rows carry role
 * data beside the user fields.
 */
package com.raltafen.rcs.web.plugin.user.model.ext;

import com.raltafen.rcs.web.plugin.user.model.po.UserPo;

import java.io.Serializable;

public class UserPoExt extends UserPo implements Serializable {

    /**
     * 角色码
     */
    private String roleCode;

    /**
     * 是否为超级管理员
     */
    private Boolean superAdmin;

    /**
     * 获取 roleCode
     */
    public String getRoleCode() {
        return roleCode;
    }

    /**
     * 设置 roleCode
     */
    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    /**
     * 获取 superAdmin
     */
    public Boolean getSuperAdmin() {
        return superAdmin;
    }

    /**
     * 设置 superAdmin
     */
    public void setSuperAdmin(Boolean superAdmin) {
        this.superAdmin = superAdmin;
    }
}
