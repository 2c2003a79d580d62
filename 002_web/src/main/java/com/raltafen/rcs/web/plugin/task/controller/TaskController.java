/*
 * Serves the /task endpoints for creating task chains (ordinary and charging), listing them,
 * cancelling one or many, looking them up by id, reading task types and pausing a chain. Every
 * handler passes its input to TaskProcessService and returns the service's response as is, so any
 * checks live in the service. @CrossOrigin allows calls from other origins on all of these paths.
 * Unlike the other task controllers, no handler here is synchronized, so concurrent requests reach
 * the service in parallel. The two cancel handlers share a Java name, differ by parameters, and
 * are marked with different OperationEnum values.
 */
package com.raltafen.rcs.web.plugin.task.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskTypePo;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.task.models.bo.TaskChainBO;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;
import com.raltafen.rcs.web.plugin.task.services.TaskProcessService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务模块
 *
 */
@RestController
@RequestMapping("/task")
@Api(value = "TaskController|任务模块")
@CrossOrigin
public class TaskController {

    /**
     * Package-private injected field used by every handler.
     */
    @Resource
    TaskProcessService taskProcessService;

    /**
     * 任务下发
     *
     * @param taskChainBO 任务链--入参
     * @return taskChainId 任务链id
     */
    @PostMapping("/add")
    @ApiOperation(value = "任务下发")
    public BaseResponse<Long> makeTask(@RequestBody TaskChainBO taskChainBO) {
        return taskProcessService.makeTask(taskChainBO);
    }

    /**
     * 任务下发(自动选择充电桩，充电任务下发)
     *
     * @param taskChainBO 任务链--入参
     * @return taskChainId 任务链id
     */
    @PostMapping("/chargeTask/add")
    @ApiOperation(value = "任务下发(自动选择充电桩，充电任务下发)")
    public BaseResponse<Long> makerChargeTask(@RequestBody TaskChainBO taskChainBO) {
        // Takes the same body type as /add; only the service method called differs.
        return taskProcessService.makerChargeTask(taskChainBO);
    }


    /**
     * 任务列表
     *
     * @param taskChainBO 入参
     * @return TaskChain
     */
    @PostMapping("/list")
    @ApiOperation("任务列表")
    public BaseResponse<Page<TaskChain>> taskList(@RequestBody  TaskChainBO taskChainBO) {
        // The same TaskChainBO type used for creation also carries the list filter and paging
        // input.
        return taskProcessService.taskList(taskChainBO);
    }

    /**
     * 取消任务
     *
     * @param id 任务链Id
     */
    @PostMapping("/cancel/{id}")
    @ApiOperation("取消任务")
    @OperationLogPoint(path = OperationEnum.ORDER_CANCEL)
    public BaseResponse cancelTaskChain(@PathVariable String id) {
        // The id arrives as a String and is passed on without conversion.
        return taskProcessService.cancelTaskChain(id);
    }

    /**
     * 批量取消任务
     *
     * @param taskCanccel 待取消的任务
     */
    @PostMapping("/batchCancel")
    @ApiOperation("批量取消任务")
    @OperationLogPoint(path = OperationEnum.ORDER_BATCH_CANCEL)
    public BaseResponse cancelTaskChain(@RequestBody TaskCancelDto taskCanccel) {
        // Overloads the single cancel above; Spring routes by mapping path, not by Java parameter
        // type.
        return taskProcessService.cancelTaskChains(taskCanccel);
    }

    /**
     * 获取任务通过任务链Id
     *
     * @param taskChainIds 任务链Id列表
     */
    @GetMapping("/getTaskChainByIds")
    @ApiOperation("获取任务通过任务链Id")
    public BaseResponse<List<TaskChain>> getTaskChainByIds(@RequestParam("taskChainIds") List<Long> taskChainIds) {
        // Spring binds the list from repeated or comma-separated values, e.g. ?taskChainIds=3,7
        // gives [3, 7].
        return taskProcessService.getTaskChainByIds(taskChainIds);
    }

    /**
     * 获取任务类型
     */
    @GetMapping("/getType")
    @ApiOperation("获取任务类型")
    public BaseResponse<List<TaskTypePo>> getTaskTypes() {
        return taskProcessService.getTaskTypes();
    }

    /**
     * 暂停任务
     */
    @GetMapping("/pause")
    @ApiOperation("暂停任务")
    public BaseResponse pause(@RequestParam("taskChainId") Long taskChainId,@RequestParam("status") int status) {
        // Both parameters are required; status is an int, so a missing or non-numeric value fails
        // binding before the service is called.
        return taskProcessService.pauseTaskChainByAmrId(taskChainId,status);
    }
}
