package com.raltafen.rcs.web.plugin.map.model;

/**
 * Request body of boundMapArea: the map to bind, by name, and the area name it goes to.
 */
public class MapArea {
    private String mapName;

    private String areaName;

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
