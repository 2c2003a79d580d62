/*
 * Contract for recording a push entry for a task or chain.
 */
package com.raltafen.rcs.core.task.push;

import com.raltafen.rcs.core.task.AbstractTaskIdentity;

/**
 * 增加任务推送消息
 *
 */
public interface TaskPush {

    void addTaskPush(AbstractTaskIdentity taskIdentity, boolean isPause);

}
