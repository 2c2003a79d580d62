/*
 * Holds one task status option for display: its numeric value, its label and its color, all set
 * freely through setters.
 */
package com.raltafen.rcs.web.plugin.map.model;

/**
 * One task status option of the web settings (web.task-status).
 */
public class TaskStatus {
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
     * A boxed Integer, so this returns null when no value was set.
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
