/*
 * Running task for a lost AMR. Verification always passes, arrival and confirmation reports are
 * ignored, and finish, error and cancel act directly on the wrapped task.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.fleet.AbstractAmr;

/**
 * AMR丢失时使用的运行任务：到达、确认等上报均被忽略，完成、异常、取消直接作用于任务本身。
 */
public class LostRunningTask extends RunningTask {
    /**
     * Assigns the task and AMR fields directly, without a route calculator.
     */
    public LostRunningTask(Task task, AbstractAmr amr) {
        this.task = task;
        this.amr = amr;
    }

    @Override
    public boolean verify(String taskSign) {
        return true;
    }

    @Override
    public void arrived(String reportedVertex, String taskSign, int index) {
        //do nothing
    }

    @Override
    public void confirmed(String taskId, String subTaskId) {
        // do nothing
    }

    @Override
    public boolean isWaitingTraffic() {
        return false;
    }

    @Override
    public boolean finish(String taskId, String subTaskId) {
        // With no task or no TaskPo there is nothing to update, so the event counts as handled;
        // otherwise the task's own result is returned. error and cancel follow the same rule.
        return (task == null || task.getTaskPo() == null) || task.finish();
    }

    @Override
    public boolean error(String taskId) {
        return (task == null || task.getTaskPo() == null) || task.error();
    }

    @Override
    public boolean cancel(String taskId, boolean cancelFollow) {
        return (task == null || task.getTaskPo() == null) || task.cancel();
    }
}
