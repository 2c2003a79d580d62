package com.raltafen.rcs.web.plugin.amr.models.vo;

import com.raltafen.rcs.core.fleet.model.AmrPo;

/**
 * A row of the amr list: the amr with the names of its type, area and group.
 */
public class AmrListVo extends AmrPo {
    /**
     * 车辆类型(amr_type.model)
     */
    private String typeModel;

    /**
     * 区域名称
     */
    private String areaName;

    /**
     * 分组名称
     */
    private String groupName;

    public String getTypeModel() {
        return typeModel;
    }

    public void setTypeModel(String typeModel) {
        this.typeModel = typeModel;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
