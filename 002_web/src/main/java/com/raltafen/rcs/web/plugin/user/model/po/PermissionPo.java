/*
 * Row of the permission table that ties an interface path to a menu entry and a view-or-operate
 * type; roles reach it through role_permission rows whose pId holds this id.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A permission under a first-level and optionally a second-level menu.
 */
@Table(name = "permission")
public class PermissionPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert; this is the value a role_permission row stores as pId.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 权限名
     */
    private String name;

    /**
     * 对应的接口路径
     */
    private String url;

    /**
     * 权限类型: 0 查看, 1 操作
     */
    private Integer permissionType;

    /**
     * 一级菜单id
     */
    private Long firstMenuId;

    /**
     * 二级菜单id，可为空
     */
    private Long secondMenuId;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Boxed Integer: null is possible and is neither of the two documented values.
     */
    public Integer getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(Integer permissionType) {
        this.permissionType = permissionType;
    }

    public Long getFirstMenuId() {
        return firstMenuId;
    }

    public void setFirstMenuId(Long firstMenuId) {
        this.firstMenuId = firstMenuId;
    }

    /**
     * A null value here means the permission sits directly under its first-level menu.
     */
    public Long getSecondMenuId() {
        return secondMenuId;
    }

    public void setSecondMenuId(Long secondMenuId) {
        this.secondMenuId = secondMenuId;
    }
}
