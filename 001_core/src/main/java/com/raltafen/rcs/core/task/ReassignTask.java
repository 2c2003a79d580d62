/*
 * Task used for reassignment that is never persisted and has no neighbours in a chain. Adoption
 * records the AMR, and finish, cancel and error only log and report success.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.model.TaskPo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReassignTask extends Task {
    public static final Logger logger = LoggerFactory.getLogger(ReassignTask.class);

    /**
     * Set by adoptedByAmr. finish, cancel and error read its id, so adoption must happen before
     * any of them.
     */
    private AbstractAmr amr;

    public ReassignTask() {

    }

    public ReassignTask(TaskPo taskPo) {
        super(taskPo);
    }

    @Override
    public boolean adoptedByAmr(AbstractAmr amr) {
        this.amr = amr;
        logger.info("reassign task [" + this + "] adopted by amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public boolean finish() {
        logger.info("reassign task[" + this + "] finish with amr [" + amr.getId() + "]");
        return true;
    }

    /**
     * Nothing is saved, so this task's TaskPo exists only in memory.
     */
    @Override
    public void saveOrUpdate() {
        // do nothing
    }

    @Override
    public boolean cancel() {
        logger.info("reassign task[" + this + "] cancel with amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public boolean error() {
        logger.info("reassign task[" + this + "] error with amr [" + amr.getId() + "]");
        return true;
    }

    @Override
    public Task findPrev() {
        return null;
    }

    @Override
    public Task findNext() {
        return null;
    }

    @Override
    public TaskPo getTaskPo() {
        return super.getTaskPo();
    }

    /**
     * Shows the end point code, or "empty task" when no TaskPo is set.
     */
    @Override
    public String toString() {
        TaskPo taskPo = this.getTaskPo();
        if (taskPo != null) {

            return "end = " + taskPo.getEndPointCode();
        } else {
            return "empty task";
        }
    }
}
