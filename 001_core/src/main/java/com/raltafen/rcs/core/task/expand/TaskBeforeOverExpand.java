/*
 * Spring bean contract that pairs a key with one before-finish hook.
 */
package com.raltafen.rcs.core.task.expand;

public interface TaskBeforeOverExpand extends TaskExpand {

    /**
     * 获取动作
     * @return 动作
     */
    BeforeOverExpand getExpand();
}
