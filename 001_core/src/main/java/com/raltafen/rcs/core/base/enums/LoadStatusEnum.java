/*
 * Maps the two cargo load states of an AMR to integer codes 0 and 1, each with a display text.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * AMR的载货状态
 *
 */
public enum LoadStatusEnum {

	/** 空载 **/
	EMPTY(0, "空载"),

	/** 满载 **/
	FULL(1, "满载"),

	;

	private final int status;

	private final String desc;

	LoadStatusEnum(int status, String desc) {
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
