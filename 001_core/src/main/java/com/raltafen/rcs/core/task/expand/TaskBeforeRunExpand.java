/*
 * Spring bean contract that pairs a key with one before-start hook.
 */
package com.raltafen.rcs.core.task.expand;

public interface TaskBeforeRunExpand extends TaskExpand  {

    /**
     * 获取动作
     * @return 动作
     */
    BeforeRunExpand getExpand();
}
