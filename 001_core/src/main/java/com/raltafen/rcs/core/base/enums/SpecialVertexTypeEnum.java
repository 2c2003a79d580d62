/*
 * Names the kinds of special vertex by integer type. Only the yield point, type 1, is defined.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * 特殊点位的类型
 *
 */
public enum SpecialVertexTypeEnum {

	/** 让行点 **/
	ELUDE(1, "让行点"),

	;

	private final int type;

	private final String desc;

	SpecialVertexTypeEnum(int type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

}
