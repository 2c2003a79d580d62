/*
 * Hook run just before a task starts, with no result. chain() returns a composite that calls the
 * joined hooks in join order; join on any other implementation is ignored.
 */
package com.raltafen.rcs.core.task.expand;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.Task;

import java.util.List;

/**
 * 任务执行前需要执行的扩展动作
 *
 */
@FunctionalInterface
public interface BeforeRunExpand {
    /**
     * 任务执行前需要执行的动作
     * @param amr 机器人
     * @param task 任务
     */
    void expand(AbstractAmr amr, Task task);

    static BeforeRunExpand chain(){
        return new BeforeRunExpand() {
             final List<BeforeRunExpand> chain = Lists.newArrayList();
            @Override
            public void expand(AbstractAmr amr, Task task) {
                // An exception from one hook propagates and skips the hooks after it.
                chain.forEach(e->{e.expand(amr, task);});
            }

            @Override
            public void join(BeforeRunExpand beforeRunExpand) {
                chain.add(beforeRunExpand);
            }
        };
    }

    /**
     * 链
     * @param beforeRunExpand 加入链的扩展
     */
    default void join(BeforeRunExpand beforeRunExpand){

    }
}
