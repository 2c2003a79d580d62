/*
 * Equipment record extended with the extra columns the custom mapper's list queries fill for the
 * equipment page: vertex code, map id, area id and type text. It holds plain getters and setters
 * and no logic, so what each column holds is decided by the query that fills it.
 */
package com.raltafen.rcs.web.plugin.equipment.model.vo;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;

public class EquipmentPageVo extends EquipmentPo {

    private String vertexCode;

    private Long mapId;

    private Long areaId;

    private String equipmentType;

    public String getVertexCode() {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }
}
