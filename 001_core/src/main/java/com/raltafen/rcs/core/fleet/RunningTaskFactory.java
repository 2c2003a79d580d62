/*
 * Picks the running-task variant for a task: rest tasks become discardable, origin tasks become
 * origin running tasks, and all others become a plain RunningTask. Each is built from the same
 * task, AMR and route calculator.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.DiscardableRunningTask;
import com.raltafen.rcs.core.task.OriginRunningTask;
import com.raltafen.rcs.core.task.RestTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.utils.TaskUtil;

public class RunningTaskFactory {

    /**
     * The RestTask check comes first, so a rest task is discardable even when TaskUtil also counts
     * it as an origin task.
     */
    public static RunningTask get(Task task, AbstractAmr amr, RouteCalculator routeCalculator) throws RouteCalculateException {
        if (task instanceof RestTask) {
            return new DiscardableRunningTask(task, amr, routeCalculator);
        } else {
            if (TaskUtil.isOriginTask(task)) {
                return new OriginRunningTask(task, amr, routeCalculator);
            }
            return new RunningTask(task, amr, routeCalculator);
        }
    }
}
