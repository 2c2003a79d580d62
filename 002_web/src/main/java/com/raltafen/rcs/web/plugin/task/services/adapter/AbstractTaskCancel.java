/*
 * Cancels unfinished task chains picked from a TaskCancelDto, either by AMR, by area or by a list
 * of ids. primaryCancel stores the request in a shared field, and objSelect reads that field to
 * fetch the matching subclass bean from the Spring context. That bean's specialCancel queries the
 * chains and splits them through paramInjection. Chains that have not started are cancelled in the
 * database in bulk, together with their tasks. Executing chains are cancelled on their in-memory
 * TaskChain, and their AMR's exception is cleared.
 */
package com.raltafen.rcs.web.plugin.task.services.adapter;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

public abstract class AbstractTaskCancel implements TaskCancelAdapter, ApplicationContextAware {

    @Resource
    TaskChainMapper taskChainMapper;

    @Resource
    TaskMapper taskMapper;

    @Resource
    FleetManager fleetManager;

    private ApplicationContext applicationContext;

    /**
     * The request being routed. primaryCancel writes it under the lock and only objSelect reads
     * it; subclasses get the dto as a parameter instead.
     */
    protected TaskCancelDto taskCancelDto;


    @Override
    public boolean primaryCancel(TaskCancelDto taskCancelDto) {
        AbstractTaskCancel selected;
        // The field write and the bean lookup happen together under the lock, so a concurrent call
        // cannot swap the dto between them. The query and the updates run outside the lock.
        synchronized (this) {
            this.taskCancelDto = taskCancelDto;
            selected = objSelect();
        }
        boolean result = true;
        // The key holds ids of chains that have not started; the value holds the chains that are
        // executing.
        Pair<List<Long>, List<TaskChainPo>> listListPair = selected.specialCancel(taskCancelDto);
        List<Long> taskChainIds = listListPair.getKey();
        List<TaskChainPo> taskChains = listListPair.getValue();
        // With no pending ids, no rows are touched and result stays true.
        if (!CollectionUtils.isEmpty(taskChainIds)) {
            FilterExample filterExample = new FilterExample();
            FilterExample.Criteria exampleCriteria = filterExample.createCriteria();
            exampleCriteria.andFieldIn("id", new ArrayList<>(taskChainIds));
            TaskChainPo taskChainPo = new TaskChainPo();
            taskChainPo.setStatus(TaskChainStatusEnum.CANCEL.getStatus());
            taskChainPo.setFinishTime(new Date());
            taskChainMapper.updateByExampleSelective(taskChainPo, filterExample);

            // Clearing drops the id criterion used by the chain update, so the task update filters
            // only by task_chain_id.
            filterExample.clear();
            filterExample.createCriteria().andFieldIn("task_chain_id", new ArrayList<>(taskChainIds));
            TaskPo taskPo = new TaskPo();
            taskPo.setStatus(TaskStatusEnum.CANCEL.getStatus());
            taskPo.setFinishTime(new Date());
            // Result is true only when at least one task row changed. For example, pending chains
            // that have no task rows give false, even though the chains themselves were set to
            // CANCEL.
            result = taskMapper.updateByExampleSelective(taskPo, filterExample) > 0;
        }
        if (!CollectionUtils.isEmpty(taskChains)) {
            for (TaskChainPo taskChainPo : taskChains) {
                // The in-memory chain, if one is registered under this id, is cancelled with true.
                // Chains missing from that registry are skipped, and the AMR is still looked up by
                // the string form of its id.
                Optional<TaskChain> taskChain = TaskChain.get(taskChainPo.getId());
                taskChain.ifPresent(c -> c.cancel(true));
                AbstractAmr amr = fleetManager.getAmr(taskChainPo.getAmrId().toString());
                if (amr != null) {
                    amr.clearException();
                }
            }
        }
        return result;
    }

    private AbstractTaskCancel objSelect() {
        // Fields are checked in order, so a dto with both an amrId and an areaId cancels by AMR
        // only. When neither is set, the ids list is used.
        if (taskCancelDto.getAmrId() != null) {
            return (AbstractTaskCancel) applicationContext.getBean("taskCancelByAmrId", TaskCancelByAmrId.class);
        } else if (taskCancelDto.getAreaId() != null) {
            return (AbstractTaskCancel) applicationContext.getBean("taskCancelByAreaId", TaskCancelByAreaId.class);
        } else {
            return (AbstractTaskCancel) applicationContext.getBean("taskCancelByIds", TaskCancelByIds.class);
        }
    }

    /*
    Splits the chains into ids of not yet started chains and the chains that are executing
     */
    protected Pair<List<Long>, List<TaskChainPo>> paramInjection(List<TaskChainPo> taskChainPos) {

        // Chain statuses are compared with TaskStatusEnum codes. A chain in any status other than
        // these two appears in neither list and is left alone.
        List<Long> taskChainIds = taskChainPos.stream().filter(t -> t.getStatus().intValue() == TaskStatusEnum.NO_EXECUTE.getStatus()).map(TaskChainPo::getId).collect(Collectors.toList());

        List<TaskChainPo> taskChains = taskChainPos.stream().filter(t -> t.getStatus().intValue() == TaskStatusEnum.EXECUTING.getStatus()).collect(Collectors.toList());

        return new Pair<>(taskChainIds, taskChains);
    }

    /**
     * Each subclass queries chains for its own selector and returns the split made by
     * paramInjection.
     */
    abstract Pair<List<Long>, List<TaskChainPo>> specialCancel(TaskCancelDto taskCancelDto);

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
