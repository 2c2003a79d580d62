/*
 * Task types an AMR can run, each with an int code and a label; codes 0 to 13 cover moving,
 * loading, charging, docking and similar actions, while 250 marks the system origin task.
 */
package com.raltafen.rcs.core.base.enums;

/**
 *
 * AMR任务类型的枚举
 *
 */
public enum TaskTypeEnum {

	MOVE(0, "移动"),

    /**
     * 检索到托盘就停下来
     */
    LOAD(1, "上料"),

    /**
     * 托盘检索不到就停下来
     */
    UNLOAD(2, "下料"),

    /**
     * 只要AMR到达点位不管成功不成功就结束
     */
    CHARGE(3, "充电"),

    /**
     * 关闭继电器，不接充电
     */
    CLOSE_RELAY(4, "关闭继电器"),

    /**
     * 对接点位，包含预对接和正式对接
     */
    DOCK(5, "对接"),

    /**
     * 因为此功能需下关键动作 并且客户是以PLC原地的是否托盘为前提的 所以一般是点位为机械指定距离的偏移坐标
     */
    ROTATE(6, "原地旋转"),

    /**
     * 因为此功能需下关键动作 并且客户是以PLC原地的是否托盘为前提的 所以一般是点位为机械指定距离的偏移坐标
     */
    ADJUST(7, "货架调整"),

    /**
     * 用于出同步中转站
     */
    OUTBOUND(8, "出站"),

    /**
     * 切换地图
     */
    SWITCH_MAP(9, "切换地图"),

    /**
     * 高位上料
     */
    HIGH_LOAD(10, "高位上料"),

    /**
     * 高位下料
     */
    HIGH_UNLOAD(11, "高位下料"),

    /**
     * 直接上料
     */
    DIRECT_LOAD(12, "直接上料"),

    /**
     * 直接下料
     */
    DIRECT_UNLOAD(13, "直接下料"),

    /**
     * 属于系统特定任务
     */
    ORIGIN(250, "原点任务")

	;

	/**
	 * The code matched by statusOf; it is unique across all constants.
	 */
	private int status;

	private String desc;

	TaskTypeEnum(int status, String desc) {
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
	 * Linear scan comparing codes; gaps are not filled, so 14 through 249 or any code above 250
	 * returns null, while 250 returns ORIGIN.
	 */
	public static TaskTypeEnum statusOf(int status) {
		for (TaskTypeEnum statusEnumEnum : TaskTypeEnum.values()) {
			if (statusEnumEnum.status == status) {
				return statusEnumEnum;
			}
		}
		return null;
	}

}
