/*
 * Lists five edge navigation modes with integer codes 0 to 4 and display texts. The two shift
 * modes turn the heading ninety degrees from the travel direction in opposite senses.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * 边的导航模式(车头相对行驶方向的朝向)
 */
public enum NavigationModeEnum {

	/**
	 * 车头朝行驶方向
	 */
	FORWARD(0, "前进"),

	/**
	 * 车头朝行驶反方向
	 */
	BACKWARD(1, "后退"),

	/**
	 * 不限车头朝向, 由调度选择前进或后退
	 */
	NO_DIR(2, "无方向"),

	/**
	 * 车头为行驶方向逆时针转90度, 车向右横移
	 */
	RIGHT_SHIFT(3, "右移"),

	/**
	 * 车头为行驶方向顺时针转90度, 车向左横移
	 */
	LEFT_SHIFT(4, "左移"),

	;

	private final int status;

	private final String desc;

	NavigationModeEnum(int status, String desc) {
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
