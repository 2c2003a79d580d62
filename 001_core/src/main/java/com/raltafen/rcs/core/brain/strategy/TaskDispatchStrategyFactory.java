/*
 * Registry of dispatch strategies keyed by TaskDispatchStrategyEnum. When Spring supplies the
 * application context, every TaskDispatchStrategy bean is stored under its dispatchType(), and the
 * static getStrategyInstance looks one up. A lookup made before the context is set returns null.
 * When two beans report the same type, the one put last replaces the other.
 */
package com.raltafen.rcs.core.brain.strategy;

import com.raltafen.rcs.core.base.enums.TaskDispatchStrategyEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class TaskDispatchStrategyFactory implements ApplicationContextAware {

	private static final Map<TaskDispatchStrategyEnum, TaskDispatchStrategy> STRATEGY_MAP = new ConcurrentHashMap<>();
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		Map<String, TaskDispatchStrategy> beansOfType = applicationContext.getBeansOfType(TaskDispatchStrategy.class);
		beansOfType.values().forEach(taskDispatchStrategy -> {
			STRATEGY_MAP.put(taskDispatchStrategy.dispatchType(), taskDispatchStrategy);
		});
	}

	public static <T extends TaskDispatchStrategy>  TaskDispatchStrategy getStrategyInstance(TaskDispatchStrategyEnum dispatchStrategyEnum) {
		return STRATEGY_MAP.get(dispatchStrategyEnum);
	}
}
