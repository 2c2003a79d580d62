/*
 * Map vertex types, such as route, workstation, charging, rest, dock and roller points, coded 0 to
 * 5; statusOf resolves a code.
 */
package com.raltafen.rcs.core.base.enums;

/**
 *
 * 顶点类型的枚举 用于区分对不包含工位点编号特定动作
 *
 */
public enum VertexTypeEnum {

	ROUTE(0, "路径标点"),

	WORK(1, "工位点"),

	RECHARGE(2, "充电点"),

	REST(3, "休息点"),

    DOCK(4, "对接点"),

    ROLLER(5, "滚筒点"),
	;

	private int status;

	private String desc;

	VertexTypeEnum(int status, String desc) {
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
	 * Returns null for any code outside 0 to 5.
	 */
	public static VertexTypeEnum statusOf(int status) {
		for (VertexTypeEnum statusEnumEnum : VertexTypeEnum.values()) {
			if (statusEnumEnum.status == status) {
				return statusEnumEnum;
			}
		}
		return null;
	}

}
