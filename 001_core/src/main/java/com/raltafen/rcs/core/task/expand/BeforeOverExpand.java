/*
 * Hook checked before a task may finish; returning true holds the finish back. chain() returns a
 * composite that keeps joined hooks in join order and holds the finish when any of them does. join
 * on any other implementation does nothing.
 */
package com.raltafen.rcs.core.task.expand;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.Task;

import java.util.List;

/**
 * 任务结束前需要执行的扩展动作
 *
 */
@FunctionalInterface
public interface BeforeOverExpand {
    /**
     * 任务结束前需要执行的扩展动作
     * @param amr 机器人
     * @param task 任务
     * @return 是否拦截任务结束
     */
    boolean expand(AbstractAmr amr, Task task);

    static BeforeOverExpand chain(){
        return new BeforeOverExpand() {
             final List<BeforeOverExpand> chain = Lists.newArrayList();
            @Override
            public boolean expand(AbstractAmr amr, Task task) {
                boolean ret = false;
                // There is no short-circuit: later hooks still run after one returns true, so
                // every hook keeps its side effects.
                for (BeforeOverExpand beforeOverExpand : chain) {
                    if (beforeOverExpand.expand(amr, task)) {
                        ret = true;
                    }
                }
                return ret;
            }

            @Override
            public void join(BeforeOverExpand beforeRunExpand) {
                chain.add(beforeRunExpand);
            }
        };
    }

    /**
     * 链
     * @param beforeRunExpand 加入链的扩展
     */
    default void join(BeforeOverExpand beforeRunExpand){

    }
}
