package com.raltafen.rcs.web.plugin.user.model.param;

import com.raltafen.rcs.web.plugin.user.model.po.UserPo;

import java.util.List;

/**
 * Body of user add/update: the user row and the area and group ids granted to it.
 */
public class UserRegisterParam {

    private UserPo userPo;

    /**
     * 授权区域
     */
    private List<Long> areaIds;

    /**
     * 授权管理组
     */
    private List<Long> groupIds;

    public UserPo getUserPo() {
        return userPo;
    }

    public void setUserPo(UserPo userPo) {
        this.userPo = userPo;
    }

    public List<Long> getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(List<Long> areaIds) {
        this.areaIds = areaIds;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }
}
