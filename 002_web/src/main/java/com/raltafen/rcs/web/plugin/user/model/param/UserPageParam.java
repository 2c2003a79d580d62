/*
 * Filter fields of the user list query, on top of what BaseParam carries; either one may be null.
 */
package com.raltafen.rcs.web.plugin.user.model.param;

import com.raltafen.jlego.base.BaseParam;

/**
 * User list query: optional role id and a username keyword.
 */
public class UserPageParam extends BaseParam {

    private Long roleId;

    private String keyWord;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
