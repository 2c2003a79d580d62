package com.raltafen.rcs.web.plugin.map.model;

/**
 * A drawing layer of the map page.
 */
public class WebMapLayer {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
