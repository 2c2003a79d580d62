package com.raltafen.rcs.web.plugin.equipment.model.param;

import com.raltafen.jlego.base.BaseParam;
import com.raltafen.rcs.core.utils.SpringContextUtil;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 外部设备查询参数: areas, maps and type to filter by.
 */
public class SelectEquipmentParams extends BaseParam {

    private List<Long> areaIds;

    private List<Long> mapIds;

    private Long typeId;

    public List<Long> getAreaIds() {
        return areaIds;
    }

    public List<Long> getMapIds() {
        return mapIds;
    }

    public Long getTypeId() {
        return typeId;
    }

    /**
     * Limits areaIds to the areas of the logged-in identity: with none requested, all of them;
     * otherwise only the requested ones it may see.
     */
    public SelectEquipmentParams setIdentityAreaIds() {
        List<Long> identityAreaIds = SpringContextUtil.getBean(IdentityManage.class).getAreaIds();
        if (CollectionUtils.isEmpty(areaIds)) {
            areaIds = identityAreaIds;
        } else {
            areaIds.retainAll(identityAreaIds);
        }
        return this;
    }
}
