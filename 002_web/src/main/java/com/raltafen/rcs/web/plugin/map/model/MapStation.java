/*
 * Request body naming a station within a map; MapController passes both fields unchanged to
 * PassageWayManager.
 */
package com.raltafen.rcs.web.plugin.map.model;

public class MapStation {
    /**
     * Boxed Long, so it stays null when the body omits it.
     */
    private Long mapId;
    private String station;

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }
}
