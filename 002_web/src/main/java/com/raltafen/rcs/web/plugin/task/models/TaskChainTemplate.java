/*
 * Domain model for a task chain template: a TaskChainTemplatePo header with its TaskTemplatePo
 * list, loaded together through the custom mapper's dto query. Adding, updating, deleting and
 * submitting are passed to TaskChainTemplateService with this object or an id. The name check and
 * allowSubmit read taskChainTemplatePo, so it must be set first. allowSubmit also reads the task
 * chain table and looks for same-named chains whose status is still below the executed value.
 */
package com.raltafen.rcs.web.plugin.task.models;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.web.plugin.task.mapper.TaskChainTemplateMapper;
import com.raltafen.rcs.web.plugin.task.mapper.custom.CustomTaskChainTemplateMapper;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainTemplateDto;
import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;
import com.raltafen.rcs.web.plugin.task.models.po.TaskTemplatePo;
import com.raltafen.rcs.web.plugin.task.services.TaskChainTemplateService;

import java.util.List;
import java.util.Optional;

/**
 * @Description 任务链模板模型
 */
public class TaskChainTemplate extends AutoInjectDomain {
    /**
     * 任务来源 1：自建
     */
    public static final int TASK_CHAIN_COME_FROM = 1;
    /**
     * 任务链返回详情页key设置
     */
    public static final String TASK_CHAIN_FROM_DETAIL = "taskChainTemplate";
    /**
     * 任务链模板po数据
     */
    private TaskChainTemplatePo taskChainTemplatePo;
    /**
     * 任务模板po数据
     */
    private List<TaskTemplatePo> taskTemplatePos;
    /**
     * 任务链模板service
     */
    @DomainInject
    private TaskChainTemplateService taskChainTemplateService;
    /**
     * 任务链模板操作mapper
     */
    @DomainInject
    private TaskChainTemplateMapper taskChainTemplateMapper;
    /**
     * 自定义任务链模板操作mapper
     */
    @DomainInject
    private CustomTaskChainTemplateMapper customTaskChainTemplateMapper;
    /**
     * 任务链操作mapper
     */
    @DomainInject
    private TaskChainMapper taskChainMapper;

    public TaskChainTemplate() {
    }

    public TaskChainTemplate(TaskChainTemplatePo taskChainTemplatePo, List<TaskTemplatePo> taskTemplatePos) {
        this.taskChainTemplatePo = taskChainTemplatePo;
        this.taskTemplatePos = taskTemplatePos;
    }

    public TaskChainTemplatePo getTaskChainTemplatePo() {
        return taskChainTemplatePo;
    }

    public List<TaskTemplatePo> getTaskTemplatePos() {
        return taskTemplatePos;
    }

    /**
     * @return
     * @Description 添加任务链模板数据
     */
    public BaseResponse add() {
        return taskChainTemplateService.add(this);
    }

    /**
     * @param id
     * @return
     * @Description 获取指定id的task chain template数据
     */
    public static Optional<TaskChainTemplate> get(Long id) {
        // The instance is created only to reach its injected mappers; its fields are filled after
        // the query succeeds.
        TaskChainTemplate taskChainTemplate = new TaskChainTemplate();
        // A single dto query returns both the header and its task templates.
        TaskChainTemplateDto taskChainTemplateDto = taskChainTemplate.customTaskChainTemplateMapper.selectByPrimaryKey(id);
        // A template with no task templates is treated like a missing id and yields empty.
        if (taskChainTemplateDto == null || taskChainTemplateDto.getTaskTemplatePos().size() <= 0) {
            return Optional.empty();
        }
        taskChainTemplate.taskChainTemplatePo = taskChainTemplateDto.getTaskChainTemplatePo();
        taskChainTemplate.taskTemplatePos = taskChainTemplateDto.getTaskTemplatePos();
        return Optional.of(taskChainTemplate);
    }

    /**
     * @return 是否重名 true：已重名 false：不重名
     * @Description 任务链模板表名称不能重名
     */
    public boolean beRepeatedName() {
        // Clashing names are found by counting template rows with the same name.
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("name", taskChainTemplatePo.getName());
        // When the template already has an id, its own row is excluded, so saving it under its
        // unchanged name passes. A template without an id clashes with any row of that name.
        if (taskChainTemplatePo.getId() != null) {
            criteria.andFieldNotEqualTo("id", taskChainTemplatePo.getId());
        }
        return !(taskChainTemplateMapper.selectByExample(filterExample).size() == 0);
    }

    /**
     * @return
     * @Description 修改任务链模板数据
     */
    public BaseResponse update() {
        return taskChainTemplateService.update(this);
    }

    /**
     * @param id
     * @return
     * @Description 删除指定id的任务链模板数据
     */
    public BaseResponse delete(Long id) {
        return taskChainTemplateService.delete(id);
    }

    /**
     * @param id
     * @return
     * @Description 提交指定id的任务链模板
     */
    public BaseResponse submit(Long id) {
        return taskChainTemplateService.submit(id);
    }

    /**
     * @return 是否允许被提交
     * @Description 该任务链模板是否允许被提交
     */
    public boolean allowSubmit() {
        // A template that both repeats and is enabled may always be submitted, and existing chains
        // are not checked.
        if (taskChainTemplatePo.getRepeatFlag() && taskChainTemplatePo.getEnable()) {
            return true;
        }
        //查询未执行当前task chain name相同的执行任务链
        FilterExample example = new FilterExample();
        // Both conditions sit in one criteria, so a chain matches only with this name and a status
        // less than EXECUTED's value. A same-named chain still pending blocks the submit; one
        // already executed does not.
        example.createCriteria()
                .andFieldLessThan("status", TaskStatusEnum.EXECUTED.getStatus())
                .andFieldEqualTo("name", taskChainTemplatePo.getName());
        // An empty result means no pending chain of this name, and only then is submitting
        // allowed.
        List<TaskChainPo> taskChainPos = taskChainMapper.selectByExample(example);
        // 是否允许提交到执行表
        return taskChainPos.size() == 0;
    }

}
