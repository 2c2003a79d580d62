/*
 * Running task that never sends split subtasks to the AMR. split leaves both queues empty, so
 * completion depends only on the wrapped task's status. Finishing moves the AMR on to its next
 * task.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.splitter.TaskSplitter;
import com.raltafen.rcs.core.task.utils.TaskUtil;

import java.util.ArrayDeque;

public class OriginRunningTask extends RunningTask {
    public OriginRunningTask(Task task, AbstractAmr amr, RouteCalculator routeCalculator) throws RouteCalculateException {
        super(task, amr, routeCalculator);
    }

    @Override
    public void cancel(boolean cancelFollow, boolean noticeAmr, boolean stopInPoint) {
        // The order is fixed: the task is cancelled first, the chain is cancelled (without
        // cascading) only when cancelFollow is set, and the AMR's task is always cleared last.
        task.cancel();
        if (cancelFollow) {
            amr.getTaskChain().cancel(false);
        }
        amr.clearTask();
    }

    public void finish() {
        // When beforeOver returns true, the task is neither finished here nor followed by the next
        // task.
        if (!task.beforeOver(amr)) {
            task.finish();
            amr.runNextTask();
        }
    }

    @Override
    public boolean isFinished() {
        return queue.isEmpty() && TaskUtil.isFinished(task);
    }

    @Override
    public void split(TaskSplitter splitter) throws TaskSplitException {
        // Fresh empty queues replace any earlier contents, so isFinished depends only on
        // TaskUtil's view of the task.
        queue = new ArrayDeque<>();
        finishedQueue = new ArrayDeque<>();
    }

    @Override
    public boolean isTaskSendable() {
        return false;
    }
}
