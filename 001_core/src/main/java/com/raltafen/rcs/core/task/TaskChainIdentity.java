/*
 * Identifies a task chain by its id for broadcast events.
 */
package com.raltafen.rcs.core.task;

public class TaskChainIdentity extends AbstractTaskIdentity{

    public TaskChainIdentity(Long taskChainId) {
        super(taskChainId);
    }
}
