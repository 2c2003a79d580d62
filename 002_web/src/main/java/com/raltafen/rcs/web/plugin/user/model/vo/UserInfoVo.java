/*
 * Bundles a user with its role and the lists of areas and groups attached to it, in the shape
 * UserService.getUserByInfo returns. The four fields are independent holders with plain accessors.
 * Nothing here ties the role, areas or groups to the user, so the caller filling the object
 * decides that they match.
 */
package com.raltafen.rcs.web.plugin.user.model.vo;

import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.web.plugin.user.model.po.RolePo;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;

import java.io.Serializable;
import java.util.List;

public class UserInfoVo implements Serializable {

    /**
     * 用户
     */
    private UserPo userPo;

    /**
     * 角色
     */
    private RolePo rolePo;

    /**
     * 区域
     */
    private List<AreaPo> areas;

    /**
     * 分组
     */
    private List<GroupPo> groups;

    public UserPo getUserPo() {
        return userPo;
    }

    public void setUserPo(UserPo userPo) {
        this.userPo = userPo;
    }

    public List<AreaPo> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaPo> areas) {
        this.areas = areas;
    }

    public List<GroupPo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupPo> groups) {
        this.groups = groups;
    }

    public RolePo getRolePo() {
        return rolePo;
    }

    public void setRolePo(RolePo rolePo) {
        this.rolePo = rolePo;
    }
}
