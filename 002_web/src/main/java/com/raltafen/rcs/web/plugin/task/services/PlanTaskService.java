/*
 * Stores scheduled plan tasks together with their detail rows, deletes a plan along with its
 * detail and execution rows, pages the plans, and reports recent executions. The plan row is
 * inserted before the detail rows because each detail row takes the plan's generated id. Detail
 * and execution rows point to their plan through the plan_task_id column, and delete and
 * executeDetail filter on that column.
 */
package com.raltafen.rcs.web.plugin.task.services;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.common.utils.BeanCopyUtil;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskDetailMapper;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskExecuteMapper;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskMapper;
import com.raltafen.rcs.web.plugin.task.models.PlanTask;
import com.raltafen.rcs.web.plugin.task.models.TaskChainTemplate;
import com.raltafen.rcs.web.plugin.task.models.dto.PlanTaskExecuteDetail;
import com.raltafen.rcs.web.plugin.task.models.dto.SelectPlanTaskDto;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskDetailPo;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskExecutePo;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 定时计划任务
 */
@Service
public class PlanTaskService {
    @Autowired
    private PlanTaskMapper planTaskMapper;
    @Autowired
    private PlanTaskDetailMapper planTaskDetailMapper;
    @Autowired
    private PlanTaskExecuteMapper planTaskExecuteMapper;
    /**
     * rollbackFor Exception makes checked exceptions roll back the plan insert too, so a failed
     * detail insert leaves no plan row without its details.
     */
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse add(PlanTask planTask){
        // The name check runs before any write, so a refused request changes nothing.
        if (planTask.beRepeatedName()){
            return BaseResponse.buildFailedResponse("定时任务计划名称重复!");
        }
        PlanTaskPo planTaskPo = planTask.getPlanTaskPo();
        List<PlanTaskDetailPo> planTaskDetailPos = planTask.getPlanTaskDetailPos();
        // The detail rows read planTaskPo.getId() right after this insert, so this insert must
        // fill in the generated id.
        planTaskMapper.insertSelective(planTaskPo);
        planTaskDetailPos.forEach(planTaskDetailPo -> planTaskDetailPo.setPlanTaskId(planTaskPo.getId()));
        planTaskDetailMapper.batchInsert(planTaskDetailPos);
        return BaseResponse.buildSuccessfulResponse(null);
    }
    @Transactional(rollbackFor = Exception.class)
    public boolean delete(Long id){
        planTaskMapper.deleteByPrimaryKey(id);
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("plan_task_id",id);
        planTaskDetailMapper.deleteByExample(filterExample);
        planTaskExecuteMapper.deleteByExample(filterExample);
        return true;
    }



    public PageInfo<PlanTaskPo> list(SelectPlanTaskDto selectPlanTaskDto){
        // PageHelper pages only the next query on this thread, so this call must stay just before
        // selectByExample; page 2 with size 10 gives rows 11 to 20.
        PageHelper.startPage(selectPlanTaskDto.getCurrentPage(),selectPlanTaskDto.getPageSize());
        FilterExample filterExample = new FilterExample();
        // Plans are grouped by ascending status, and within a status the newest id comes first.
        filterExample.setOrderByClause("status asc ,id desc");
        List<PlanTaskPo> list = planTaskMapper.selectByExample(filterExample);
        return new PageInfo<>(list);
    }

    /**
     * The data is null both when the plan is missing and when it has no executions.
     */
    public BaseResponse executeDetail(Long id) {
        Optional<PlanTask> optional = PlanTask.get(id);
        if (optional.isPresent()){
            FilterExample filterExample = new FilterExample();
            filterExample.createCriteria().andFieldEqualTo("plan_task_id",id);
            // The order clause carries the limit, so at most the five newest executions by id are
            // read.
            filterExample.setOrderByClause("id desc limit 5");
            List<PlanTaskExecutePo> planTaskExecutePos = planTaskExecuteMapper.selectByExample(filterExample);
            if (planTaskExecutePos.size() > 0){
                // Only the newest execution's template is looked up, and its name is copied onto
                // every returned row; a missing template gives an empty name.
                Optional<TaskChainTemplate> taskChainTemplate = TaskChainTemplate.get(planTaskExecutePos.get(0).getTaskChainTemplateId());
                String templateName = taskChainTemplate.isPresent()?taskChainTemplate.get().getTaskChainTemplatePo().getName():"";
                List<PlanTaskExecuteDetail> planTaskExecuteDetails = BeanCopyUtil.copyListProperties(planTaskExecutePos, PlanTaskExecuteDetail::new,(planTaskExecutePo, planTaskExecuteDetail) -> planTaskExecuteDetail.setTaskChainTemplateName(templateName));
                return BaseResponse.buildSuccessfulResponse(planTaskExecuteDetails);
            }
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }
}
