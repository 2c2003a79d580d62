/*
 * Carries the filters of the AMR list query: area and group id lists, a name for fuzzy matching, a
 * type id and a device id. setIdentityAreaIds and setIdentityGroupIds narrow the requested lists
 * to those of the current login, read from the IdentityManage bean, and return this so they chain.
 * Call them after the request values are set, since setAreaIds or setGroupIds afterwards would
 * replace the narrowed list.
 */
package com.raltafen.rcs.web.plugin.amr.models.param;

import com.raltafen.jlego.base.BaseParam;
import com.raltafen.rcs.core.utils.SpringContextUtil;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * 小车列表查询条件Param
 */
public class SelectAmrParams extends BaseParam {
    /**
     * 区域id
     */
    private List<Long> areaIds;

    /**
     * 分组id
     */
    private List<Long> groupIds;

    /**
     * 小车名称(模糊匹配)
     */
    private String name;

    /**
     * 车辆类型id
     */
    private Long type;

    /**
     * Amr设备的id
     */
    private String amrId;

    /**
     * Limits areaIds to the login's areas: all of them when none were asked for.
     */
    public SelectAmrParams setIdentityAreaIds() {
        // Looks the bean up on each call, so a Spring context must be running.
        this.areaIds = limit(this.areaIds, SpringContextUtil.getBean(IdentityManage.class).getAreaIds());
        return this;
    }

    /**
     * Limits groupIds to the login's groups: all of them when none were asked for.
     */
    public SelectAmrParams setIdentityGroupIds() {
        this.groupIds = limit(this.groupIds, SpringContextUtil.getBean(IdentityManage.class).getGroupIds());
        return this;
    }

    private static List<Long> limit(List<Long> asked, List<Long> allowed) {
        // Null and empty are treated alike; asked null with allowed [1, 2] gives [1, 2].
        if (CollectionUtils.isEmpty(asked)) {
            return allowed;
        }
        // Keeps the order and duplicates of asked; asked [2, 5] with allowed [1, 2] gives [2], and
        // asked [5] gives an empty list rather than the allowed list. A null allowed throws
        // NullPointerException here when asked is non-empty.
        return asked.stream().filter(allowed::contains).collect(Collectors.toList());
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public String getAmrId() {
        return amrId;
    }

    public void setAmrId(String amrId) {
        this.amrId = amrId;
    }
}
