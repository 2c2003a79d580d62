/*
 * Pairs the off and on states with codes 0 and 1, each with a display text.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * 开关状态
 */
public enum OnOrOffEnum {

	OFF(0, "关"),

	ON(1, "开"),

	;

	private final int status;

	private final String desc;

	OnOrOffEnum(int status, String desc) {
		this.status = status;
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

}
