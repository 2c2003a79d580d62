package com.raltafen.rcs.core.task;

/**
 * Identifies one task of a task chain by the chain id and the task id.
 */
public class TaskIdentity extends AbstractTaskIdentity {

    private final Long taskId;

    public TaskIdentity(Long taskChainId, Long taskId) {
        super(taskChainId);
        this.taskId = taskId;
    }

    public Long getTaskId() {
        return taskId;
    }
}
