/*
 * Serves the /taskChainTemplate endpoints. Changes (add, update, delete, submit) go through a
 * TaskChainTemplate model object, built from the DTO's chain template and task template records
 * for add and update, or left empty when only an id is needed. Queries go to
 * TaskChainTemplateService. add, update and submit are synchronized on the controller instance, so
 * they run one at a time; delete and the list queries are not.
 */
package com.raltafen.rcs.web.plugin.task.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.task.models.TaskChainTemplate;
import com.raltafen.rcs.web.plugin.task.models.dto.SelectTemplateDto;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainTemplateDto;
import com.raltafen.rcs.web.plugin.task.services.TaskChainTemplateService;

import io.swagger.annotations.Api;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *任务链模板相关接口
 *
 */
@RestController
@RequestMapping("/taskChainTemplate")
@Api(tags = "任务链模板控制器")
public class TaskChainTemplateController {

    @Resource
    private TaskChainTemplateService taskChainTemplateService;

    @PostMapping("/add")
    public synchronized BaseResponse add(@RequestBody TaskChainTemplateDto dto) {
        // The chain template record and its task template records arrive separately in the DTO and
        // are joined in the model before add() runs.
        TaskChainTemplate taskChainTemplate = new TaskChainTemplate(dto.getTaskChainTemplatePo(),dto.getTaskTemplatePos());
        return taskChainTemplate.add();
    }
    @PostMapping("/list")
    public BaseResponse list(@RequestBody SelectTemplateDto query){
        // The query body is required here, unlike the optional body of the plan list.
        return taskChainTemplateService.pageList(query);
    }

    @GetMapping("/listByAmrId/{amrId}")
    public BaseResponse listByAmrId(@PathVariable Long amrId){
        return taskChainTemplateService.listByAmrId(amrId);
    }

    /**
     * Deletion is mapped to GET, so a plain request to /delete/{id} triggers it.
     */
    @GetMapping("/delete/{id}")
    public BaseResponse delete(@PathVariable Long id){
        TaskChainTemplate taskChainTemplate = new TaskChainTemplate();
        return taskChainTemplate.delete(id);
    }

    @PostMapping("/update")
    public synchronized BaseResponse update(@RequestBody TaskChainTemplateDto dto){
        // Built the same way as in add, but update() is called instead.
        TaskChainTemplate taskChainTemplate = new TaskChainTemplate(dto.getTaskChainTemplatePo(),dto.getTaskTemplatePos());
        return taskChainTemplate.update();
    }

    @GetMapping("/submit/{id}")
    public synchronized BaseResponse submit(@PathVariable Long id){
        // Only the id is needed, so the model is created empty and receives it as an argument.
        TaskChainTemplate taskChainTemplate = new TaskChainTemplate();
        return taskChainTemplate.submit(id);
    }
}
