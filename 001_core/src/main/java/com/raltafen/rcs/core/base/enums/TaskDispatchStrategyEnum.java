/*
 * Two task dispatch strategies, where a task picks an AMR (0) or an AMR picks a task (1); statusOf
 * resolves a stored code.
 */
package com.raltafen.rcs.core.base.enums;

/**
 *
 * 任务分配策略
 *
 */
public enum TaskDispatchStrategyEnum {

	TASK_SELECT_AMR(0,"任务选车"),

	AMR_SELECT_TASK(1,"车选任务")

	;

	private final int status;

	private final String desc;

	TaskDispatchStrategyEnum(int status, String desc) {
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
     * Any code other than 0 or 1 returns null, so callers must handle that case.
     */
    public static TaskDispatchStrategyEnum statusOf(int status) {
        for (TaskDispatchStrategyEnum statusEnumEnum : TaskDispatchStrategyEnum.values()) {
            if (statusEnumEnum.status == status) {
                return statusEnumEnum;
            }
        }
        return null;
    }

}
