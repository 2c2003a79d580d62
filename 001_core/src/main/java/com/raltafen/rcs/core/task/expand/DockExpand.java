/*
 * Hook run when an AMR reaches a task's point. chain() returns a composite that is true if any
 * joined hook returned true. It drops each hook that returns false, so later calls on the same
 * composite ask only the remaining hooks.
 */
package com.raltafen.rcs.core.task.expand;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.Task;

import java.util.List;

/**
 *    任务到达点位后的扩展动作
 */
@FunctionalInterface
public interface DockExpand {

    /**
     * 到达点位后执行的扩展动作
     * @param amr 机器人
     * @param task 任务
     * @return  链中任一扩展返回true时为true；返回false的扩展会被移出链
     */
    boolean expand(AbstractAmr amr, Task task);

    static DockExpand chain(){
        return new DockExpand() {

            final List<DockExpand> chain = Lists.newArrayList();
            @Override
            public boolean expand(AbstractAmr amr, Task task) {
                boolean ret = false;
                for (int i = 0; i < chain.size(); i++) {
                    DockExpand dockExpand = chain.get(i);
                    if (dockExpand.expand(amr, task)){
                        ret = true;
                    }else{
                        // Example with hooks A, B, C where B returns false: B is removed at index
                        // 1, i falls back to 0 and then rises to 1, where C now sits, so C is
                        // still checked.
                        chain.remove(dockExpand);
                        // 移除后下一个元素前移到当前下标
                        i--;
                    }
                }
                return ret;
            }

            @Override
            public void join(DockExpand dockExpand) {
                chain.add(dockExpand);
            }
        };
    }

    /**
     * 链
     * @param dockExpand 加入链的扩展
     */
    default void join(DockExpand dockExpand){

    }
}
