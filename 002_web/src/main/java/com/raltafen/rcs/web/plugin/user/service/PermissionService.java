/*
 * Declares the lookup of a role's permissions, each returned with its first- and second-level
 * menus.
 */
package com.raltafen.rcs.web.plugin.user.service;

import com.raltafen.rcs.web.plugin.user.model.vo.PermissionVo;

import java.util.List;

public interface PermissionService {

    /**
     * 获取用户的角色权限
     * @param roleId
     * @return
     */
    List<PermissionVo> getRolePermission(Long roleId);

}
