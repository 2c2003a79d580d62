package com.raltafen.rcs.web.plugin.map.model;

/**
 * One order priority option of the web settings (web.order-priority).
 */
public class OrderPriority {
    /**
     * 优先级
     */
    private Integer value;

    /**
     * 显示名
     */
    private String label;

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
}
