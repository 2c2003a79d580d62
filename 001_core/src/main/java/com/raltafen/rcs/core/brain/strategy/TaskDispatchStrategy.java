package com.raltafen.rcs.core.brain.strategy;

import com.raltafen.rcs.core.base.enums.TaskDispatchStrategyEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.TaskChain;

import java.util.List;

/**
 * Each implementation is registered by the type it reports and receives the fleet and the pending
 * chains.
 */
public interface TaskDispatchStrategy {

	/**
	 * 指派策略类型
	 *
	 * @return type
	 */
	TaskDispatchStrategyEnum dispatchType();

	/**
	 * 执行指派
	 *
	 * @param amrList      车队
	 * @param taskChainList 待执行任务
	 */
	void doDispatch(List<AbstractAmr> amrList, List<TaskChain> taskChainList);
}
