/*
 * Fixed set of equipment protocol keywords, each holding a label string and a required flag set
 * once in the constructor. The first six constants are required and the last four are not.
 */
package com.raltafen.rcs.core.equipment;

public enum ProtocolKeywordEnum {
    OPEN_CALL("开门呼叫", true),
    OPEN("开门到位", true),
    CLOSE_CALL("关门呼叫", true),
    CLOSE("关门到位" , true),
    READ_CURR_FLOOR("楼层到达", true),
    FLOOR_CALL("楼呼叫", true),

    APPLY_AGV_PATTERN("申请AGV模式", false),
    APPLY_AGV_PATTERN_SUCCESS("申请成功", false),
    RELEASE_AGV_PATTERN("释放AGV模式", false),
    RELEASE_AGV_PATTERN_SUCCESS("释放成功", false),
    ;

    private final String keyword;

    private final boolean required;

    ProtocolKeywordEnum(String keyword, boolean required) {
        this.keyword = keyword;
        this.required = required;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isRequired() {
        return required;
    }
}
