/*
 * Wraps one stored task chain record and its task records, loading them through the mappers and
 * writing status changes back with updates filtered on id and uuid. Most state changes first set
 * fields on the in-memory chain record, then update the task records, notify the vehicle or
 * broadcast an event only when exactly one row matched. The task list is kept in ascending
 * sequence order by both the constructor and the loaders, and the first-task, last-task and
 * next-task lookups rely on that order. Retry counts per task id live only in this object and are
 * not persisted.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.AutoClear;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.exceptions.TransactionCASUpdateFailedException;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.event.TaskCancelEvent;
import com.raltafen.rcs.core.event.TaskErrorEvent;
import com.raltafen.rcs.core.event.TaskFinishEvent;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.mapper.custom.CustomTaskChainMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.service.TaskService;
import com.raltafen.rcs.core.task.utils.TaskUtil;
import com.raltafen.rcs.core.utils.FilterUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

@AutoClear(mapperName = "taskChainMapper", biginDataField = "create_time", daysAgo = 360)
public class TaskChain extends AutoInjectDomain {

    /**
     * 任务集合
     */
    private List<TaskPo> taskPos;

    /**
     * The chain record; its id and uuid form the filter for every chain update, so an update
     * matches nothing if the stored uuid differs.
     */
    private TaskChainPo taskChainPo;

    @DomainInject
    private TaskChainMapper taskChainMapper;

    @DomainInject
    private TaskMapper taskMapper;

    @DomainInject
    private CustomTaskChainMapper customTaskChainMapper;

    @DomainInject
    private TaskService taskService;

    @DomainInject
    private FleetManager fleetManager;

    @DomainInject
    private Graph graph;

    @DomainInject
    private Broadcaster broadcaster;

    @DomainInject
    private TaskManager taskManager;

    /**
     * Counters start empty on each new instance, so retry counts are lost when the chain is
     * rebuilt through get or the constructor.
     */
    private final Map<String, AtomicInteger> taskRetryNumberMap = new HashMap<>(16);

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * get calls the mappers right after this constructor, so the injected fields must already be
     * usable when it returns.
     */
    public TaskChain() {

    }

    public TaskChain(TaskChainPo taskChainPo, List<TaskPo> taskPos) {
        this.taskChainPo = taskChainPo;
        if (null != taskPos) {
            // Sorts the caller's list in place; a null list is stored as null.
            taskPos.sort(Comparator.comparing(TaskPo::getSequence));
        }
        this.taskPos = taskPos;
    }

    /**
     * 根据id获取任务链
     */
    public static Optional<TaskChain> get(Long id) {
        TaskChain taskChain = new TaskChain();
        // An unknown id yields an empty Optional and no task query is made.
        TaskChainPo taskChainPo = taskChain.taskChainMapper.selectByPrimaryKey(id);
        if (taskChainPo == null) {
            return Optional.empty();
        }
        taskChain.taskChainPo = taskChainPo;
        //获取所有任务
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("task_chain_id", id);
        example.setOrderByClause("sequence asc");
        taskChain.taskPos = taskChain.taskMapper.selectByExample(example);

        return Optional.of(taskChain);
    }

    /**
     * Only a CAS update failure is caught and turned into false; any other exception from the
     * service propagates.
     */
    public boolean insertOrUpdate() {
        try {
            taskService.insertOrUpdateTaskChain(this);
            return true;
        } catch (TransactionCASUpdateFailedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Binds the chain to the vehicle, either as candidate or as the actual vehicle, and returns
     * true only if one row was updated. For example, with candidate false, trueStart true and no
     * start time, the chain gets a start time and EXECUTING; with trueStart false it is only
     * marked replaceable.
     */
    public boolean adoptedByAmr(AbstractAmr amr, boolean candidate, boolean trueStart) {
        assert amr != null;
        Long amrId = taskChainPo.getAmrId();
        Long actualAmrId = Long.valueOf(amr.getId());
        logger.info("taskChain [" + getTaskChainPo().getId() + "] adoptedByAmr  [" + amrId + "] candidate: " + candidate + ", trueStart: " + trueStart);
        // The check also applies to candidates: a chain already bound to vehicle 5 rejects vehicle
        // 7 even as candidate.
        if (amrId != null) {
            if (!amrId.equals(actualAmrId)) {
                logger.warn("the vehicle id specified by the task chain [" + taskChainPo.getId() + "] is inconsistent with the actual vehicle");
                return false;
            }
        }

        if (candidate) {
            taskChainPo.setCandidateAmrId(actualAmrId);
        } else {
            taskChainPo.setAmrId(actualAmrId);
        }
        if (!trueStart) {
            taskChainPo.setReplaceable(true);
        }
        Date date = new Date();
        if (Objects.isNull(taskChainPo.getStartTime()) && !candidate && trueStart) {
            taskChainPo.setStartTime(date);
            taskChainPo.setStatus(TaskChainStatusEnum.EXECUTING.getStatus());
        }
        taskChainPo.setModifyTime(date);
        return 1 == taskChainMapper.updateByExample(taskChainPo, FilterUtils.getCommonFilterExample(taskChainPo.getId(), taskChainPo.getUuid()));
    }

    /**
     * Picks the first task, in sequence order, whose status is below EXECUTED. The next target is
     * the end point of the task whose sequence is exactly one higher: for current 2.0, a task at
     * 3.0 supplies it, while one at 2.5 does not, leaving the target null.
     */
    public Optional<Task> findNextExecutableTask() {
        TaskPo taskPo = null;
        for (TaskPo po : taskPos) {
            if (po.getStatus() < TaskStatusEnum.EXECUTED.getStatus()) {
                taskPo = po;
                break;
            }
        }
        if (taskPo == null) {
            return Optional.empty();
        } else {
            //查找下一个连续任务，找不到则是非连续
            Double currentSequence = taskPo.getSequence();
            // The boxed sequence is unboxed here, so the comparison is numeric rather than by
            // reference.
            TaskPo nextTaskPo = taskPos.stream().filter(tp -> tp.getSequence() == currentSequence + 1).findFirst().orElse(null);

            String nextTaskTarget = null;
            if (nextTaskPo != null) {
                nextTaskTarget = nextTaskPo.getEndPointCode();
            }
            return Optional.of(new Task(taskPo, nextTaskTarget));
        }
    }

    /**
     * Replaces both the chain record and the task list with stored values, discarding unsaved
     * local changes.
     */
    public void refresh() {
        taskChainPo = taskChainMapper.selectByPrimaryKey(taskChainPo.getId());
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("task_chain_id", taskChainPo.getId());
        example.setOrderByClause("sequence asc");
        taskPos = taskMapper.selectByExample(example);
    }

    /**
     * 取消任务链
     */
    public void cancel(boolean noticeAmr) {
        // The vehicle and task updates below run only if the chain row update matched exactly one
        // row.
        taskChainPo.setStatus(TaskChainStatusEnum.CANCEL.getStatus());
        this.getTaskChainPo().setFinishTime(new Date());
        if (1 == taskChainMapper.updateByExample(taskChainPo, FilterUtils.getCommonFilterExample(taskChainPo.getId(), taskChainPo.getUuid()))) {
            //立刻取消车辆上的任务
            if (noticeAmr && taskChainPo.getAmrId() != null) {
                //发送取消指令给车辆
                AbstractAmr amr = fleetManager.getAmr(String.valueOf(taskChainPo.getAmrId()));
                // For a busy vehicle still on this chain: a running task from this chain is
                // cancelled; otherwise a discardable running task is flagged to discard and the
                // chain is detached from the vehicle.
                if (amr != null && !amr.isIdle() && TaskUtil.sameTaskChainWithAmr(amr, this)) {
                    RunningTask runningTask = amr.getRunningTask();
                    if (runningTask != null && taskChainPo.getId().equals(runningTask.getTask().getTaskPo().getTaskChainId())) {
                        runningTask.cancel(false, true, false);
                    } else if (runningTask instanceof DiscardableRunningTask) {
                        amr.setTaskChain(null);
                        ((DiscardableRunningTask) runningTask).setShouldDiscard(true);
                    }
                }
                // A vehicle reporting idle with no running task but still attached to this chain
                // has its task cleared.
                if (null != amr && amr.isReportedAmrIdle() && null == amr.getRunningTask() && TaskUtil.sameTaskChainWithAmr(amr, this)) {
                    amr.clearTask();
                }
            }
            // Reloads before marking tasks so statuses reflect stored state rather than the local
            // copy.
            refresh();
            //把要开始执行的任务的状态设置为取消
            for (int i = taskPos.size() - 1; i >= 0; i--) {
                TaskPo taskPo = taskPos.get(i);
                // Tasks at or above EXECUTED keep their status; only unfinished ones become
                // CANCEL.
                if (taskPo.getStatus() < TaskStatusEnum.EXECUTED.getStatus()) {
                    taskPo.setStatus(TaskStatusEnum.CANCEL.getStatus());
                }
            }
            taskService.updateTaskPos(taskPos);
            broadcaster.broadcast(new TaskCancelEvent(createIdentity()));
        }
    }

    private TaskChainIdentity createIdentity() {
        return new TaskChainIdentity(taskChainPo.getId());
    }

    /**
     * 完成任务链
     */
    public boolean finish() {
        // The finish event is broadcast only when the chain row update succeeds.
        taskChainPo.setFinishTime(new Date());
        taskChainPo.setStatus(TaskChainStatusEnum.EXECUTED.getStatus());
        boolean ret = taskChainMapper.updateByExample(taskChainPo, FilterUtils.getCommonFilterExample(taskChainPo.getId(), taskChainPo.getUuid())) == 1;
        if (ret) {
            broadcaster.broadcast(new TaskFinishEvent(createIdentity()));
        }
        return ret;
    }

    /**
     * 任务链异常
     */
    public void error() {
        // Works on the local task list without reloading it.
        taskChainPo.setFinishTime(new Date());
        taskChainPo.setStatus(TaskChainStatusEnum.ERROR.getStatus());
        final boolean result = taskChainMapper.updateByExample(taskChainPo, FilterUtils.getCommonFilterExample(taskChainPo.getId(), taskChainPo.getUuid())) == 1;
        if (result) {
            for (TaskPo taskPo :
                    taskPos) {
                // EXECUTING tasks become ERROR and NO_EXECUTE tasks become SKIP; others keep their
                // status but are still written back one by one.
                if (taskPo.getStatus().equals(TaskStatusEnum.EXECUTING.getStatus())) {
                    taskPo.setStatus(TaskStatusEnum.ERROR.getStatus());
                } else if (taskPo.getStatus().equals(TaskStatusEnum.NO_EXECUTE.getStatus())) {
                    taskPo.setStatus(TaskStatusEnum.SKIP.getStatus());
                }
                taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid()));
            }
            broadcaster.broadcast(new TaskErrorEvent(createIdentity()));
        }
    }

    /**
     * 任务链跳过
     */
    public void skip() {
        // Every task becomes SKIP, including finished ones, and no event is broadcast.
        taskChainPo.setFinishTime(new Date());
        taskChainPo.setStatus(TaskChainStatusEnum.SKIP.getStatus());
        final boolean result = taskChainMapper.updateByExample(taskChainPo, FilterUtils.getCommonFilterExample(taskChainPo.getId(), taskChainPo.getUuid())) == 1;
        if (result) {
            for (TaskPo taskPo :
                    taskPos) {
                taskPo.setStatus(TaskStatusEnum.SKIP.getStatus());
                taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid()));
            }
        }
    }

    /**
     * 暂停任务链
     *
     */
    public boolean pause() {
        // The filter also requires the stored status to be EXECUTING, so pausing a chain in any
        // other state matches no row and returns false, though the local record already says
        // PAUSE.
        taskChainPo.setStatus(TaskChainStatusEnum.PAUSE.getStatus());
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("id", taskChainPo.getId()).andFieldEqualTo("uuid", taskChainPo.getUuid())
                .andFieldEqualTo("status", TaskChainStatusEnum.EXECUTING.getStatus());
        boolean result = 1 == taskChainMapper.updateByExample(taskChainPo, filterExample);
        return pePdHandle(result, true);
    }

    /**
     * 恢复任务链
     *
     */
    public boolean proceed() {
        // The filter requires the stored status to be PAUSE; a start time is filled in if the
        // chain never started.
        if (Objects.isNull(taskChainPo.getStartTime())) {
            taskChainPo.setStartTime(new Date());
        }
        taskChainPo.setStatus(TaskChainStatusEnum.EXECUTING.getStatus());
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("id", taskChainPo.getId()).andFieldEqualTo("uuid", taskChainPo.getUuid())
                .andFieldEqualTo("status", TaskChainStatusEnum.PAUSE.getStatus());
        boolean result = 1 == taskChainMapper.updateByExample(taskChainPo, filterExample);
        return pePdHandle(result, false);
    }

    /**
     * Returns the vehicle's interrupt or resume result. It returns false when the update failed,
     * the chain has no vehicle, or the vehicle is not found, while a successful status update
     * stays stored even if the vehicle call fails.
     */
    public boolean pePdHandle(boolean sign, boolean isPause) {
        if (sign) {
            Long amrId = taskChainPo.getAmrId();
            if (amrId != null) {
                AbstractAmr amr = fleetManager.getAmr(amrId.toString());
                if (amr != null) {
                    boolean result = false;
                    if (isPause) {
                        result = amr.tryInterrupt();
                    } else {
                        result = amr.tryResume();
                    }
                    logger.info("pause task chain isPause is {} result is {} amr is {}", isPause, result, amr);
                    return result;
                }
            }
        }

        return false;
    }

    public TaskChainPo getTaskChainPo() {
        return taskChainPo;
    }

    public List<TaskPo> getTaskPos() {
        return taskPos;
    }

    /**
     * Assumes a non-empty list; an empty one throws an index exception here and in getFirstTaskPo.
     */
    public TaskPo getLastTaskPo() {
        return taskPos.get(taskPos.size() - 1);
    }

    public TaskPo getFirstTaskPo() {
        return taskPos.get(0);
    }

    /**
     * 获取所有未执行的任务
     */
    public List<TaskPo> getUnExecuteTaskPos() {
        // Only tasks exactly in NO_EXECUTE are kept, returned in ascending sequence order.
        List<TaskPo> unExecuteTaskPos = new ArrayList<>();
        for (TaskPo po :
                taskPos) {
            if (Objects.equals(po.getStatus(), TaskStatusEnum.NO_EXECUTE.getStatus())) {
                unExecuteTaskPos.add(po);
            }
        }
        unExecuteTaskPos.sort(Comparator.comparing(TaskPo::getSequence));
        return unExecuteTaskPos;
    }

    /**
     * 判断任务链是否合法
     */
    public boolean effective() {
        // Valid only if every task's map exists and contains the task's end point. The check stops
        // at the first failure, which also marks the chain and all tasks skipped; a null task list
        // counts as valid.
        boolean result = true;
        if (taskPos != null) {
            for (TaskPo taskPo : taskPos) {
                TopologyMap topologyMap = graph.getTopologyMap(taskPo.getMapId());
                if (topologyMap == null) {
                    result = false;
                    this.logger.warn("task [" + taskPo.getId() + "] target map [" + taskPo.getMapId() + "] not found!");
                    break;
                }
                Vertex vertex = topologyMap.getVertex(taskPo.getEndPointCode());
                if (vertex == null) {
                    this.logger.warn("task [" + taskPo.getId() + "] target vertex [" + taskPo.getEndPointCode() + "] in the [" + taskPo.getMapId() + "] not found!");
                    result = false;
                    break;
                }
            }
        }
        if (!result) {
            this.logger.warn("task chain [" + this + "] is illegal!");
            skip();
        }
        return result;
    }

    public int getRetryNumber(String taskId) {
        AtomicInteger retryNumber = taskRetryNumberMap.get(taskId);
        if (null != retryNumber) {
            return retryNumber.get();
        }
        return 0;
    }

    /**
     * The first call for a task id creates a counter at 0 and returns 1, the next returns 2.
     */
    public int addAndGetRetryNumber(String taskId) {
        AtomicInteger retryNumber = taskRetryNumberMap.get(taskId);
        if (null == retryNumber) {
            retryNumber = new AtomicInteger(0);
            taskRetryNumberMap.put(taskId, retryNumber);
        }
        return retryNumber.addAndGet(1);
    }

    /**
     * True when any preceding chain has no vehicle assigned and is still NO_EXECUTE.
     */
    public boolean unSpecifiedPreTaskChainExists() {
        List<TaskChainPo> unSpecifiedPreTaskChainPos = findUnSpecifiedPreTaskChainPo();
        List<Long> unSpecifiedPreTaskChainPoIds = unSpecifiedPreTaskChainPos.stream().map(TaskChainPo::getId).collect(Collectors.toList());
        logger.info("task chain [{}] exists pre unSpecified task chain [{}] ", getTaskChainPo().getId(), unSpecifiedPreTaskChainPoIds);
        return !CollectionUtils.isEmpty(unSpecifiedPreTaskChainPos);
    }

    public List<TaskChainPo> findUnSpecifiedPreTaskChainPo() {
        List<TaskChainPo> preTaskChains = findPreTaskChainPo();
        return preTaskChains.stream().filter(po -> null == po.getAmrId() && Objects.equals(po.getStatus(), TaskChainStatusEnum.NO_EXECUTE.getStatus())).collect(Collectors.toList());
    }

    /**
     * One lookup per task with a preceding task, so the list may contain the same chain more than
     * once; chain ids that no longer exist are skipped.
     */
    public List<TaskChainPo> findPreTaskChainPo(){
        List<TaskChainPo> preTaskChainPoList = new ArrayList<>();
        for (TaskPo taskPo : taskPos) {
            TaskPo extendPreTask = new Task(taskPo).getExtendPreTask();
            if (null != extendPreTask) {
                logger.info("extendPreTask [{}] extendPreTaskChain [{}]", extendPreTask.getId(), extendPreTask.getTaskChainId());
                Long taskChainId = extendPreTask.getTaskChainId();
                TaskChainPo taskChainPo = taskChainMapper.selectByPrimaryKey(taskChainId);
                if (null != taskChainPo) {
                    logger.info("task chain [{}] exists pre task chain [{}] ", getTaskChainPo().getId(), taskChainPo.getId());
                    preTaskChainPoList.add(taskChainPo);
                }
            }
        }

        return preTaskChainPoList;
    }

    /**
     * Returns true at the first task that has a following task, without loading that task's chain.
     */
    public boolean afterTaskChainExists() {
        for (TaskPo taskPo : taskPos) {
            TaskPo extendAfterTask = new Task(taskPo).getExtendAfterTask();
            if (null != extendAfterTask) {
                logger.info("task chain [{}] exists after task chain, extendAfterTask [{}] extendAfterTaskChain id [{}]", getTaskChainPo().getId(), extendAfterTask.getId(), extendAfterTask.getTaskChainId());
                return true;
            }
        }
        return false;
    }
}
