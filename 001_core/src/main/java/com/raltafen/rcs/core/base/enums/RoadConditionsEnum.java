/*
 * Classifies the congestion risk of a road segment from the fraction of it that is still drivable.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * 路况
 * <p>
 * 指一段路堵车的风险
 *
 */
public enum RoadConditionsEnum {

    /**
     * 一段路可以行驶AMR的百分比为60%以上时，路况为GREEN
     */
    GREEN(0.6),

    /**
     * 一段路可以行驶AMR的百分比为30%~60%时，路况为YELLOW
     */
    YELLOW(0.3),

    /**
     * 一段路可以行驶AMR的百分比为0%~30%时，路况为RED
     */
    RED(0);

    private double maxPercentInRange;

    RoadConditionsEnum(double maxPercentInRange) {
        this.maxPercentInRange = maxPercentInRange;
    }

    /**
     * Returns the first constant, in declaration order, whose threshold is strictly below percent:
     * 0.45 skips GREEN (0.6) and gives YELLOW; exactly 0.6 gives YELLOW; 0 or less gives RED.
     */
    public static RoadConditionsEnum judge(double percent) {
        for (RoadConditionsEnum roadConditionsEnum : RoadConditionsEnum.values()) {
            if (roadConditionsEnum.maxPercentInRange < percent) {
                return roadConditionsEnum;
            }
        }
        return RoadConditionsEnum.RED;
    }

}
