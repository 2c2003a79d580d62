package com.raltafen.rcs.web.plugin.user.model.param;

import com.raltafen.jlego.base.BaseParam;

/**
 * Role list query: an optional role code keyword.
 */
public class RolePageParam extends BaseParam {

    private String keyWord;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
