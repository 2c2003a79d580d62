/*
 * Provides the task-chain editing operations behind the web layer: reassigning new subtasks into a
 * chain at a chosen sequence, retargeting or bulk-updating not-yet-executed tasks, resetting
 * cancelled chains, and finishing a paused task. A reassign request passes through
 * checkNotNullParam and otherBusinessInspect, which return a user-facing message or null.
 * taskChainReassign then edits the chain's TaskPo objects in place, persists them through
 * TaskService and updates the AMR. Task objects are read and modified directly from the AMR's
 * cached TaskChain or from TaskChain.get, so in-memory changes are visible to the fleet even
 * before they are stored.
 */
package com.raltafen.rcs.web.plugin.task.services.impl;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.base.exceptions.TransactionCASUpdateFailedException;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.event.TaskFinishEvent;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrUtil;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.task.OriginRunningTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskIdentity;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.service.TaskService;
import com.raltafen.rcs.core.task.utils.TaskUtil;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainReassignForm;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskUpdateTargetDto;
import com.raltafen.rcs.web.plugin.task.services.TaskChainService;
import com.mysql.jdbc.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class TaskChainServiceImpl implements TaskChainService {

    @Resource
    private FleetManager fleetManager;

    @Resource
    private Graph graph;

    @Resource
    private TaskService taskService;

    @Resource
    private TaskManager taskManager;

    @Resource
    Broadcaster broadcaster;

    private static final Logger LOG = LoggerFactory.getLogger(TaskChainServiceImpl.class);


    @Override
    public BaseResponse reassignByAmrId(Long amrId, TaskChainReassignForm taskChainReassignForm) {
        // Resolves the chain through the AMR that currently holds it; any failed check returns a
        // failed BaseResponse carrying a user-facing message instead of throwing.
        LOG.info("[taskChain reassign] start reassign by amrId : [{}], request info : [{}]", amrId, taskChainReassignForm);
        String result = checkNotNullParam(taskChainReassignForm);
        if (null != result) {
            return BaseResponse.buildFailedResponse(result);
        }
        // The numeric id is turned into a String for the fleet lookup; a null id yields null here
        // and the "car not found" response.
        AbstractAmr amr = getAmrByAmrId(amrId);
        if (null == amr) {
            LOG.warn("[taskChain reassign] the amr doesn't exited with amrId: [{}]", amrId);
            return BaseResponse.buildFailedResponse("指定小车不存在");
        }
        TaskChain taskChain = amr.getTaskChain();
        if (null == taskChain) {
            LOG.warn("[taskChain reassign] the amr [{}] doesn't exited taskChain", amrId);
            return BaseResponse.buildFailedResponse("车辆不存在任务链");
        }
        // The chain found on the AMR is looked up again by its id through TaskChain.get, and that
        // instance is the one validated and edited; an empty lookup leaves taskChain null, which
        // otherBusinessInspect reports as a missing chain.
        Optional<TaskChain> taskChainOptional = TaskChain.get(taskChain.getTaskChainPo().getId());
        taskChain = taskChainOptional.orElse(null);
        result = otherBusinessInspect(taskChain, taskChainReassignForm);
        if (null != result) {
            return BaseResponse.buildFailedResponse(result);
        }

        return taskChainReassign(taskChain, taskChainReassignForm);
    }

    @Override
    public BaseResponse reassignByTaskChainId(Long taskChainId, TaskChainReassignForm taskChainReassignForm) {
        LOG.info("[taskChain reassign] start reassign by taskChainId : [{}], request info : [{}]", taskChainId, taskChainReassignForm);
        // The form is validated before the id, so a request with both a bad form and a null id is
        // answered with the form error.
        String result = checkNotNullParam(taskChainReassignForm);
        if (null != result) {
            return BaseResponse.buildFailedResponse(result);
        }
        if (null == taskChainId) {
            LOG.warn("[taskChain reassign] illegal taskChainId: [{}] ~~~~~", taskChainId);
            return BaseResponse.buildFailedResponse("任务链ID不能为空");
        }

        // The chain here comes only from TaskChain.get, so it may not be attached to any AMR; the
        // later AMR-dependent checks then treat it as not started.
        Optional<TaskChain> taskChainOptional = TaskChain.get(taskChainId);
        TaskChain taskChain = taskChainOptional.orElse(null);
        result = otherBusinessInspect(taskChain, taskChainReassignForm);

        if (null != result) {
            return BaseResponse.buildFailedResponse(result);
        }

        return taskChainReassign(taskChain, taskChainReassignForm);
    }

    private boolean isAssignPointFinished(TaskChain taskChain, Double sequence) {
        // True when the chain's AMR has already passed the assign point: its running task's
        // sequence is greater than the requested one, or equal and finished. Example: running
        // sequence 3.0 and requested 2.0 gives true; requested 3.0 with the task still running
        // gives false. A chain with no AMR, or an idle AMR, always gives false.
        if (taskChain.getTaskChainPo().getAmrId() != null) {
            AbstractAmr amr = getAmrByAmrId(taskChain.getTaskChainPo().getAmrId());
            if (null != amr && amr.getRunningTask() != null) {
                RunningTask runningTask = amr.getRunningTask();
                Double currentSequence = runningTask.getTask().getTaskPo().getSequence();

                return currentSequence > sequence
                        || (runningTask.isFinished() && currentSequence.equals(sequence));
            }
        }
        return false;
    }

    private AbstractAmr getAmrByAmrId(Long amrId) {
        // Skips the fleet lookup for a null id and returns null, so callers need only one null
        // check for both cases.
        AbstractAmr amr = null;
        if (null != amrId) {
            amr = fleetManager.getAmr(String.valueOf(amrId));
        }
        return amr;
    }

    private BaseResponse taskChainReassign(TaskChain taskChain, TaskChainReassignForm taskChainReassignForm) {
        try {
            // One Date is shared by the chain, the renumbered tasks and, through
            // fillReassignTaskPos, the create time of every new task.
            Date date = new Date();
            // The sequence is normalised again against the chain, so the value used here is the
            // same one otherBusinessInspect validated.
            taskChainReassignForm.reSetSequence(taskChain);
            Double sequence = taskChainReassignForm.getSequence();
            Boolean isRetained = taskChainReassignForm.getIsRetained();
            List<TaskPo> reassignTasks = taskChainReassignForm.getReassignTasks();
            TaskChainPo taskChainPo = taskChain.getTaskChainPo();
            List<TaskPo> taskPos = taskChain.getTaskPos();
            taskChainPo.setModifyTime(date);

            AbstractAmr amr = fleetManager.getAmr(String.valueOf(taskChainPo.getAmrId()));
            // Tasks whose sequence is strictly above the assign point are the ones affected by the
            // retain/skip choice; the assign-point task itself is handled separately.
            List<TaskPo> tasksBehindAssignPoint = taskPos.stream()
                    .filter(taskPo -> taskPo.getSequence() > sequence)
                    .collect(Collectors.toList());
            // Picks the task whose sequence equals the assign point; if none matches, get(0)
            // throws and the catch below turns that into a failed response with the exception
            // message.
            TaskPo assignPoint = taskPos.stream()
                    .filter(taskPo -> taskPo.getSequence().equals(sequence))
                    .collect(Collectors.toList()).get(0);
            // Nothing follows the assign point, so the new tasks are numbered from the list size
            // and appended. Example: four tasks and two new ones give the new tasks sequences 4.0
            // and 5.0.
            if (CollectionUtils.isEmpty(tasksBehindAssignPoint)) {
                adjustTaskSequence(reassignTasks, taskPos.size());
                taskPos.addAll(reassignTasks);
            } else if (!isRetained) {
                for (TaskPo taskPo : tasksBehindAssignPoint) {
                    setTaskSkipStatus(taskPo);
                }

                adjustTaskSequence(reassignTasks, taskPos.size());
                taskPos.addAll(reassignTasks);
            } else {
                // Retained: later tasks are moved up past the new ones and the new ones fill the
                // gap. Example: sequence 1.0, tasks 0..3 and two new tasks give old tasks 2,3 the
                // sequences 4.0,5.0 and the new ones 2.0,3.0.
                adjustTaskSequence(tasksBehindAssignPoint, sequence + reassignTasks.size() + 1);
                tasksBehindAssignPoint.forEach(taskPo -> taskPo.setModifyTime(date));
                adjustTaskSequence(reassignTasks, sequence + 1);

                // The list index starts from the integer part of the assign sequence and each new
                // task is inserted just after the previous one; this keeps list order matching
                // sequence order only while each task's position equals its sequence.
                int index = sequence.intValue();
                for (TaskPo taskPo : reassignTasks) {
                    index++;
                    taskPos.add(index, taskPo);
                }
            }
            // The order below matters: the assign point's status must be set before it is
            // persisted and before noticeAmrCancel and broadcastEvent read it, and new tasks must
            // be stamped with chain id and status before reassignTaskChain stores them.
            assignPointHandler(assignPoint, amr);
            fillReassignTaskPos(reassignTasks, taskChainPo);
            taskService.reassignTaskChain(taskChain, sequence);
            noticeAmrCancel(assignPoint, amr);
            // The chain is refreshed on the AMR only after persistence, so the AMR reloads the
            // stored, renumbered tasks.
            refreshAmr(taskChainPo.getAmrId(), taskChain);
            broadcastEvent(assignPoint,amr);

            LOG.info("[taskChain reassign] reassign taskChain [{}] done.", taskChainPo.getId());

        } catch (Exception exception) {
            // Any exception from the steps above, including the missing assign point, is logged
            // with the chain id and reported as a failed response rather than rethrown.
            LOG.error("[taskChain reassign] taskChain [" + taskChain.getTaskChainPo().getId() + "] reassign failed"
                    + exception.getMessage(), exception);
            return BaseResponse.buildFailedResponse(exception.getMessage());
        }

        return BaseResponse.buildSuccessfulResponse(null);
    }

    private void broadcastEvent(TaskPo assignPoint, AbstractAmr amr) {
        // Fires TaskFinishEvent only when the AMR is still running the assign-point task and
        // assignPointHandler marked it EXECUTED; running-task ids are strings, so the TaskPo id is
        // converted before comparing.
        if (null != amr && null != amr.getRunningTask()) {
            RunningTask runningTask = amr.getRunningTask();
            boolean sameTask = runningTask.getId().equals(String.valueOf(assignPoint.getId()));
            if (sameTask && Objects.equals(TaskStatusEnum.EXECUTED.getStatus(), assignPoint.getStatus())) {
                broadcaster.broadcast(new TaskFinishEvent(new TaskIdentity(assignPoint.getTaskChainId(), assignPoint.getId())));
            }
        }
    }

    private void adjustTaskSequence(List<TaskPo> taskPos, double startSequence) {
        // Gives consecutive whole-number sequences starting at startSequence, in list order.
        // Example: start 4.0 over three tasks yields 4.0, 5.0, 6.0; an empty list is left
        // untouched.
        for (TaskPo taskPo : taskPos) {
            taskPo.setSequence(startSequence++);
        }
    }

    private void setTaskSkipStatus(TaskPo taskPo) {
        // The finish time is set to the same Date instance as the modify time, so both fields
        // always match for skipped tasks.
        taskPo.setModifyTime(new Date());
        taskPo.setFinishTime(taskPo.getModifyTime());
        taskPo.setStatus(TaskStatusEnum.SKIP.getStatus());
    }

    // 处理改派点任务：当前任务已走完则标记为EXECUTED，否则标记为Skip
    private void assignPointHandler(TaskPo assignPoint, AbstractAmr amr) {
        // EXECUTED is chosen only when the AMR is running this very task and either it is an
        // OriginRunningTask, or it is a MOVE whose only remaining split task has a finished route.
        // Every other case, including an AMR that is idle or missing, ends in SKIP.
        if (null != amr && null != amr.getRunningTask()) {
            Date date = new Date();
            RunningTask runningTask = amr.getRunningTask();
            boolean sameTask = runningTask.getId().equals(String.valueOf(assignPoint.getId()));
            // These times are stamped before the status decision; the SKIP branches overwrite them
            // with a fresh Date in setTaskSkipStatus.
            assignPoint.setModifyTime(date);
            assignPoint.setFinishTime(date);
            if (sameTask && runningTask instanceof OriginRunningTask) {
                assignPoint.setStatus(TaskStatusEnum.EXECUTED.getStatus());
                return;
            }

            Queue<SplitTask> queue = runningTask.getQueue();
            // peek is reached only when the queue holds exactly one split task, so it never
            // returns null here; an empty or longer queue counts as not done.
            boolean done = queue.size() == 1 && queue.peek().getRoute().isDone();
            if (done && sameTask && runningTask.getAction() == TaskTypeEnum.MOVE.getStatus()) {
                assignPoint.setStatus(TaskStatusEnum.EXECUTED.getStatus());
            } else {
                setTaskSkipStatus(assignPoint);
            }
        } else {
            setTaskSkipStatus(assignPoint);
        }
    }

    private void fillReassignTaskPos(List<TaskPo> reassignTaskPos, TaskChainPo taskChainPo) {
        // Create time comes from the chain's modify time, which taskChainReassign set just before,
        // and the AMR id is copied from the chain so new tasks belong to whichever AMR owns it,
        // possibly none.
        for (TaskPo taskPo : reassignTaskPos) {
            taskPo.setTaskChainId(taskChainPo.getId());
            taskPo.setCreateTime(taskChainPo.getModifyTime());
            taskPo.setStatus(TaskStatusEnum.NO_EXECUTE.getStatus());
            taskPo.setAmrId(taskChainPo.getAmrId());
        }
    }

    private void noticeAmrCancel(TaskPo assignPoint, AbstractAmr amr) {
        // Cancels the AMR's current work only when its running task is the assign point and that
        // task ended up SKIP, that is, when the AMR is stopped partway through the point being
        // replaced.
        if (null != amr && null != amr.getRunningTask()) {
            RunningTask runningTask = amr.getRunningTask();
            boolean sameTask = runningTask.getId().equals(String.valueOf(assignPoint.getId()));
            if (sameTask && Objects.equals(TaskStatusEnum.SKIP.getStatus(), assignPoint.getStatus())) {
                amr.cancelOn(true);
            }
        }
    }

    private void refreshAmr(Long amrId, TaskChain taskChain) {
        // The AMR is fetched again and refreshed only if TaskUtil confirms it still holds this
        // chain, so an AMR that has moved to another chain is left alone.
        AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
        if (null != amr) {
            boolean sameTaskChainWithAmr = TaskUtil.sameTaskChainWithAmr(amr, taskChain);
            if (sameTaskChainWithAmr) {
                amr.refreshTaskChain();
            }
        }
    }

    private String checkNotNullParam(TaskChainReassignForm taskChainReassignForm) {
        // Checks run in a fixed order and the first failure's user-facing message is returned;
        // null means the form passed. Only the first task with a missing action, map or end point
        // is reported.
        if (ObjectUtils.isEmpty(taskChainReassignForm)) {
            LOG.warn("[taskChain reassign] empty form: [{}]~~~~~", taskChainReassignForm);
            return "表单不能为空";
        }
        if (ObjectUtils.isEmpty(taskChainReassignForm.getIsRetained())) {
            LOG.warn("[taskChain reassign] empty param isRetained: [{}]~~~~~", taskChainReassignForm.getIsRetained());
            return "未指定是否保留后续子任务";
        }
        List<TaskPo> reassignTasks = taskChainReassignForm.getReassignTasks();
        if (CollectionUtils.isEmpty(reassignTasks)) {
            LOG.warn("[taskChain reassign] empty param reassignTasks: [{}]~~~~~", reassignTasks);
            return "需要改派的任务为空";
        }
        for (TaskPo taskPo : reassignTasks) {
            if (ObjectUtils.isEmpty(taskPo.getAction())) {
                LOG.warn("[taskChain reassign] the param [action] of task: [{}] is empty~~~~~", taskPo);
                return "改派子任务需要指定动作类型";
            }
            if (ObjectUtils.isEmpty(taskPo.getMapId())) {
                LOG.warn("[taskChain reassign] the param [mapId] of task: [{}] is empty~~~~~", taskPo);
                return "改派子任务未指定地图";
            }
            // Blank or whitespace-only end point codes are rejected along with null ones.
            if (StringUtils.isEmptyOrWhitespaceOnly(taskPo.getEndPointCode())) {
                LOG.warn("[taskChain reassign] the param [endPointCode] of task: [{}] is empty~~~~~", taskPo);
                return "改派子任务未指定目标点";
            }
        }
        return null;
    }

    /**
     * 此方法入侵业务部分，主要为了过滤不合法的业务请求
     */
    private String otherBusinessInspect(TaskChain taskChain,
                                        TaskChainReassignForm taskChainReassignForm) {

        // The sequence is normalised before the null check, and every later check in this method
        // reads that normalised value.
        taskChainReassignForm.reSetSequence(taskChain);
        Double sequence = taskChainReassignForm.getSequence();
        List<TaskPo> reassignTasks = taskChainReassignForm.getReassignTasks();

        if (null == taskChain) {
            LOG.warn("[taskChain reassign] the taskChain is null");
            return "小车对应任务链不存在";
        }
        TaskChainPo taskChainPo = taskChain.getTaskChainPo();
        List<TaskPo> originTaskPoList = taskChain.getTaskPos();

        // Status codes numerically above EXECUTING count as finished, except PAUSE, so a paused
        // chain can still be reassigned.
        if (taskChainPo.getStatus().intValue() > TaskChainStatusEnum.EXECUTING.getStatus()
                && !taskChainPo.getStatus().equals(TaskChainStatusEnum.PAUSE.getStatus())) {
            LOG.warn("[taskChain reassign] the taskChain {} is finished ~~~~~", taskChainPo);
            return "改派任务链已完成,改派失败";
        }
        if (CollectionUtils.isEmpty(originTaskPoList)) {
            LOG.warn("[taskChain reassign] the originTasks of the taskChain: [{}] is empty~~~~~", taskChainPo);
            return "对应任务链原子任务为空";
        }
        // Accepted range is 0 to the task count inclusive; with three tasks, 0.0 through 3.0 pass
        // and 3.5 or -1.0 are rejected.
        if (sequence < 0 || sequence > originTaskPoList.size()) {
            LOG.warn("[taskChain reassign] sequence:" + sequence +
                    ", the sequence of target task is illegal~~~~~");
            return "非法序列号";
        }

        // Each new task must target an existing map whose enable flag is 1 and an end point that
        // is a vertex of that map; the first task that fails ends the check.
        for (TaskPo taskPo : reassignTasks) {
            TopologyMap topologyMap = graph.getTopologyMap(taskPo.getMapId());
            if (null == topologyMap || topologyMap.getMapPo().getEnable() != 1) {
                LOG.warn("[taskChain reassign] illegal topologyMap: [{}]",
                        null == topologyMap ? null : topologyMap.getMapPo().toString());
                return "地图不存在或地图未启用";
            }
            if (ObjectUtils.isEmpty(topologyMap.getVertex(taskPo.getEndPointCode()))) {
                LOG.warn("[taskChain reassign] target point: [{}] doesn't existed", taskPo.getEndPointCode());
                return "目标点不存在";
            }
        }

        // Refuses an assign point the AMR has already passed or finished, because the new tasks
        // would be placed behind work already done.
        if (isAssignPointFinished(taskChain, sequence)) {
            LOG.warn("[taskChain reassign] the task of assign point: [{}]  is finished ~~~~~", sequence);
            return "改派点任务已完成,改派失败";
        }

        // Refuses when the running non-move task at this sequence has already sent its whole final
        // route, because the assign point can no longer be diverted.
        if (hasSendAllVertex(taskChain, sequence)) {
            LOG.warn("[taskChain reassign] the task of assign point: [{}]  has send all vertex ~~~~~", sequence);
            return "改派点非移动任务且已锁到所有点,改派失败";
        }

        return null;
    }

    /**
     * 小车当前任务完成后非空载，且后续待执行任务以装载任务开始
     */
    private boolean fullToLoad(TaskChain taskChain, List<TaskPo> reassignTasks, double sequence) {
        if (null != taskChain.getTaskChainPo().getAmrId()) {
            AbstractAmr amr = getAmrByAmrId(taskChain.getTaskChainPo().getAmrId());
            if (null != amr
                    && AmrUtil.withUndiscardableTask(amr)
                    && TaskUtil.sameTaskChainWithAmr(amr, taskChain)) {
                boolean fullToLoadInAmrRunningTask = AmrUtil.isEmptyAfterRunningTask(amr);

                List<TaskPo> taskPos = taskChain.getTaskPos();
                List<TaskPo> noExecuteTasks =
                        taskPos.stream().filter(taskPo -> taskPo.getSequence() < sequence
                                && TaskUtil.isNoExecuteTask(taskPo)).collect(Collectors.toList());
                noExecuteTasks.addAll(reassignTasks);
                boolean loadFirst = TaskUtil.isLoadFirstTask(noExecuteTasks);

                return !fullToLoadInAmrRunningTask && loadFirst;
            }
        }
        return false;
    }

    /**
     * 小车当前任务完成后空载，且改派任务以卸载任务开始
     */
    private boolean emptyToUnload(TaskChain taskChain, List<TaskPo> reassignTasks, double sequence) {
        if (null != taskChain.getTaskChainPo().getAmrId()) {
            AbstractAmr amr = getAmrByAmrId(taskChain.getTaskChainPo().getAmrId());
            if (null != amr && TaskUtil.sameTaskChainWithAmr(amr, taskChain)) {
                boolean emptyInAmrRunningTask = AmrUtil.isEmptyAfterRunningTask(amr);

                List<TaskPo> taskPos = taskChain.getTaskPos();
                List<TaskPo> noExecuteTasks =
                        taskPos.stream().filter(taskPo -> taskPo.getSequence() < sequence && TaskUtil.isNoExecuteTask(taskPo)).collect(Collectors.toList());
                noExecuteTasks.addAll(reassignTasks);
                boolean unloadFirst = TaskUtil.isUnloadFirstTask(reassignTasks);

                return emptyInAmrRunningTask && unloadFirst;
            }
        }
        return false;
    }

    private boolean hasSendAllVertex(TaskChain taskChain, Double sequence) {
        // True only when the AMR's running task sits at this sequence, its action is neither MOVE
        // nor ORIGIN, its current split task's route ends at the running task's target, and
        // sentNoConfirm equals the route's vertex count. Example: a five-vertex final route with
        // sentNoConfirm 5 gives true.
        if (taskChain.getTaskChainPo().getAmrId() != null) {
            AbstractAmr amr = getAmrByAmrId(taskChain.getTaskChainPo().getAmrId());
            if (null != amr && amr.getRunningTask() != null) {
                RunningTask runningTask = amr.getRunningTask();
                Double currentSequence = runningTask.getTask().getTaskPo().getSequence();
                if (currentSequence.equals(sequence)
                        && (runningTask.getAction() != TaskTypeEnum.MOVE.getStatus())
                        && (runningTask.getAction() != TaskTypeEnum.ORIGIN.getStatus())) {
                    SplitTask splitTask = runningTask.getSplitTask();
                    if (splitTask.getRoute().getTarget().equals(runningTask.getTarget())) {
                        int sentNoConfirm = splitTask.getSentNoConfirm();
                        return sentNoConfirm == splitTask.getRoute().getAllVertexes().size();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public BaseResponse updateTaskTarget(TaskUpdateTargetDto taskUpdateTargetDto) {
        LOG.info("[updateTaskTarget] taskUpdateTargetDto is -> [{}]", taskUpdateTargetDto);
        // Validation fails with no message; the reason is only logged.
        boolean checkResult = updateTaskTargetCheck(taskUpdateTargetDto);
        if (!checkResult) {
            return BaseResponse.buildFailedResponse();
        }

        // The check above has already confirmed that this AMR exists and holds a chain, so both
        // are dereferenced without further checks.
        AbstractAmr amr = fleetManager.getAmr(taskUpdateTargetDto.getAmrId());
        TaskChain taskChain = amr.getTaskChain();

        Map<Long, String> taskIdAndEndPointMap = taskUpdateTargetDto.getTaskIdAndEndPointMap();
        // Returns the cached TaskPo objects themselves, already carrying the new end points, so
        // the AMR's cache changes even before the database update.
        List<TaskPo> updateTaskPos = getUpdateTask(taskChain, taskIdAndEndPointMap);

        if (!CollectionUtils.isEmpty(updateTaskPos)) {
            // 更新目标点后，不触发小车刷新本地任务链缓存
            taskService.updateTaskPos(updateTaskPos);
            return BaseResponse.buildSuccessfulResponse(null);
        }
        return BaseResponse.buildFailedResponse();
    }

    /**
     * operation in cache
     *
     * @return update task requirements:
     * 1. task of the amr taskChain;
     * 2. update task status: no execution
     */
    private boolean updateTaskTargetCheck(TaskUpdateTargetDto taskUpdateTargetDto) {
        // Valid only when the map is non-empty, the AMR and its chain exist, and every task id in
        // the map belongs to that chain with status NO_EXECUTE. Example: map {7: "A"} where task 7
        // is EXECUTING fails.
        String amrId = taskUpdateTargetDto.getAmrId();
        Map<Long, String> taskIdAndEndPointMap = taskUpdateTargetDto.getTaskIdAndEndPointMap();

        if (CollectionUtils.isEmpty(taskIdAndEndPointMap)) {
            LOG.warn("[updateTaskTarget] taskId and target map is empty");
            return false;
        }
        if (null == amrId) {
            LOG.warn("[updateTaskTarget] amrId is null");
            return false;
        }

        AbstractAmr amr = fleetManager.getAmr(amrId);
        if (null == amr) {
            LOG.warn("[updateTaskTarget] amr isn't exist with amrId [{}]", amrId);
            return false;
        }

        TaskChain taskChain = amr.getTaskChain();
        if (null == taskChain) {
            LOG.warn("[updateTaskTarget] amr [{}] doesn't have taskChain", amrId);
            return false;
        }

        List<TaskPo> taskPos = taskChain.getTaskPos();
        List<Long> noExecuteTaskIds = taskPos.stream()
                .filter(taskPo -> Objects.equals(TaskStatusEnum.NO_EXECUTE.getStatus(), taskPo.getStatus()))
                .map(TaskPo::getId)
                .collect(Collectors.toList());

        Set<Long> updateTaskIds = taskIdAndEndPointMap.keySet();
        for (Long updateTaskId : updateTaskIds) {
            if (!noExecuteTaskIds.contains(updateTaskId)) {
                LOG.warn("[updateTaskTarget] updateTaskId [{}] is not unExecute task or isn't belong to taskChain [{}]",
                        updateTaskId, taskChain.getTaskChainPo().getId());
                return false;
            }
        }
        return true;
    }

    private List<TaskPo> getUpdateTask(TaskChain taskChain, Map<Long, String> taskIdAndEndPointMap) {
        // For each map entry the whole chain is scanned, so each cached task whose id matches is
        // retargeted and collected.
        List<TaskPo> updateTaskPos = new ArrayList<>();
        Date date = new Date();
        List<TaskPo> taskPos = taskChain.getTaskPos();

        taskIdAndEndPointMap.forEach((taskId, endPoint) -> {
            for (TaskPo taskPo : taskPos) {
                if (taskPo.getId().equals(taskId)) {
                    taskPo.setModifyTime(date);
                    taskPo.setEndPointCode(endPoint);
                    updateTaskPos.add(taskPo);
                }
            }
        });
        return updateTaskPos;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse updateTasks(List<TaskPo> taskPos) {
        // Runs in one transaction that rolls back on any exception, covering the read, the
        // selective update and the re-read.
        LOG.info("[updateTask] param is -> [{}]", taskPos);
        boolean checkResult = updateTaskCheck(taskPos);
        if (!checkResult) {
            return BaseResponse.buildFailedResponse("update task failed.");
        }

        List<Long> taskIds = taskPos.stream().map(TaskPo::getId).collect(Collectors.toList());
        List<TaskPo> taskPosBeforeUpdate = taskService.selectTaskByIds(taskIds);

        if (CollectionUtils.isEmpty(taskPosBeforeUpdate)) {
            LOG.warn("[updateTask] update task doesn't existed in database.");
            return BaseResponse.buildFailedResponse("update task doesn't existed in database.");
        }

        // All tasks found in the database must still be NO_EXECUTE; one that has started fails the
        // whole batch before anything is written.
        for (TaskPo taskPo : taskPosBeforeUpdate) {
            if (taskPo.getStatus() != TaskStatusEnum.NO_EXECUTE.getStatus()) {
                LOG.warn("[updateTask] update task [{}] status is not NO_EXECUTE.", taskPo);
                return BaseResponse.buildFailedResponse("update task status is not NO_EXECUTE.");
            }
        }

        // Copies the stored uuid onto each incoming task with the same id, matching by id in both
        // directions.
        for (TaskPo taskPo : taskPosBeforeUpdate) {
            taskPos.forEach(t -> {
                if (t.getId().equals(taskPo.getId())) {
                    t.setUuid(taskPo.getUuid());
                }
            });
        }

        // Entries still without a uuid, because their id matched no stored row and none was
        // supplied, are dropped from the caller's list before the update.
        taskPos.removeIf(taskPo -> null == taskPo.getUuid());
        taskService.updateTaskPosBySelective(taskPos);

        List<TaskPo> taskPosAfterUpdate = taskService.selectTaskByIds(taskIds);
        // The chain id of the first re-read row is used for the whole batch, so the cache update
        // assumes all tasks belong to one chain.
        Long taskChainId = taskPosAfterUpdate.get(0).getTaskChainId();
        TaskChainPo taskChainPo = taskService.selectTaskChainById(taskChainId);
        Long amrId = taskChainPo.getAmrId();

        // A chain with no AMR, or an AMR not found in the fleet, still returns success because the
        // database is already updated.
        if (null != amrId) {
            AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
            if (null == amr) {
                return BaseResponse.buildSuccessfulResponse(null);
            }
            updateAmrCache(amr, taskPosAfterUpdate);
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    private void updateAmrCache(AbstractAmr amr, List<TaskPo> taskPosAfterUpdate) {
        // Only when the AMR's current chain is the updated one are its cached TaskPo objects
        // replaced, by id, with the freshly read rows; otherwise the cache is left untouched.
        Long taskChainId = taskPosAfterUpdate.get(0).getTaskChainId();
        TaskChain taskChain = amr.getTaskChain();
        if (null != taskChain && taskChain.getTaskChainPo().getId().equals(taskChainId)) {
            List<TaskPo> taskPosOfAmr = taskChain.getTaskPos();
            for (int i = 0; i < taskPosOfAmr.size(); i++) {
                TaskPo taskPoOld = taskPosOfAmr.get(i);
                for (TaskPo taskPoNew : taskPosAfterUpdate) {
                    if (taskPoOld.getId().equals(taskPoNew.getId())) {
                        taskPosOfAmr.set(i, taskPoNew);
                    }
                }
            }
        }
    }

    private boolean updateTaskCheck(List<TaskPo> taskPos) {
        // Every task with a null id is logged, not just the first, before the batch is rejected;
        // an empty or null list fails immediately.
        boolean result = true;
        if (CollectionUtils.isEmpty(taskPos)) {
            LOG.warn("[updateTask] empty params.");
            return false;
        }
        for (TaskPo taskPo : taskPos) {
            if (null == taskPo.getId()) {
                LOG.warn("[updateTask] task id can't be null.");
                result = false;
            }
        }
        return result;
    }

    @Override
    public BaseResponse resetTaskChain(Long taskChainId) {
        if (null == taskChainId) {
            LOG.info("[resetTaskChain] taskChainId is null!");
            return BaseResponse.buildFailedResponse("参数为空");
        }
        // Only chains found through TaskChain.get and currently CANCEL can be reset.
        Optional<TaskChain> optionalTaskChain = TaskChain.get(taskChainId);
        if (!optionalTaskChain.isPresent()) {
            LOG.info("[resetTaskChain] taskChain isn't existed, taskChainId: " + taskChainId);
            return BaseResponse.buildFailedResponse("对应的任务链不存在");
        }

        TaskChain taskChain = optionalTaskChain.get();
        if (!resettable(taskChain)) {
            LOG.info("[resetTaskChain] taskChain isn't resettable, taskChain status " + taskChain.getTaskChainPo().getStatus());
            return BaseResponse.buildFailedResponse("任务链不可被重置恢复");
        }

        return resetTaskChain(taskChain);
    }

    public BaseResponse resetTaskChain(TaskChain taskChain) {
        // The in-memory chain and task objects are reset first and then stored; only a failed CAS
        // update is caught and reported, while other exceptions propagate to the caller.
        resetTaskChainPo(taskChain.getTaskChainPo());
        resetTaskPos(taskChain.getTaskPos());
        try {
            taskService.insertOrUpdateTaskChain(taskChain);
        } catch (TransactionCASUpdateFailedException e) {
            LOG.error("[resetTaskChain] taskChain [" + taskChain.getTaskChainPo().getId() + "] reset failed", e);
            return BaseResponse.buildFailedResponse(e.getMessage());
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    private void resetTaskPos(List<TaskPo> taskPos) {
        // SKIP tasks keep their AMR, times and status, so skipped work stays skipped after a
        // reset; every other task goes back to NO_EXECUTE with cleared AMR and times, and each
        // task gets its own new modify time.
        for (TaskPo taskPo : taskPos) {
            taskPo.setModifyTime(new Date());
            if (!Objects.equals(TaskStatusEnum.SKIP.getStatus(), taskPo.getStatus())) {
                taskPo.setAmrId(null);
                taskPo.setStartTime(null);
                taskPo.setFinishTime(null);
                taskPo.setTimeTakes(null);
                taskPo.setStatus(TaskStatusEnum.NO_EXECUTE.getStatus());
            }
        }
    }

    public void resetTaskChainPo(TaskChainPo taskChainPo) {
        // Clears the candidate AMR, timing and status back to NO_EXECUTE; the chain's amrId field
        // is not changed here.
        taskChainPo.setModifyTime(new Date());
        taskChainPo.setCandidateAmrId(null);
        taskChainPo.setStartTime(null);
        taskChainPo.setFinishTime(null);
        taskChainPo.setTimeTakes(null);
        taskChainPo.setStatus(TaskChainStatusEnum.NO_EXECUTE.getStatus());
    }

    private boolean resettable(TaskChain taskChain) {
        // CANCEL is the only status that allows a reset.
        TaskChainPo taskChainPo = taskChain.getTaskChainPo();
        boolean cancel = Objects.equals(TaskChainStatusEnum.CANCEL.getStatus(), taskChainPo.getStatus());
        return cancel;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse resetAllTaskChain(Long areaId) {
        // Runs as one transaction; a null id, an unknown area or an area without maps is rejected
        // before anything is reset.
        if (null == areaId) {
            LOG.info("[resetAllTaskChain] areaId is null!");
            return BaseResponse.buildFailedResponse("参数为空");
        }
        Area area = Area.get(areaId);
        // Area.get is expected to return an object even for unknown ids, so a missing area shows
        // up as a null AreaPo.
        if (null == area.getAreaPo()) {
            LOG.info("[resetAllTaskChain] area isn't existed, areaId: " + areaId);
            return BaseResponse.buildFailedResponse("区域不存在");
        }
        List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
        if (topologyMapPos.isEmpty()) {
            LOG.info("[resetAllTaskChain] area doesn't exist available map, areaId: " + areaId);
            return BaseResponse.buildFailedResponse("区域不存在可用地图");
        }
        // The area's map ids are passed with the area id so taskManager can limit the reset to
        // chains on those maps.
        List<Long> mapIds = topologyMapPos.stream().map(TopologyMapPo::getId).collect(Collectors.toList());
        taskManager.resetAllTaskChain(areaId, mapIds);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    @Override
    public BaseResponse endFinishPauseIsFalseTask(Long taskChainId) {
        // Finishes the AMR's running task only when it is EXECUTING, belongs to this chain and
        // carries a "finish-pause" expand key whose value does not parse as true.
        Optional<TaskChain> optionalTaskChain = TaskChain.get(taskChainId);

        if (optionalTaskChain.isPresent()) {

            TaskChain taskChain = optionalTaskChain.get();
            Long amrId = taskChain.getTaskChainPo().getAmrId();

            if (amrId == null) {
                return BaseResponse.buildFailedResponse("任务链未执行");
            }
            AbstractAmr amr = fleetManager.getAmr(amrId.toString());
            if (amr == null) {
                return BaseResponse.buildFailedResponse("未找到小车");
            }

            RunningTask runningTask = amr.getRunningTask();

            if (runningTask == null) {
                return BaseResponse.buildFailedResponse("当前小车未执行任务");
            }

            Task task = runningTask.getTask();

            boolean statusExecuting = task.getTaskPo().getStatus().equals(TaskStatusEnum.EXECUTING.getStatus());
            boolean idEquals = task.getTaskPo().getTaskChainId().equals(taskChainId);
            boolean containsKey = task.getExpandKeySet().contains("finish-pause");

            // The three conditions are checked together and logged together, so the log shows
            // which of them failed.
            if (!statusExecuting || !idEquals || !containsKey) {
                LOG.info("endFinishPauseIsFalseTask filed, statusExecuting = [{}],idEquals = [{}],containsKey = [{}]", statusExecuting, idEquals, containsKey);
                return BaseResponse.buildFailedResponse("内部参数限制,不可结束");
            }

            Object expandValue = task.getExpandValue("finish-pause");

            // Boolean.parseBoolean treats only "true", in any case, as true; values such as
            // "false", "1" or "yes" take this branch.
            if (!Boolean.parseBoolean(expandValue.toString())) {
                // The task is finished only when the AMR's current location equals the task's end
                // point code; otherwise the request is refused.
                if (task.getTaskPo().getEndPointCode().equals(amr.getCoordinate().getLocation())) {
                    task.finish();
                    return BaseResponse.buildSuccessfulResponse(null);
                }
                return BaseResponse.buildFailedResponse("小车未到确认点,不可结束");
            }
        }
        return BaseResponse.buildFailedResponse("未找到任务链");
    }
}
