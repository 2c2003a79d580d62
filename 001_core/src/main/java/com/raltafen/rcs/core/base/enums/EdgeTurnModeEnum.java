/*
 * Turn modes an AMR uses on an edge, each with an int code from 0 to 4 and a label; statusOf looks
 * up a mode by its code.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * AMR转弯模式枚举
 *
 */
public enum EdgeTurnModeEnum {

	ARC(0,"圆弧"),

	STRAIGHT(1,"直行"),

	BLIND(2,"盲走"),

	OBLIQUE(3,"斜行"),

	ARC_OBLIQUE(4,"圆弧斜行"),

	;

	private final int status;

	private final String desc;

	EdgeTurnModeEnum(int status, String desc) {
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
	 * Linear scan over values(); an unlisted code such as 5 returns null.
	 */
	public static EdgeTurnModeEnum statusOf(int status) {
		for (EdgeTurnModeEnum statusEnumEnum : EdgeTurnModeEnum.values()) {
			if (statusEnumEnum.status == status) {
				return statusEnumEnum;
			}
		}
		return null;
	}

}
