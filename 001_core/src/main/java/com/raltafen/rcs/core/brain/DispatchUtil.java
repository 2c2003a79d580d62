/*
 * Static checks on an AMR's dispatch state: whether it may take a new order, where its running
 * task sits within its task chain, whether later tasks carry expand markers, and whether it should
 * wait. The position checks apply only when a non-discardable task is running and a chain is
 * attached. They compare the task's sequence with the chain size, so 0 is the first task and size
 * - 1 is the last.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.ReassignTask;
import com.raltafen.rcs.core.task.RestTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.utils.TaskUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatchUtil {

    private static final Logger logger = LoggerFactory.getLogger(DispatchUtil.class);

    /**
     * 车辆是否可接单
     */
    public static boolean effective(AbstractAmr amr) {
        // Either dispatchable or pre-dispatchable is enough to pass this part.
        boolean dispatchable = amr.dispatchable() || amr.preDispatchable();
        logger.info("amr [{}] effective dispatchable: {}", amr.getId(), dispatchable);
        boolean runWithMiddleSubtask = runWithMiddleSubtask(amr);
        logger.info("amr [{}] effective runWithMiddleSubtask: {}", amr.getId(), runWithMiddleSubtask);
        // An idle AMR whose chain is still EXECUTING is treated as mid-chain and is not offered
        // new work.
        boolean withTaskChainIdleAmr = amr.getTaskChain() != null && amr.isIdle() && amr.getTaskChain().getTaskChainPo().getStatus().equals(TaskChainStatusEnum.EXECUTING.getStatus());
        logger.info("amr [{}] effective withTaskChainIdleAmr: {}", amr.getId(), withTaskChainIdleAmr);
        boolean runWithRestTaskOrReassignTask = false;
        if (amr.getTaskChain() != null && amr.getRunningTask() != null) {
            Task task = amr.getRunningTask().getTask();
            // A rest or reassign task running while a chain is attached blocks new dispatch.
            runWithRestTaskOrReassignTask = (task instanceof RestTask || task instanceof ReassignTask);
        }
        logger.info("amr [{}] effective runWithRestTaskOrReassignTask: {}", amr.getId(), runWithRestTaskOrReassignTask);
        // All four conditions must hold. Example: a dispatchable AMR running a ReassignTask in a
        // chain returns false.
        boolean result = dispatchable && !runWithRestTaskOrReassignTask && !withTaskChainIdleAmr && !runWithMiddleSubtask;
        logger.info("amr [{}] effective result: {}", amr.getId(), result);
        return result;
    }

    private static boolean runWithMiddleSubtask(AbstractAmr amr) {
        if (withUndiscardableTask(amr) && null != amr.getTaskChain()) {
            Double sequence = amr.getRunningTask().getTask().getTaskPo().getSequence();
            // Sequence is strictly between the first and last positions. Example: in a chain of 4
            // tasks, sequences 1, 2 or 1.5 are middle; 0 and 3 are not.
            return sequence > 0 && sequence < amr.getTaskChain().getTaskPos().size() - 1;
        }
        return false;
    }

    public static boolean runWithLastSubtask(AbstractAmr amr) {
        if (withUndiscardableTask(amr) && null != amr.getTaskChain()) {
            Double sequence = amr.getRunningTask().getTask().getTaskPo().getSequence();
            // The Double is unboxed for a numeric comparison, so a fractional sequence never
            // counts as the last task.
            return sequence == amr.getTaskChain().getTaskPos().size() - 1;
        }
        return false;
    }

    public static boolean runWithFirstSubTask(AbstractAmr amr) {
        if (withUndiscardableTask(amr) && null != amr.getTaskChain()) {
            Double sequence = amr.getRunningTask().getTask().getTaskPo().getSequence();
            // The check is true only for sequence 0 exactly.
            return sequence == 0;
        }
        return false;
    }
    private static boolean withExpandTask(AbstractAmr amr) {
        if (withUndiscardableTask(amr) && null != amr.getTaskChain()) {
            Double sequence = amr.getRunningTask().getTask().getTaskPo().getSequence();
            TaskChain taskChain = amr.getTaskChain();
            // Includes the running task itself, because the filter is >= the current sequence.
            List<TaskPo> unExecutedTasks = taskChain.getTaskPos().stream()
                    .filter(taskPo -> taskPo.getSequence() >= sequence)
                    .collect(Collectors.toList());
            return existExpandTask(unExecutedTasks);
        }
        return false;
    }

    /**
     * 是否有不可抛弃的任务
     */
    public static boolean withUndiscardableTask(AbstractAmr amr) {
        // False when no task is running.
        RunningTask runningTask = amr.getRunningTask();
        return null != runningTask && !runningTask.isDiscardable();
    }

    /**
     * Returns true at the first task with the ORIGIN action or a finish-pause expand value; an
     * empty list gives false.
     */
    public static boolean existExpandTask(List<TaskPo> taskPos) {
        for (TaskPo unExecutedTask : taskPos) {
            if (Objects.equals(TaskTypeEnum.ORIGIN.getStatus(), unExecutedTask.getAction())) {
                return true;
            }
            // 如果存在 finish-pause 字段，视为接单扩展任务
            Object expandValue = TaskUtil.getExpandValueByKey(unExecutedTask, "finish-pause");
            if (null != expandValue) {
                return true;
            }
        }
        return false;
    }

    private static boolean existedUnExecuteTask(AbstractAmr amr) {
        // Without a chain there is nothing left to execute.
        TaskChain taskChain = amr.getTaskChain();
        if (taskChain == null) {
            return false;
        }
        long noExecuteTasksNum = taskChain.getTaskPos().stream()
                .filter(taskPo -> Objects.equals(TaskStatusEnum.NO_EXECUTE.getStatus(), taskPo.getStatus()))
                .count();
        return noExecuteTasksNum > 0;
    }
    /**
     * 是否需要等待
     */
    public static boolean needWaiting(AbstractAmr amr, double distance) {
        // 是否识别等待
        boolean inWaitingTime = amr.inWaitingTime();
        // 是否忽略等待
        boolean hasIgnoreDistance = amr.getIgnoreWaitingDistance() != 0 && distance <= amr.getIgnoreWaitingDistance();
        // An ignore distance of 0 disables the exemption. Example: with an ignore distance of 5
        // during waiting time, distance 3 needs no wait while distance 8 does.
        return inWaitingTime && !hasIgnoreDistance;
    }
}
