/*
 * Maps the numeric warning-state codes 0 (unclosed) and 1 (closed) to their display text. match
 * does a linear scan over values() and returns null when no constant has the given code, for
 * example match(2).
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model;

public enum AmrWarnStateEnum {
    /**
     * 未关闭
     */
    UNCLOSED(0, "未关闭"),
    CLOSED(1,"已关闭");

    private int code;
    private String typeDesc;

    AmrWarnStateEnum(int code, String typeDesc) {
        this.code = code;
        this.typeDesc = typeDesc;
    }

    public static String match(int code) {
        for (AmrWarnStateEnum value : AmrWarnStateEnum.values()) {
            if (value.getCode() == code) {
                return value.getTypeDesc();
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
