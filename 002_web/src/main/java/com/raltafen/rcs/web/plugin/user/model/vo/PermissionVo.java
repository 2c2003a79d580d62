/*
 * Pairs one permission record with the first-level and second-level menu records it belongs to.
 * PermissionServiceImpl.getRolePermission builds one per permission and sets a menu only when that
 * menu is found, so either menu field may stay null. Its comparator then reads these menus to
 * order the list.
 */
package com.raltafen.rcs.web.plugin.user.model.vo;

import com.raltafen.rcs.web.plugin.user.model.po.MenuFirstPo;
import com.raltafen.rcs.web.plugin.user.model.po.MenuSecondPo;
import com.raltafen.rcs.web.plugin.user.model.po.PermissionPo;

import java.io.Serializable;

/**
 * @Type PermissionVo.java
 * @Desc 权限
 */
public class PermissionVo implements Serializable {

    /**
     *  权限
     */
    private PermissionPo permissionPo;

    /**
     * 一级菜单
     */
    private MenuFirstPo menuFirstPo;


    /**
     * 二级菜单
     */
    private MenuSecondPo menuSecondPo;


    public PermissionPo getPermissionPo() {
        return permissionPo;
    }

    public void setPermissionPo(PermissionPo permissionPo) {
        this.permissionPo = permissionPo;
    }

    public MenuFirstPo getMenuFirstPo() {
        return menuFirstPo;
    }

    public void setMenuFirstPo(MenuFirstPo menuFirstPo) {
        this.menuFirstPo = menuFirstPo;
    }

    public MenuSecondPo getMenuSecondPo() {
        return menuSecondPo;
    }

    public void setMenuSecondPo(MenuSecondPo menuSecondPo) {
        this.menuSecondPo = menuSecondPo;
    }
}
