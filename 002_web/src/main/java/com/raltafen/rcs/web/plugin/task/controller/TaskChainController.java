/*
 * Serves the /taskChain endpoints that reassign task chains, reset every chain of an area and
 * finish a chain's confirmation subtask. Each handler passes the path id, plus the reassignment
 * form where there is one, to TaskChainService and returns its response unchanged. All four
 * handlers are synchronized on the same controller instance, so a reassignment, a reset and a
 * finish request never run at the same time through this controller. The lock does not cover calls
 * that reach the service from elsewhere.
 */
package com.raltafen.rcs.web.plugin.task.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainReassignForm;
import com.raltafen.rcs.web.plugin.task.services.TaskChainService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务链相关接口
 *
 */
@RestController
@RequestMapping("/taskChain")
@Api(tags = "任务链相关接口")
public class TaskChainController {

    @Resource
    private TaskChainService taskChainService;


    /**
     * 任务链改派根据小车id
     * @param reassignForm 改派信息
     * @return BaseResponse
     */
    @PutMapping("/reassignByAmrId/{amrId}")
    @ApiOperation("任务链改派根据小车ID")
    public synchronized BaseResponse reassignByTaskAmrId(@PathVariable Long amrId,
                                                         @RequestBody TaskChainReassignForm reassignForm) {
        // The car id comes from the path and the new assignment from the body; both go to the
        // service together.
        return taskChainService.reassignByAmrId(amrId,reassignForm);
    }

    /**
     * 任务链改派根据任务链ID
     * @param reassignForm 改派信息
     * @return BaseResponse
     */
    @PutMapping("/reassignByTaskChainId/{taskChainId}")
    @ApiOperation("任务链改派根据任务链ID")
    public synchronized BaseResponse reassignByTaskChainId(@PathVariable Long taskChainId,
                                                           @RequestBody  TaskChainReassignForm reassignForm) {
        // Shares the controller lock with the car-based reassignment, so the two kinds of
        // reassignment cannot overlap here.
        return taskChainService.reassignByTaskChainId(taskChainId,reassignForm);
    }

    /**
     * 重置区域下所有任务链
     * @param areaId 区域ID
     * @return BaseResponse
     */
    @PostMapping("/resetAllTaskChain/{areaId}")
    @ApiOperation("重置区域下所有任务链")
    public synchronized BaseResponse resetAllTaskChain(@PathVariable Long areaId) {
        // Holds the controller lock for the whole reset, so the other handlers here wait until the
        // area's chains are handled.
        return taskChainService.resetAllTaskChain(areaId);
    }

    /**
     * 完成调度确认子任务
     * @param taskChainId 任务链id
     * @return BaseResponse
     */
    @GetMapping("/endFinishPauseIsFalseTask/{taskChainId}")
    @ApiOperation("完成调度确认子任务")
    public synchronized BaseResponse endFinishPauseIsFalseTask(@PathVariable Long taskChainId) {
        // Returns whatever the service builds for this chain id, success or failure alike.
        return taskChainService.endFinishPauseIsFalseTask(taskChainId);
    }
}
