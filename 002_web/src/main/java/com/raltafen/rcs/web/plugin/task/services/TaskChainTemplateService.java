/*
 * Manages task chain templates and their task templates, which are linked through
 * task_chain_template_id. Adding a template inserts the template first and then its task
 * templates, which take the template's new id. Updating a template deletes it through the model
 * and reinserts it with the same id. Submitting a template copies it into a fresh TaskChainBO and
 * passes that to TaskProcessService.makeTask. The list methods read DTOs through the custom
 * mapper, and deleteByAmrId removes all the templates for an amrId together with their task
 * templates.
 */
package com.raltafen.rcs.web.plugin.task.services;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.web.common.utils.BeanCopyUtil;
import com.raltafen.rcs.web.plugin.task.mapper.TaskChainTemplateMapper;
import com.raltafen.rcs.web.plugin.task.mapper.TaskTemplateMapper;
import com.raltafen.rcs.web.plugin.task.mapper.custom.CustomTaskChainTemplateMapper;
import com.raltafen.rcs.web.plugin.task.models.TaskChainTemplate;
import com.raltafen.rcs.web.plugin.task.models.bo.TaskChainBO;
import com.raltafen.rcs.web.plugin.task.models.dto.SelectTemplateDto;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainTemplateDto;
import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;
import com.raltafen.rcs.web.plugin.task.models.po.TaskTemplatePo;
import com.mysql.jdbc.StringUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TaskChainTemplateService {

    @Resource
    private TaskChainTemplateMapper taskChainTemplateMapper;
    @Resource
    private TaskTemplateMapper taskTemplateMapper;
    @Resource
    private  TaskProcessService taskProcessService;
    @Resource
    private CustomTaskChainTemplateMapper customTaskChainTemplateMapper;


    @Transactional(rollbackFor = Exception.class)
    public BaseResponse add(TaskChainTemplate taskChainTemplate) {
        // The name is checked before anything is inserted, so a duplicate name leaves the tables
        // unchanged.
        if (taskChainTemplate.beRepeatedName()){
            return BaseResponse.buildFailedResponse("任务链模板名称已存在!");
        }
        TaskChainTemplatePo taskChainTemplatePo = taskChainTemplate.getTaskChainTemplatePo();
        List<TaskTemplatePo> taskTemplatePos = taskChainTemplate.getTaskTemplatePos();
        // The id generated by this insert is read on the next line to link the task templates.
        taskChainTemplateMapper.insertSelective(taskChainTemplatePo);
        taskTemplatePos.forEach(taskTemplatePo -> taskTemplatePo.setTaskChainTemplateId(taskChainTemplatePo.getId()));
        taskTemplateMapper.batchInsert(taskTemplatePos);
        return BaseResponse.buildSuccessfulResponse(null);
    }
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse delete(Long id) {
        // The child task templates are removed before the parent row, inside one transaction.
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("task_chain_template_id",id);
        taskTemplateMapper.deleteByExample(filterExample);
        taskChainTemplateMapper.deleteByPrimaryKey(id);
        return BaseResponse.buildSuccessfulResponse(null);
    }


    public BaseResponse submit(Long id) {
        // A missing template gives the "not found" failure, and a template whose allowSubmit is
        // false is refused without calling makeTask.
        Optional<TaskChainTemplate> optional = TaskChainTemplate.get(id);
        if (optional.isPresent()){
            TaskChainTemplate taskChainTemplate = optional.get();
            if (!taskChainTemplate.allowSubmit()){
                return BaseResponse.buildFailedResponse("模板不可重复提交!");
            }
            TaskChainBO taskChainBO = convertToTaskChainBo(taskChainTemplate.getTaskChainTemplatePo(),taskChainTemplate.getTaskTemplatePos());
            return taskProcessService.makeTask(taskChainBO);
        }
        return BaseResponse.buildFailedResponse("未找到完整可用任务链模板!");
    }

    /**
     * 将任务链模板和任务模板转为任务详情和任务列表
     */
    private TaskChainBO convertToTaskChainBo(TaskChainTemplatePo taskChainTemplatePo, List<TaskTemplatePo> taskTemplatePos) {
        TaskChainBO taskChainBO = new TaskChainBO();
        // The copy leaves out createTime, id and repeatFlag, so the chain gets its own id. The
        // callback marks the chain as not yet executed, with comeFrom 1 and fromDetail
        // "taskChainTemplate".
        TaskChainPo taskChainPo = BeanCopyUtil.copyProperties(taskChainTemplatePo, TaskChainPo::new, (templatePo, chainPo) -> {
            chainPo.setStatus(TaskChainStatusEnum.NO_EXECUTE.getStatus());
            chainPo.setComeFrom(1);
            chainPo.setFromDetail("taskChainTemplate");
        }, "createTime", "id","repeatFlag");
        // The task ids are left out and no callback is passed, so each TaskPo holds only the
        // template's copied fields.
        List<TaskPo> taskPos = BeanCopyUtil.copyListProperties(taskTemplatePos, TaskPo::new, null, "id");
        taskChainBO.setTaskChain(taskChainPo);
        taskChainBO.setTasks(taskPos);
        return taskChainBO;
    }
    public BaseResponse pageList(SelectTemplateDto query) {
        // Paging applies only when both values are positive; with currentPage 0 every matching row
        // is returned.
        if (query.getCurrentPage() > 0 && query.getPageSize() > 0) {
            PageHelper.startPage(query.getCurrentPage(), query.getPageSize());
        }
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if(query.getGroupId()!=null){
            criteria.andFieldEqualTo("group_id", query.getGroupId());
        }
        // The name filter is a substring match: "abc" becomes like "%abc%".
        if(!StringUtils.isNullOrEmpty(query.getName())){
            criteria.andFieldLike("name", "%"+query.getName()+"%");
        }
        example.setOrderByClause("id desc");
        List<TaskChainTemplateDto> taskChainTemplates = customTaskChainTemplateMapper.selectTaskChainTemplateByExample(example);
        return BaseResponse.buildSuccessfulResponse(new PageInfo<>(taskChainTemplates));
    }

    @Transactional(rollbackFor = Exception.class)
    public BaseResponse update(TaskChainTemplate taskChainTemplate) {
        TaskChainTemplatePo taskChainTemplatePo = taskChainTemplate.getTaskChainTemplatePo();
        // The name is checked before the old rows are deleted, so a refused update keeps them.
        if (taskChainTemplate.beRepeatedName()){
            return BaseResponse.buildFailedResponse("任务链模板名称已存在!");
        }
        // If the model's delete reports a failed state, that response is returned as is and
        // nothing is reinserted.
        BaseResponse delete = taskChainTemplate.delete(taskChainTemplatePo.getId());
        if (!delete.isState()){
            return delete;
        }
        // Unlike add, this insert reuses the id the po already carries, so the template keeps its
        // old id.
        customTaskChainTemplateMapper.insertById(taskChainTemplatePo);
        // Task templates are inserted under this template's id, as add does.
        taskChainTemplate.getTaskTemplatePos().forEach(taskTemplatePo -> taskTemplatePo.setTaskChainTemplateId(taskChainTemplatePo.getId()));
        taskTemplateMapper.batchInsert(taskChainTemplate.getTaskTemplatePos());
        return BaseResponse.buildSuccessfulResponse(null);
    }

    public BaseResponse listByAmrId(Long amrId) {
        FilterExample example = new FilterExample();
        // This returns every template for the amrId, newest first, with no paging.
        example.createCriteria().andFieldEqualTo("amr_id",amrId);
        example.setOrderByClause("id desc");
        return BaseResponse.buildSuccessfulResponse(customTaskChainTemplateMapper.selectTaskChainTemplateByExample(example));
    }

    /**
     * The group info is cleared by the custom mapper, and the method always returns true.
     */
    public boolean clearGroupInfo(long groupId) {
        customTaskChainTemplateMapper.clearGroupInfo(groupId);
        return true;
    }

    public boolean deleteByAmrId(Long amrId) {
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("amr_id",amrId);
        // The ids are collected before the templates are deleted, because those rows cannot be
        // found afterwards.
        List<Long> ids = taskChainTemplateMapper.selectByExample(example).stream().map(TaskChainTemplatePo::getId).collect(Collectors.toList());
        taskChainTemplateMapper.deleteByExample(example);
        // An empty id list skips the second delete, so no IN filter is built over an empty list.
        if (!CollectionUtils.isEmpty(ids)){
            FilterExample example1 = new FilterExample();
            example1.createCriteria().andFieldIn("task_chain_template_id", Lists.newArrayList(ids));
            taskTemplateMapper.deleteByExample(example1);
        }
        return true;
    }
}
