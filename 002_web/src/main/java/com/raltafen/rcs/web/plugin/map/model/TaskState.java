package com.raltafen.rcs.web.plugin.map.model;

/**
 * One task state option of the web settings (web.task-state).
 */
public class TaskState {
    /**
     * 状态值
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
