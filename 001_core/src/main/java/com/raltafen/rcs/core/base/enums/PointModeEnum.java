/*
 * Arrival modes at a point, exact or general plus a headless variant of each, coded 0 to 3 with a
 * label.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * 点位模式 精确到达 一般到达
 */
public enum PointModeEnum {

	EXACT(0, "精确到点"),

	GENERAL(1, "一般到点"),

	NO_DIR_EXACT(2, "精确到点(无头)"),

	NO_DIR_GENERAL(3, "一般到点(无头)"),

	;

	private int status;

	private String desc;

	PointModeEnum(int status, String desc) {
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
