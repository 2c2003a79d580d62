/*
 * One entry in the filter options for the battery-log page. It joins an area's id and name with
 * the AMR and battery entries listed under it. The service returns a list of these straight from
 * the mapper, and the client can use them to fill the area, AMR and battery lists of
 * AmrBatteryLogPageParam.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.model.vo;

import com.raltafen.rcs.web.plugin.analysis.battery.model.bo.AreaAmrBatteryBo;

import java.util.List;

/**
 * @Class description: 查询车辆电池日志筛选条件
 */
public class BatteryLogPageConditionsVo {

    private Long areaId;

    private String areaName;

    /**
     * Entries under this area. The list reference is stored as given, so later changes to the
     * caller's list show up here.
     */
    private List<AreaAmrBatteryBo> amrBatteryBoList;

    public BatteryLogPageConditionsVo() {
    }

    public BatteryLogPageConditionsVo(Long areaId, String areaName, List<AreaAmrBatteryBo> amrBatteryBoList) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.amrBatteryBoList = amrBatteryBoList;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<AreaAmrBatteryBo> getAmrBatteryBoList() {
        return amrBatteryBoList;
    }

    public void setAmrBatteryBoList(List<AreaAmrBatteryBo> amrBatteryBoList) {
        this.amrBatteryBoList = amrBatteryBoList;
    }

    @Override
    public String toString() {
        return "BatteryLogPageConditionsVo{" +
                "areaId=" + areaId +
                ", areaName='" + areaName + '\'' +
                ", amrBatteryBoList=" + amrBatteryBoList +
                '}';
    }
}
