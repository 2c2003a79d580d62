/*
 * Task event that carries nothing beyond the task identity and its creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.task.AbstractTaskIdentity;

public class TaskCancelEvent extends TaskEvent {

    public TaskCancelEvent(AbstractTaskIdentity identity) {
        super(identity);
    }
}
