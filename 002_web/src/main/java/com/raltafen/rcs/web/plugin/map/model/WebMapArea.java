/*
 * Named area for the web client whose outline is an array of WebGraphVertex.
 */
package com.raltafen.rcs.web.plugin.map.model;

public class WebMapArea {
    private String name;
    private WebGraphVertex[] polygon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter and setter share the array reference without copying it.
     */
    public WebGraphVertex[] getPolygon() {
        return polygon;
    }

    public void setPolygon(WebGraphVertex[] polygon) {
        this.polygon = polygon;
    }
}
