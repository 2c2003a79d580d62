/*
 * Predicts whether a robot will be empty, starting from its reported load status and adjusting for
 * its undiscardable running task and pending task-chain work.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.utils.TaskUtil;

import java.util.List;

public class AmrUtil {

    public static boolean withUndiscardableTask(AbstractAmr amr){
        RunningTask runningTask = amr.getRunningTask();
        // A running task marked discardable is treated as no task.
        return null != runningTask && !runningTask.isDiscardable();
    }

    public static boolean isEmptyAfterRunningTask(AbstractAmr amr){
        boolean isEmpty = LoadStatusEnum.EMPTY.equals(amr.getLoadStatus());
        if(!withUndiscardableTask(amr)){
            return isEmpty;
        }
        // An undiscardable running task overrides the reported status: unload means empty, load
        // means loaded. A task matching both ends loaded, because the load check runs last.
        if(TaskUtil.isUnloadTask(amr.getRunningTask().getTask())){
            isEmpty = true;
        }
        if(TaskUtil.isLoadTask(amr.getRunningTask().getTask())){
            isEmpty = false;
        }
        return isEmpty;
    }

    // the last pending load or unload task decides the load state before charging
    public static boolean isEmptyBeforeCharge(AbstractAmr amr) {
        boolean isEmpty = LoadStatusEnum.EMPTY.equals(amr.getLoadStatus());
        TaskChain taskChain = amr.getTaskChain();
        // Pending tasks are consulted only when there is both an undiscardable running task and a
        // task chain.
        if (!withUndiscardableTask(amr) || null == taskChain) return isEmpty;
        isEmpty = isEmptyAfterRunningTask(amr);
        List<TaskPo> unExecuteTaskPos = taskChain.getUnExecuteTaskPos();
        // Scanning runs backwards. For example, pending [load, unload] returns true at the unload.
        // With no load or unload pending, the running-task result stands.
        for(int i = unExecuteTaskPos.size()-1; i >= 0; --i){
            TaskPo taskPo = unExecuteTaskPos.get(i);
            if(TaskUtil.isUnloadTask(taskPo)) return true;
            if(TaskUtil.isLoadTask(taskPo)) return false;
        }
        return isEmpty;
    }
}
