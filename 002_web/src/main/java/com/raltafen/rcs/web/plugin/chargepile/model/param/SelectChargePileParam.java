/*
 * Filters the charge pile list, alongside the paging fields from BaseParam; a null filter adds no
 * condition. A non-null but empty model id list makes the result empty.
 */
package com.raltafen.rcs.web.plugin.chargepile.model.param;

import com.raltafen.jlego.base.BaseParam;

import java.util.List;

public class SelectChargePileParam extends BaseParam {
    /**
     * Resolved to the area's topology maps; an area with no maps yields an empty page.
     */
    private Long areaId;
    /**
     * 查询搭载在该地图下的充电桩
     */
    private Long mapId;

    /**
     * 充电桩类型
     */
    private List<Long> chargeModelIds;


    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public List<Long> getChargeModelIds() {
        return chargeModelIds;
    }

    public void setChargeModelIds(List<Long> chargeModelIds) {
        this.chargeModelIds = chargeModelIds;
    }
}
