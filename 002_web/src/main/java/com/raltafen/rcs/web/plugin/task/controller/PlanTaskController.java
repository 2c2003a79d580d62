/*
 * Serves the /planTask endpoints for scheduled task plans. Writes go through a PlanTask model
 * object: add builds one from the request's plan and detail records, delete uses an empty one, and
 * enable calls a static method on the class. Reads (the paged list and the execution detail) go
 * through the injected PlanTaskService and return its results. Only add is synchronized, so
 * concurrent adds on this controller instance run one at a time while the other handlers do not
 * wait.
 */
package com.raltafen.rcs.web.plugin.task.controller;

import com.github.pagehelper.PageInfo;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.task.models.PlanTask;
import com.raltafen.rcs.web.plugin.task.models.dto.PlanTaskDto;
import com.raltafen.rcs.web.plugin.task.models.dto.SelectPlanTaskDto;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;
import com.raltafen.rcs.web.plugin.task.services.PlanTaskService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/planTask")
@Api(tags = "定时任务计划")
public class PlanTaskController {
    @Autowired
    private PlanTaskService planTaskService;

    @PostMapping("/add")
    public synchronized BaseResponse add(@RequestBody PlanTaskDto planTaskDto) {
        // The DTO carries the plan record and its detail records separately; both go into the
        // model, and add() works on that combined object.
        PlanTask planTask = new PlanTask(planTaskDto.getPlanTaskPo(), planTaskDto.getPlanTaskDetailPos());
        return planTask.add();
    }

    @DeleteMapping("/delete/{id}")
    public BaseResponse delete(@PathVariable Long id) {
        // An empty model is enough here because the id to remove comes from the path.
        PlanTask planTask = new PlanTask();
        // delete() yields a boolean, which is turned into a success or a failure message.
        return planTask.delete(id) ? BaseResponse.buildSuccessfulResponse("删除成功!") : BaseResponse.buildFailedResponse("删除失败!");
    }
    /**
     * The body is optional, so a request without one passes null straight to the service.
     */
    @PostMapping("/list")
    public BaseResponse list(@RequestBody(required = false) SelectPlanTaskDto selectPlanTaskDto) {
        PageInfo<PlanTaskPo> list = planTaskService.list(selectPlanTaskDto);
        return BaseResponse.buildSuccessfulResponse(list);
    }

    @GetMapping("/enable/{enable}/{id}")
    public BaseResponse enable(@PathVariable Integer enable,@PathVariable Long id) {
        // Path order is enable then id, e.g. /enable/1/5 passes enable=1 and id=5; on success the
        // response carries no data.
        return PlanTask.enable(enable,id) ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse("操作失败!");
    }

    @GetMapping("/executeDetail/{id}")
    public BaseResponse executeDetail(@PathVariable Long id){
        return planTaskService.executeDetail(id);
    }
}
