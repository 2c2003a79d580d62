package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.fleet.AbstractAmr;

/**
 * 任务执行条件匹配
 */
public interface TaskMatcher {
    /**
     * 匹配机器人是否满足任务执行条件
     * @param taskChain 任务链
     * @param amr 机器人
     * @return 是否满足
     */
    boolean match(TaskChain taskChain, AbstractAmr amr);
}
