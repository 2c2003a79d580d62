/*
 * Lifecycle states of an internal RCS task, coded 0 to 6: not executed, executing, done,
 * cancelled, error, skipped and paused.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * RCS 内部任务的枚举状态
 *
 */
public enum TaskChainStatusEnum {

	NO_EXECUTE(0,"未执行"),

	EXECUTING(1,"正在执行"),

	EXECUTED(2,"已完成"),

	CANCEL(3,"取消"),

	ERROR(4,"异常"),

	SKIP(5,"跳过"),

    PAUSE(6, "暂停"),

	;

	private int status;

	private String desc;

    TaskChainStatusEnum(int status, String desc) {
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
