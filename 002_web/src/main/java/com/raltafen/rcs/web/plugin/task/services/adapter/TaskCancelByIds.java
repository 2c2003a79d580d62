/*
 * Finds the chains whose ids the dto lists and whose status is below EXECUTED; objSelect uses this
 * bean when neither amrId nor areaId is set. @Primary makes it the bean chosen when a single
 * AbstractTaskCancel or TaskCancelAdapter is injected by type.
 */
package com.raltafen.rcs.web.plugin.task.services.adapter;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component("taskCancelByIds")
@Primary
public class TaskCancelByIds extends AbstractTaskCancel {
    @Override
    public Pair<List<Long>, List<TaskChainPo>> specialCancel(TaskCancelDto taskCancelDto) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // The ids are copied into a new ArrayList for the IN criterion, so a null ids list throws
        // here before any query runs.
        criteria.andFieldIn("id", new ArrayList<>(taskCancelDto.getIds()));
        criteria.andFieldLessThan("status", TaskStatusEnum.EXECUTED.getStatus());
        return paramInjection(taskChainMapper.selectByExample(example));
    }
}
