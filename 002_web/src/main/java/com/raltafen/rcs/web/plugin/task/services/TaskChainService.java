/*
 * Declares the task chain operations: reassigning chains by amrId or by chain, changing a task's
 * target, updating tasks in bulk, resetting one chain or all chains for an amrId, and ending one
 * chain. Every operation returns a BaseResponse, so callers read success or failure from its
 * state.
 */
package com.raltafen.rcs.web.plugin.task.services;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainReassignForm;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskUpdateTargetDto;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface TaskChainService {

    BaseResponse reassignByAmrId(Long amrId, TaskChainReassignForm queryDto);

    BaseResponse reassignByTaskChainId(Long amrGroupId, TaskChainReassignForm queryDto);

    BaseResponse updateTaskTarget(TaskUpdateTargetDto queryDto);

    BaseResponse updateTasks(List<TaskPo> taskPos);

    /**
     * @description 重置任务链, 清除任务链的所有任务,然后按模板提交,相当于重置
     */
    BaseResponse resetTaskChain(Long taskChainId);

    BaseResponse resetAllTaskChain(Long amrId);



    /**
     * @description 删除未完成的任务链
     */
    BaseResponse endFinishPauseIsFalseTask(Long taskChainId);

}
