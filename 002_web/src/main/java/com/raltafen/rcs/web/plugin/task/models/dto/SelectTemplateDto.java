/*
 * Holds template query filters, a group id and a name, on top of the fields inherited from
 * BaseParam.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import com.raltafen.jlego.base.BaseParam;

/**
 * 任务链模板查询Dto
 */
public class SelectTemplateDto extends BaseParam {
    private Long groupId;
    private String name;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
