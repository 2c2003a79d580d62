package com.raltafen.rcs.core.base.enums;

/**
 * 任务推送的接收状态
 *
 */
public enum TaskPushEnum {

	/**
	 * The receiver's "receive" code for an accepted push; also the status of a finished push row,
	 * while 0 marks a pending one.
	 */
	RECEIVE_YES(1, "已接收"),

	;

	private final int code;

	private final String desc;

	TaskPushEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

}
