package com.raltafen.rcs.web.plugin.user.model.param;

import com.raltafen.rcs.web.plugin.user.model.po.RolePo;

import java.util.List;

/**
 * Body of role add/update: the role row and the permission ids granted to it.
 */
public class RoleRegisterParam {

    private RolePo rolePo;

    private List<Long> permissionIds;

    public RolePo getRolePo() {
        return rolePo;
    }

    public void setRolePo(RolePo rolePo) {
        this.rolePo = rolePo;
    }

    public List<Long> getPermissionIds() {
        return permissionIds;
    }

    public void setPermissionIds(List<Long> permissionIds) {
        this.permissionIds = permissionIds;
    }
}
