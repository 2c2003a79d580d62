/*
 * Time-based charging strategies, each pairing a strategy code from 0 to 2 with a label saying
 * which tasks an AMR accepts.
 */
package com.raltafen.rcs.core.base.enums;

/**
 * AMR的分时充电策略
 * 
 *
 */

public enum AmrTimeChargeStrategyEnum {

	RECEIVE_CHARGE(0, "只接充电"),

    RECEIVE_CHARGE_AND_REST(1, "只接充电和休息"),

    RECEIVE_ALL(2, "接所有任务"),

	;

	private int strategy;

	private String desc;

    AmrTimeChargeStrategyEnum(int strategy, String desc) {
		this.strategy = strategy;
		this.desc = desc;
	}

	public int getStrategy() {
		return strategy;
	}

	public String getDesc() {
		return desc;
	}

}
