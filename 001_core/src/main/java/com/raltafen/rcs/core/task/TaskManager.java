/*
 * Spring bean that runs the task and task-chain database queries used for dispatching. It builds
 * FilterExample criteria over task_chain and task columns and passes them to the generated and
 * custom mappers, and hands inserts and candidate clean-up to TaskService. Several chain selectors
 * return TaskChain objects straight from the custom mapper, while chooseTaskForAmr loads one row
 * and rebuilds the chain through TaskChain.get. Sequence values order the tasks inside a chain,
 * and insertTaskBeforeTarget keeps that order by giving new tasks fractional values between two
 * neighbours. Both reset methods reset the chain rows first and their tasks second.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.mapper.custom.CustomTaskChainMapper;
import com.raltafen.rcs.core.task.mapper.custom.CustomTaskMapper;
import com.raltafen.rcs.core.task.model.CustomTaskChainSelectParam;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.service.TaskService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
public class TaskManager {


    @Resource
    private TaskChainMapper taskChainMapper;

    @Resource
    private TaskMapper taskMapper;

    @Resource
    private TaskService taskService;

    @Resource
    private CustomTaskChainMapper customTaskChainMapper;

    @Resource
    private FleetManager fleetManager;

    @Resource
    private CustomTaskMapper customTaskMapper;

    /**
     * 查询任务链中是否存在序号大于给定序号的任务。
     *
     * 通过构建一个查询示例来统计同一任务链中序号更大的任务数量。
     *
     * @param taskChainId 任务链ID
     * @param sequence 任务序号
     * @return 存在序号更大的任务时返回true，否则返回false
     */
    public boolean isLastTask(Long taskChainId, BigDecimal sequence) {
        // The comparison is strictly greater, so a task with the same sequence is not counted. For
        // sequences 1, 2 and 3, asking with 2 counts one task and returns true; asking with 3
        // counts none and returns false.
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("task_chain_id", taskChainId)
                .andFieldGreaterThan("sequence", sequence);
        long laterTasks = taskMapper.countByExample(filterExample);
        return laterTasks > 0;
    }

    /**
     * 在目标任务之前插入一系列任务。
     *
     * @param taskPos 待插入的任务列表。
     * @param targetId 目标任务的ID。
     * @return 返回插入操作是否成功。
     */
    public boolean insertTaskBeforeTarget(List<TaskPo> taskPos, Long targetId) {
        // 获取目标任务，若存在则继续操作
        Optional<Task> op = Task.getTask(targetId);
        // An unknown target id fails before anything is written.
        if (!op.isPresent()) {
            // 目标任务不存在，直接返回失败
            return false;
        }
        // 获取目标任务和它的前一个任务
        Task targetTask = op.get();
        // New tasks are placed between this neighbour's sequence and the target's, so the target
        // and the tasks after it keep their numbers.
        Task prevTask = targetTask.findPrev();
        // 计算新任务的序列号
        double prevIndex = prevTask.getTaskPo().getSequence();
        double nextIndex = targetTask.getTaskPo().getSequence();
        // The gap is split into size + 1 equal steps so no new task lands on either neighbour.
        // With neighbours 1.0 and 2.0 and three tasks, the step is 0.25, giving 1.25, 1.5 and 1.75
        // in list order. An empty list leaves the loop idle and is passed on empty.
        double offset = (nextIndex - prevIndex) / (taskPos.size() + 1);
        // 更新待插入任务的序列号
        for (TaskPo taskPo : taskPos) {
            prevIndex += offset;
            taskPo.setSequence(prevIndex);
        }
        // 插入任务列表，并返回结果
        return taskService.insertTaskPos(taskPos);
    }

    /**
     * 选择指定区域内，限制数量的待执行任务链。
     *
     * @param areaId 指定的区域ID。
     * @param onlineAmrNum 在线自动移动机器人(AMR)的数量。
     * @return 返回符合条件的任务链列表。
     */
    public List<TaskChain> chooseTaskForAmrWithLimit(Long areaId, Integer onlineAmrNum) {
        CustomTaskChainSelectParam chooseTaskParam = new CustomTaskChainSelectParam();
        // 计算任务数量的限制，取在线AMR数量的倍数和最小限制数量的最大值。
        int limit = onlineAmrNum * ProgramConstant.TASK_DISPATCH_NUM_FACTOR;
        // The limit never drops below 10, so with zero online AMRs ten chains are still fetched.
        // Above that floor it grows as onlineAmrNum times TASK_DISPATCH_NUM_FACTOR.
        limit = Math.max(limit, 10);
        chooseTaskParam.setAreaId(areaId);
        // The offset is always 0, so only the first page of matching chains comes back.
        chooseTaskParam.setOffset(0);
        chooseTaskParam.setLimit(limit);
        // 设置查询的任务链状态为待执行。
        chooseTaskParam.setStatus(TaskChainStatusEnum.NO_EXECUTE.getStatus());
        return customTaskChainMapper.selectTaskChainByCustomParam(chooseTaskParam);
    }

    /**
     * 选择运行中的和候选的任务链。
     * 此方法通过构造一个复杂的查询条件来获取特定区域内满足条件的任务链。
     *
     * @param areaId 地区ID，用于限定搜索范围。
     * @return 返回符合条件的任务链列表。
     */
    public List<TaskChain> chooseRunAndCandidateTask(Long areaId) {
        FilterExample example = new FilterExample();
        // First group: chains in the area that are executing or paused, whether or not an AMR is
        // attached.
        example.createCriteria().andFieldIn("task_chain.status", new ArrayList<>(Arrays.asList(TaskChainStatusEnum.EXECUTING.getStatus(), TaskChainStatusEnum.PAUSE.getStatus()))).andFieldEqualTo("task_chain.area_id", areaId);
        FilterExample.Criteria criteriaCandidateAmr = example.createCriteria().andFieldEqualTo("task_chain.status", TaskChainStatusEnum.NO_EXECUTE.getStatus())
                .andFieldIsNotNull("task_chain.candidate_amr_id").andFieldEqualTo("task_chain.area_id", areaId);
        FilterExample.Criteria criteriaBindAmr = example.createCriteria().andFieldEqualTo("task_chain.status", TaskChainStatusEnum.NO_EXECUTE.getStatus())
                .andFieldIsNotNull("task_chain.amr_id").andFieldEqualTo("task_chain.area_id", areaId);
        // With the first group, the query matches chains in the area that are executing or paused,
        // or that are not yet executed but already have a candidate AMR or a bound AMR. Waiting
        // chains with neither are left out.
        example.or(criteriaCandidateAmr);
        example.or(criteriaBindAmr);
        return customTaskChainMapper.selectTaskChainByExample(example);
    }

    /**
     * 为特定AMR选择任务
     * 该方法根据AMR的ID和所在区域的ID来筛选并返回一个可执行或正在执行或暂停的任务链
     * 它使用了动态SQL来构建查询条件，以支持复杂的查询逻辑
     *
     * @param amrId AMR的ID，用于标识哪台AMR
     * @param areaId 区域的ID，用于标识AMR所在的区域
     * @return 返回一个Optional对象，其中包含任务链，如果没有找到合适的任务链，则为空
     */
    public Optional<TaskChain> chooseTaskForAmr(String amrId, Long areaId) {

        FilterExample example = new FilterExample();
        // A chain counts for this AMR if it is bound to it through amr_id or only proposed for it
        // through candidate_amr_id, and if it is waiting, executing or paused in the given area.
        example.createCriteria().andFieldIn("task_chain.status", new ArrayList<>(Arrays.asList(TaskChainStatusEnum.NO_EXECUTE.getStatus(), TaskChainStatusEnum.EXECUTING.getStatus(), TaskChainStatusEnum.PAUSE.getStatus()))).andFieldEqualTo("task_chain.amr_id", amrId).andFieldEqualTo("task_chain.area_id", areaId);
        FilterExample.Criteria criteria1 = example.createCriteria().andFieldIn("task_chain.status", new ArrayList<>(Arrays.asList(TaskChainStatusEnum.NO_EXECUTE.getStatus(), TaskChainStatusEnum.EXECUTING.getStatus(), TaskChainStatusEnum.PAUSE.getStatus()))).andFieldEqualTo("task_chain.candidate_amr_id", amrId).andFieldEqualTo("task_chain.area_id", areaId);
        example.or(criteria1);

        // The sort decides which single chain wins: highest status value first, then highest
        // priority, then amr_id descending, and among ties the oldest create_time.
        example.setOrderByClause("task_chain.status desc, task_chain.priority desc, task_chain.amr_id desc, task_chain.create_time asc");
        List<TaskChainPo> list = taskChainMapper.selectByExampleWithRowbounds(example, new RowBounds(0, 1));
        if (CollectionUtils.isEmpty(list)) {
            return Optional.empty();
        }
        // Only the id of the winning row is used; TaskChain.get rebuilds the chain and can itself
        // return an empty Optional.
        return TaskChain.get(list.get(0).getId());
    }

    /**
     * 获取特定AMR的指定任务
     * 此方法用于查询数据库，找到执行指定任务的AMR，并获取相关的任务信息
     * 主要用于任务调度和执行管理
     *
     * @param amrId AMR的唯一标识符，用于过滤执行指定任务的AMR
     * @param action 任务的动作，用于指定AMR需要执行的具体任务
     * @param target 任务的目标，表示任务的目的地或相关目标
     * @return 返回一个包含任务信息的列表，列表中的第一个元素是与指定条件匹配的任务
     */
    public List<TaskPo> getSpecifiedTask(String amrId, int action, String target) {
        FilterExample example = new FilterExample();
        // Only tasks whose status value is below EXECUTED match, and AMR, action and end point
        // code must all be equal.
        example.createCriteria().andFieldLessThan("task.status" ,TaskStatusEnum.EXECUTED.getStatus()).andFieldEqualTo("task.amr_id", amrId).andFieldEqualTo("task.action", action).andFieldEqualTo("task.end_point_code", target);
        // At most one task is returned; no order is set, so with several matches which one comes
        // back is not fixed.
        return taskMapper.selectByExampleWithRowbounds(example, new RowBounds(0, 1));
    }

    /**
     * 根据组ID选择任务链
     * 本方法通过数据库查询，找到特定组下未完成且未绑定机器人的任务链，并按照状态、优先级和创建时间进行排序
     *
     * @param groupId 组ID，用于查询特定组下的任务链
     * @return 返回一个任务链列表，这些任务链是对应组下未完成且未绑定机器人的任务链，按状态、优先级和创建时间排序
     */
    public List<TaskChain> chooseTaskByGroupForAmr(Long groupId) {
        FilterExample example = new FilterExample();
        // Takes chains in the group that have no amr_id and whose status value is below
        // TaskStatusEnum.EXECUTED. They are sorted like chooseTaskForAmr but without the amr_id
        // key.
        example.createCriteria().andFieldLessThan("task_chain.status", TaskStatusEnum.EXECUTED.getStatus()).andFieldIsNull("task_chain.amr_id").andFieldEqualTo("task_chain.group_id", groupId);
        example.setOrderByClause("task_chain.status desc, task_chain.priority desc,task_chain.create_time asc");
        // Unlike chooseTaskForAmr there is no row limit, so every match is returned.
        List<TaskChain> list = customTaskChainMapper.selectTaskChainByExample(example);
        return list;
    }

    /**
     * Any Exception thrown through this method, checked ones included, marks the transaction for
     * rollback.
     */
    @Transactional(rollbackFor = Exception.class)
    public void removeAmrCandidateTask(String amrId) {
        taskService.restoreAmrCandidateTask(amrId);
    }

    /**
     * 获取候选任务
     * 该方法通过数据库查询，获取状态为NO_EXECUTE且候选机器人ID不为空的任务链
     *
     * @return 返回一个包含候选任务链的列表
     */
    public List<TaskChainPo> getCandidateTask() {
        FilterExample example = new FilterExample();
        // Not limited to an area: candidate chains from every area are returned, as raw rows
        // rather than TaskChain objects.
        example.createCriteria().andFieldEqualTo("task_chain.status", TaskChainStatusEnum.NO_EXECUTE.getStatus())
                .andFieldIsNotNull("task_chain.candidate_amr_id");
        List<TaskChainPo> list = taskChainMapper.selectByExample(example);
        return list;
    }

    /**
     * 根据给定的顶点信息重新生成任务对象
     *
     * 本方法复制一个任务，并将任务的状态和操作设置为默认值，然后使用传入的顶点信息和原始任务的属性来创建一个新的任务对象
     *
     * @param vertexPo 顶点信息，用于标识任务的执行地点
     * @param originTask 原始任务对象，作为生成新任务的模板
     * @return 返回一个新的任务对象，其中包含了重新生成的信息
     */
    public Task generateTask(VertexPo vertexPo, TaskPo originTask) {
        TaskPo taskPo = new TaskPo();
        // This is a shallow copy of every matching property, so values such as the chain id and
        // sequence carry over unless overwritten below.
        BeanUtils.copyProperties(originTask, taskPo);
        // Id 0 keeps the copy from carrying the template's id. The result is a waiting MOVE task
        // to the vertex's code, with extend cleared.
        taskPo.setId(0L);
        taskPo.setStatus(TaskStatusEnum.NO_EXECUTE.getStatus());
        taskPo.setAction(TaskTypeEnum.MOVE.getStatus());
        taskPo.setCreateTime(new Date());
        taskPo.setEndPointCode(vertexPo.getCode());
        taskPo.setExtend(null);
        // The task is wrapped as a ReassignTask; nothing is saved here.
        return new ReassignTask(taskPo);
    }

    /**
     * 重置指定区域内的任务链和任务
     * 该方法将指定区域内的所有任务链状态重置，并重置指定地图内所有非跳过状态的任务
     *
     * @param areaId 区域ID，用于标识需要重置的任务链所在的区域
     * @param mapIds 地图ID列表，用于标识需要重置的任务所在的地图
     */
    public void resetAllTaskChain(Long areaId, List<Long> mapIds) {
        FilterExample taskChainExample = new FilterExample();
        // Every chain in the area is reset, whatever its status.
        taskChainExample.createCriteria().andFieldEqualTo("task_chain.area_id", areaId);
        customTaskChainMapper.resetByExample(taskChainExample);
        FilterExample taskExample = new FilterExample();
        // Tasks are chosen by map id rather than by chain, and tasks in SKIP status keep their
        // state.
        taskExample.createCriteria().andFieldNotEqualTo("task.status", TaskStatusEnum.SKIP.getStatus()).andFieldIn("task.map_id", new ArrayList<>(mapIds)) ;
        customTaskMapper.resetByExample(taskExample);
    }

    /**
     * 重置指定的任务链及其所有任务
     * 此方法会根据提供的任务链ID重置任务链及其下所有任务的状态
     *
     * @param taskChainId 任务链的ID，用于指定需要重置的任务链
     */
    public void resetTaskChain(Long taskChainId) {
        FilterExample taskChainExample = new FilterExample();
        taskChainExample.createCriteria().andFieldEqualTo("task_chain.id", taskChainId);
        // The chain row is reset first, then every task of the chain, SKIP tasks included, unlike
        // in resetAllTaskChain.
        customTaskChainMapper.resetByExample(taskChainExample);
        FilterExample taskExample = new FilterExample();
        taskExample.createCriteria().andFieldEqualTo("task.task_chain_id", taskChainId);
        customTaskMapper.resetByExample(taskExample);
    }

}
