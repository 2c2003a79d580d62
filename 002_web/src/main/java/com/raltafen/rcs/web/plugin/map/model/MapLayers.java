/*
 * Mutable holder of one map layer entry with a getter and setter per field. visible is a Boolean,
 * so an entry can carry no default at all (null) besides true or false.
 */
package com.raltafen.rcs.web.plugin.map.model;

/**
 * One map layer option of the web settings (web.map-layers).
 */
public class MapLayers {
    /**
     * 图层标识
     */
    private String name;

    /**
     * 显示名
     */
    private String label;

    /**
     * 默认是否显示
     */
    private Boolean visible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
