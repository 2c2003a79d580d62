/*
 * Task event for completion that carries nothing beyond the task identity and creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.task.AbstractTaskIdentity;

/**
 * 任务完成事件
 *
 */
public class TaskFinishEvent extends TaskEvent {

    public TaskFinishEvent(AbstractTaskIdentity identity) {
        super(identity);
    }
}
