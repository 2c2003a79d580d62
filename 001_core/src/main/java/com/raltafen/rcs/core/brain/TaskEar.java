/*
 * Reacts to task and task-chain events: it logs finish, error and cancel for single tasks and
 * whole chains. On chain-level error or cancel it releases that chain's charge hold through
 * ChargeBrain. After handling any event, including types it does not recognise, it queues a push
 * of the source identity with false.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.charge.ChargeBrain;
import com.raltafen.rcs.core.event.Listener;
import com.raltafen.rcs.core.event.RCSEvent;
import com.raltafen.rcs.core.event.TaskCancelEvent;
import com.raltafen.rcs.core.event.TaskErrorEvent;
import com.raltafen.rcs.core.event.TaskFinishEvent;
import com.raltafen.rcs.core.task.AbstractTaskIdentity;
import com.raltafen.rcs.core.task.TaskChainIdentity;
import com.raltafen.rcs.core.task.TaskIdentity;
import com.raltafen.rcs.core.task.push.TaskPush;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TaskEar implements Listener<AbstractTaskIdentity> {

    public final static Logger logger = LoggerFactory.getLogger(TaskEar.class);

    @Resource
    private ChargeBrain chargeBrain;

    @Resource
    TaskPush taskPush;

    @Override
    public void listener(RCSEvent<AbstractTaskIdentity> rcsEvent) {

        AbstractTaskIdentity source = rcsEvent.getSource();
        // Finish events are only logged; charge release happens only for chain-level error or
        // cancel.
        if (rcsEvent instanceof TaskFinishEvent) {
            if (source instanceof TaskIdentity) {
                TaskIdentity taskIdentity = (TaskIdentity) source;
                logger.info("task [" + taskIdentity.getTaskChainId() + " - " + taskIdentity.getTaskId() + "] finish!");
            } else if (source instanceof TaskChainIdentity) {
                logger.info("task chain [" + source.getTaskChainId() + "] finish!");
            }
        } else if (rcsEvent instanceof TaskErrorEvent) {
            if (source instanceof TaskIdentity) {
                TaskIdentity taskIdentity = (TaskIdentity) source;
                logger.info("task [" + taskIdentity.getTaskChainId() + " - " + taskIdentity.getTaskId() + "] error!");
            } else if (source instanceof TaskChainIdentity) {
                logger.info("task chain [" + source.getTaskChainId() + "] error!");
                this.chargeBrain.release(source.getTaskChainId());
            }
        } else if (rcsEvent instanceof TaskCancelEvent) {
            if (source instanceof TaskIdentity) {
                TaskIdentity taskIdentity = (TaskIdentity) source;
                logger.info("task [" + taskIdentity.getTaskChainId() + " - " + taskIdentity.getTaskId() + "] cancel!");
            } else if (source instanceof TaskChainIdentity) {
                logger.info("task chain [" + source.getTaskChainId() + "] cancel!");
                this.chargeBrain.release(source.getTaskChainId());
            }
        }
        // Runs for every event type and every identity type, after any release above.
        taskPush.addTaskPush(source,false);
    }
}
