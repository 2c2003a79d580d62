/*
 * Shelf postures coded 0 to 7, each with a label, where 0 means no restriction; statusOf maps a
 * code back to its constant.
 */
package com.raltafen.rcs.core.base.enums;

public enum ShelfPostureEnum {

	NO_LIMIT(0, "不限制"),

    FRONT(1, "前"),

    BACK(2, "后"),

    LEFT(3, "左"),

    RIGHT(4, "右"),

    PARALLEL(5, "平行"),

    VERTICAL(6, "垂直"),

    OTHER(7, "其他");

	private final int status;

	private final String desc;

    ShelfPostureEnum(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * 根据状态数字返回对应的枚举
     */
    public static ShelfPostureEnum statusOf(int status) {
        // Linear scan over values(); a code outside 0 to 7 returns null rather than OTHER.
        for (ShelfPostureEnum shelfPostureEnum : ShelfPostureEnum.values()) {
            if (shelfPostureEnum.status == status) {
                return shelfPostureEnum;
            }
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
