/*
 * Finds the chains of one area whose status is below EXECUTED and splits them into pending ids and
 * executing chains. objSelect picks this bean when the dto has an areaId but no amrId.
 */
package com.raltafen.rcs.web.plugin.task.services.adapter;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;

import java.util.List;

import org.springframework.stereotype.Component;

@Component("taskCancelByAreaId")
public class TaskCancelByAreaId extends AbstractTaskCancel {
    @Override
    public Pair<List<Long>, List<TaskChainPo>> specialCancel(TaskCancelDto taskCancelDto) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("area_id", taskCancelDto.getAreaId());
        // The status bound keeps finished chains out of the result, so they are never cancelled
        // again.
        criteria.andFieldLessThan("status", TaskStatusEnum.EXECUTED.getStatus());
        return paramInjection(taskChainMapper.selectByExample(example));
    }
}
