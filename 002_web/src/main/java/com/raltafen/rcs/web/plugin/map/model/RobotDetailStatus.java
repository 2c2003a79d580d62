/*
 * Holds one configurable robot detail status entry: a numeric value with its display label and
 * color, all mutable and never checked.
 */
package com.raltafen.rcs.web.plugin.map.model;

/**
 * One robot detail status option of the web settings (web.robot-detail-status).
 */
public class RobotDetailStatus {
    /**
     * 状态值
     */
    private Integer value;

    /**
     * 显示名
     */
    private String label;

    /**
     * 显示颜色
     */
    private String color;

    /**
     * Returns the boxed value, which stays null until setValue is called.
     */
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
