/*
 * Task event for an error that carries nothing beyond the task identity and creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.task.AbstractTaskIdentity;

/**
 * 任务错误
 *
 */
public class TaskErrorEvent extends TaskEvent {

    public TaskErrorEvent(AbstractTaskIdentity identity) {
        super(identity);
    }
}
