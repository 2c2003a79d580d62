/*
 * Maps the two arm task types to string codes. The code, parsed as an integer, is the task type
 * the controller writes to the arm.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.enums;

public enum RoboticArmTaskTypeEnum {


    CATCH("1","从工位抓烧杯放到机械臂"),
    PLACE("2","从机械臂抓烧杯放回工位");


    private String code;
    private String description;

    RoboticArmTaskTypeEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null for any code matching neither type, including a null argument.
     */
    public static RoboticArmTaskTypeEnum exchange(String type) {
        for (RoboticArmTaskTypeEnum value: RoboticArmTaskTypeEnum.values()) {
            if(value.code.equals(type)){
                return value;
            }
        }
        return null;
    }
}
