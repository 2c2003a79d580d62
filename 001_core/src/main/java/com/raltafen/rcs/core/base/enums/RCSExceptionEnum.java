/*
 * Custom RCS error kinds, each carrying a Long code in steps of ten (10 to 40) and a message text
 * for the failure.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * RCS自定义异常
 *
 */
public enum RCSExceptionEnum {

	AMR_EXECUTE_TASK_EXCEPTION(10L, "Amr执行任务异常"),
	AMR_REGISTER_EXCEPTION(20L, "Amr注册异常"),
	ROUTE_CALCULATE_EXCEPTION(30L, "路由计算异常"),
	TASK_SPLIT_EXCEPTION(40L, "Amr任务拆分异常"),

	;

	private Long code;

	private String exceptionMsg;

	RCSExceptionEnum(Long code, String exceptionMsg) {
		this.code = code;
		this.exceptionMsg = exceptionMsg;
	}

	public Long getCode() {
		return code;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

}
