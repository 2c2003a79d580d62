package com.raltafen.rcs.core.base.enums;

/**
 * 子任务的枚举状态
 *
 */
public enum TaskStatusEnum {

	/**
	 * Codes 0 to 5 are the same as TaskChainStatusEnum, since chain rows are filtered with these
	 * codes; every code below EXECUTED means not yet done.
	 */
	NO_EXECUTE(0,"未执行"),

	EXECUTING(1,"正在执行"),

	EXECUTED(2,"已完成"),

	CANCEL(3,"取消"),

	ERROR(4,"异常"),

	SKIP(5,"跳过"),

	;

	private int status;

	private String desc;

	TaskStatusEnum(int status, String desc) {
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
