/*
 * Request body for the rest-station list endpoint, holding area and map ids to filter by plus the
 * paging fields inherited from BaseParam.
 */
package com.raltafen.rcs.web.plugin.rest.model.dto;

import com.raltafen.jlego.base.BaseParam;

import java.io.Serializable;

public class SelectRestStationDto extends BaseParam implements Serializable {

    /**
     * Primitive, so an id absent from the JSON stays 0, which RestStationService treats as no
     * filter.
     */
    private long areaId;

    private long mapId;

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }
}
