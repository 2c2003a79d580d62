/*
 * Query filter for AMR to task chain type links, narrowing by area id and AMR id. Both are
 * nullable Longs, unlike the String amrId in the config param and vo, and toString omits any
 * fields inherited from BaseParam.
 */
package com.raltafen.rcs.web.plugin.amr.models.param;

import com.raltafen.jlego.base.BaseParam;

/**
 * 小车-任务链类型关联查询条件Param
 */
public class SelectAmrTaskChainTypeConfigParam extends BaseParam {
    /**
     * Area的id
     */
    private Long areaId;

    /**
     * Amr设备的id
     */
    private Long amrId;

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    @Override
    public String toString() {
        return "SelectAmrTaskChainTypeConfigParam{" +
                "areaId=" + areaId +
                ", amrId=" + amrId +
                '}';
    }


}
