package com.raltafen.rcs.web.plugin.map.model.bo;

import com.raltafen.jlego.base.BaseParam;

import java.util.List;

/**
 * Area and map list query: a name keyword and the area ids to list (empty: all of the login's areas).
 */
public class AreaMapBo extends BaseParam {
    /**
     * 名称关键字
     */
    private String name;

    /**
     * 区域id
     */
    private List<Long> areaIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(List<Long> areaIds) {
        this.areaIds = areaIds;
    }
}
