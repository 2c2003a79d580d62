/*
 * An Identity value holding an area id and a map id as plain nullable Long fields with getters and
 * setters.
 */
package com.raltafen.rcs.core.graph;

import com.raltafen.rcs.core.base.Identity;

public class MapIdentity implements Identity {
    private Long areaId;
    private Long mapId;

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
}
