/*
 * Stores task chains and their tasks through mapper calls inside Spring transactions, and reads
 * them back by id, chain id or example object. Updates of existing rows match on both id and uuid,
 * and the chain methods throw TransactionCASUpdateFailedException when a row count is wrong, which
 * with rollbackFor = Exception.class rolls the whole transaction back. insertOrUpdateTaskChain
 * picks insert or update by whether the chain row already has an id. reassignTaskChain writes only
 * the tasks at or after a given sequence and then calls restoreAmrCandidateTask for the chain's
 * amr.
 */
package com.raltafen.rcs.core.task.service;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.exceptions.TransactionCASUpdateFailedException;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.mapper.custom.CustomTaskChainMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.push.TaskPush;
import com.raltafen.rcs.core.utils.FilterUtils;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
public class TaskService {

    @Resource
    TaskMapper taskMapper;

    @Resource
    TaskChainMapper taskChainMapper;

    @Resource
    TaskPush taskPush;

    @Resource
    CustomTaskChainMapper customTaskChainMapper;

    /**
     * Returns true only when batchInsert reports one affected row per list entry; a shortfall
     * yields false rather than an exception, so this method alone does not roll anything back.
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean insertTaskPos(List<TaskPo> taskPos) {
        return taskMapper.batchInsert(taskPos) == taskPos.size();
    }

    /**
     * Each task is updated through a filter built from its id and uuid; the affected row count is
     * not checked, so the result is true whenever no exception occurs.
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean updateTaskPos(List<TaskPo> taskPos) {
        for (TaskPo taskPo : taskPos) {
            taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid()));
        }
        return true;
    }

    /**
     * Same loop as updateTaskPos but through the selective update variant; again the row counts
     * are ignored and the result is always true.
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean updateTaskPosBySelective(List<TaskPo> taskPos) {
        for (TaskPo taskPo : taskPos) {
            taskMapper.updateByExampleSelective(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid()));
        }
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    public void insertOrUpdateTaskChain(TaskChain taskChain) throws TransactionCASUpdateFailedException {

        TaskChainPo taskChainPo = taskChain.getTaskChainPo();
        // A null id marks a chain that has not been stored yet; update() needs both id and uuid to
        // match an existing row.
        if (taskChainPo.getId() == null) {
            insert(taskChain);
        } else {
            update(taskChain);
        }
    }

    public List<TaskChainPo> selectTaskChainByObj(TaskChainPo taskChainPo) {
        // The filter for the task_chain table is derived from the given object by FilterUtils.
        FilterExample exampleByObj = FilterUtils.getExampleByObj(taskChainPo, "task_chain");
        return taskChainMapper.selectByExample(exampleByObj);
    }

    public List<TaskChainPo> selectTaskChainByIds(List<Long> ids) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldIn("id", Lists.newArrayList(ids));
        return taskChainMapper.selectByExample(example);
    }

    public TaskChainPo selectTaskChainById(Long id) {
        return taskChainMapper.selectByPrimaryKey(id);
    }


    public List<TaskPo> selectTaskByChainIds(List<Long> chainIds) {

        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Matches on task_chain_id, so tasks of all the listed chains come back in one list.
        criteria.andFieldIn("task_chain_id", Lists.newArrayList(chainIds));
        return taskMapper.selectByExample(example);
    }


    public List<TaskPo> selectTaskByIds(List<Long> taskIds) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldIn("id", Lists.newArrayList(taskIds));
        return taskMapper.selectByExample(example);
    }

    private void insert(TaskChain taskChain) {
        // The chain is inserted first because each task's taskChainId is read from the chain po's
        // id right afterwards; that id must be filled in by this insert for the tasks to be
        // linked.
        taskChainMapper.insert(taskChain.getTaskChainPo());
        List<TaskPo> taskPos = taskChain.getTaskPos();
        taskPos.forEach(e -> {
            e.setTaskChainId(taskChain.getTaskChainPo().getId());
        });
        // Unlike insertTaskPos, the batch row count is not checked here.
        taskMapper.batchInsert(taskPos);
    }

    private void update(TaskChain taskChain) throws TransactionCASUpdateFailedException {
        // Tasks are written before the chain row; a null or empty task list goes straight to the
        // chain update.
        if (!CollectionUtils.isEmpty(taskChain.getTaskPos())) {
            FilterExample example = new FilterExample();
            for (TaskPo taskPo : taskChain.getTaskPos()) {
                if (null == taskPo.getId()) {
                    // Tasks without an id are inserted as they are; their taskChainId is not set
                    // here, so the caller must have set it.
                    taskMapper.insert(taskPo);
                    continue;
                }
                // The one example object is reused for every task, so its criteria are cleared
                // before each task's id and uuid are added.
                example.clear();
                example.createCriteria().andFieldEqualTo("id", taskPo.getId()).andFieldEqualTo("uuid", taskPo.getUuid());
                // Compare-and-set: the update hits only if both id and uuid still match, and zero
                // rows means the row changed or vanished, so the exception rolls back everything
                // written so far.
                if (taskMapper.updateByExample(taskPo, example) == 0) {
                    throw new TransactionCASUpdateFailedException("");
                }
            }
        }
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("id", taskChain.getTaskChainPo().getId()).andFieldEqualTo("uuid", taskChain.getTaskChainPo().getUuid());
        // The chain update must hit exactly one row; zero or more than one aborts the transaction.
        if (taskChainMapper.updateByExample(taskChain.getTaskChainPo(), example) != 1) {
            throw new TransactionCASUpdateFailedException("");
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void reassignTaskChain(TaskChain taskChain, Double sequence) throws TransactionCASUpdateFailedException {
        // After the chain is rewritten, chains whose candidate is this chain's amr are restored; a
        // chain without an amr skips that step.
        updateReassignTaskChain(taskChain, sequence);
        Long amrId = taskChain.getTaskChainPo().getAmrId();
        if (null != amrId) {
            restoreAmrCandidateTask(String.valueOf(amrId));
        }
    }


    private void updateReassignTaskChain(TaskChain taskChain, Double sequence) throws TransactionCASUpdateFailedException {
        if (!CollectionUtils.isEmpty(taskChain.getTaskPos())) {
            FilterExample example = new FilterExample();
            for (TaskPo taskPo : taskChain.getTaskPos()) {
                // Both sequences are unboxed here, so neither may be null; with sequence 3.0,
                // tasks at 1.0 and 2.0 are skipped while tasks at 3.0 and above are written.
                if (taskPo.getSequence() < sequence) {
                    continue;
                }
                if (null == taskPo.getId()) {
                    taskMapper.insert(taskPo);
                    continue;
                }
                example.clear();
                example.createCriteria().andFieldEqualTo("id", taskPo.getId()).andFieldEqualTo("uuid", taskPo.getUuid());
                if (taskMapper.updateByExample(taskPo, example) == 0) {
                    throw new TransactionCASUpdateFailedException("");
                }
            }
        }
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("id", taskChain.getTaskChainPo().getId()).andFieldEqualTo("uuid", taskChain.getTaskChainPo().getUuid());
        if (taskChainMapper.updateByExample(taskChain.getTaskChainPo(), example) != 1) {
            throw new TransactionCASUpdateFailedException("");
        }
    }

    public void restoreAmrCandidateTask(String amrId) {
        FilterExample example = new FilterExample();
        // Selects chains whose candidate_amr_id is this amr and whose status is NO_EXECUTE; the
        // restore itself is done by the custom mapper over those rows.
        example.createCriteria().andFieldEqualTo("task_chain.candidate_amr_id", amrId).andFieldEqualTo("task_chain.status", TaskChainStatusEnum.NO_EXECUTE.getStatus());
        customTaskChainMapper.restoreAmrCandidateTaskChain(example);
    }
}
