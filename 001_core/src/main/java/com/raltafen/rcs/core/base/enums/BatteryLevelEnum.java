/*
 * Battery levels ordered by their status code, with lessThan and moreThan comparing two levels by
 * that code.
 */
package com.raltafen.rcs.core.base.enums;

public enum BatteryLevelEnum {

	/**
	 * 一档
	 */
	FIRST_LEVEL(1, "一档"),

	/**
	 * 二档
	 */
	SECOND_LEVEL(2, "二档"),

	/**
	 * 三档
	 */
	THIRD_LEVEL(3, "三档"),

	/**
	 * 四档
	 */
	FOURTH_LEVEL(4, "四档"),

    /**
	 * 未知档
	 */
	UN_KNOWN_LEVEL(5, "未知"),

	;

	private int status;

	private String desc;

    BatteryLevelEnum(int status, String desc) {
		this.status = status;
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

    /**
     * Compares codes only, so UN_KNOWN_LEVEL (5) counts as above FOURTH_LEVEL (4); a null argument
     * throws NullPointerException.
     */
    public boolean lessThan(BatteryLevelEnum batteryLevelEnum) {
        return (this.status < batteryLevelEnum.status);
    }

    public boolean moreThan(BatteryLevelEnum batteryLevelEnum) {
        return (this.status > batteryLevelEnum.status);
    }

}
