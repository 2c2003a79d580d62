/*
 * Display states of an AMR, each pairing a numeric status code from 1 to 10 with a Chinese label;
 * statusOf maps a label back to its constant.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * AMR的展示状态
 * 
 */
public enum AmrDisplayStateEnum {

	/** 空闲 **/
	IDLE(1, "空闲"),

	/** 工作中 **/
	WORKING(2, "工作中"),

	/** 充电中 **/
	CHARGING(3, "充电中"),

    /** 在交管点等待 **/
    IN_WAITING(4, "交管"),

    /** 托管中 **/
	IN_TRUSTEESHIP(5, "托管中"),

	/** 外部中断 **/
	OUT_INTERRUPT(6, "外部中断"),

	/** 未知状态，可以用于AMR状态从未上报 **/
	UNKNOWN(7, "未知"),

	/** 发来的异常 **/
	EXCEPTION_PAUSE(8, "异常暂停"),

	/** RCS断定的异常 **/
	AUTO_INTERRUPT(9, "用户确认"),

	/** 无心跳 **/
	OFF_LINE(10, "离线"),

	;

	private final int status;

	private final String desc;

	AmrDisplayStateEnum(int status, String desc) {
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
	 * 根据描述返回对应的状态
	 */
	public static AmrDisplayStateEnum statusOf(String desc) {
		// Compares only the text before the first hyphen, so "离线-5" matches OFF_LINE and "交管"
		// matches IN_WAITING; a null desc throws NullPointerException, and no match returns null.
		for (AmrDisplayStateEnum statusEnumEnum : AmrDisplayStateEnum.values()) {
			if (statusEnumEnum.desc.equals(desc.split("-")[0])) {
				return statusEnumEnum;
			}
		}
		return null;
	}

}
