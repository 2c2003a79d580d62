/*
 * Provides shared eligibility tests for choosers that decide whether an amr already busy with a
 * task chain may be given another chain. replaceable(amr) is the base test for taking an amr off
 * its current chain while it runs the first subtask. The three-argument replaceable adds a
 * distance and priority comparison, the chain's own replaceable flag and a check for a queued
 * following chain. candidateAble tests whether an amr on its last subtask may queue the next
 * chain, and getCoordinate then plans from that chain's final vertex instead of the amr's
 * position. All of these read the amr's current task chain and running task.
 */
package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.brain.DispatchUtil;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.task.OriginRunningTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.utils.TaskUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象授选择器
 */
public abstract class AbstractChooser extends AutoInjectDomain {
    private static final Logger logger = LoggerFactory.getLogger(AbstractChooser.class);

    @DomainInject
    private Graph graph;


    /**
     * 判断小车是否需要可以被替换
     * 小车正在执行第一个子任务时可重分配，同时需要考虑距离阈值和任务优先级
     *
     * @param amr 小车
     * @param distance 可调度距离
     * @param currentPriority 当前任务优先级
     * @return {@code boolean}
     */
    protected boolean replaceable(AbstractAmr amr, double distance, int currentPriority) {
        // Stays false when the basic replaceable(amr) test fails, so the chain flag and
        // after-chain checks below only run for amrs on their first subtask.
        boolean replaceable = false;
        if (replaceable(amr)) {
            TaskChain amrTaskChain = amr.getTaskChain();
            Integer prePriority = amrTaskChain.getTaskChainPo().getPriority();
            // Parsed as (length × threshold > distance && same priority) || higher priority.
            // Example: a route length of 200 and a threshold of 0.3 allow a same-priority chain
            // only if its distance is below 60, while a strictly higher priority passes this
            // expression at any distance.
            replaceable = amr.getRunningTask().getCompleteRoute().getTotalLength() * ProgramConstant.REPLACEABLE_PROCESS_RATE_THRESHOLD > distance
                    && currentPriority == prePriority
                    || currentPriority > prePriority;

            // Even when the expression above is true, the chain's own replaceable flag must be
            // explicitly TRUE; null counts as not replaceable.
            Boolean taskReplace = amrTaskChain.getTaskChainPo().getReplaceable();
            if (null == taskReplace) {
                return Boolean.FALSE;
            }
            if (!taskReplace) {
                logger.info("[amr dispatch] the task of amr can't be replace caused amrId not set by rcs.");
                return Boolean.FALSE;
            }

            // An amr whose chain already has a following chain queued is not released.
            if (amrTaskChain.afterTaskChainExists()) {
                logger.info("[amr dispatch] the task of amr can't be replace caused afterTaskChainExists.");
                return Boolean.FALSE;
            }
        }

        return replaceable;
    }

    /**
     * 获取执行任务车的坐标
     *
     * @param amr 执行任务的车
     * @return {@code Coordinate}
     */
    protected Coordinate getCoordinate(AbstractAmr amr) {
        // Defaults to the amr's live position.
        Coordinate coordinate = amr.getCoordinate();
        if (candidateAble(amr)) {
            TaskChain taskChain = amr.getTaskChain();
            TaskPo lastTaskPo = taskChain.getLastTaskPo();
            // For a candidate amr the new chain will start where the current chain ends, so
            // distance is measured from the last task's end point vertex on that task's map.
            Vertex finalTarget = graph.getTopologyMap(lastTaskPo.getMapId())
                                      .getVertex(lastTaskPo.getEndPointCode());
            coordinate = new Coordinate(finalTarget.getVertexPo());
        }
        return coordinate;
    }

    /**
     * 小车是否可被新任务替用
     *
     * @param amr 小车
     * @return {@code boolean}
     */
    protected boolean replaceable(AbstractAmr amr) {
        // Only amrs holding an undiscardable task are considered; idle amrs fall through to false.
        if(DispatchUtil.withUndiscardableTask(amr)){
            TaskChain taskChain = amr.getTaskChain();
            if (null == taskChain) {
                return Boolean.FALSE;
            }

            RunningTask runningTask = amr.getRunningTask();
            //自定义任务不可替换
            if (runningTask instanceof OriginRunningTask) {
                return Boolean.FALSE;
            }

            // Requires that the running task has progressed less than the rate threshold and that
            // its full route is longer than the dynamic replacement distance, so short or mostly
            // finished legs are kept.
            boolean suitableDistance = runningTask.getProcessRate() < ProgramConstant.REPLACEABLE_PROCESS_RATE_THRESHOLD
                    && runningTask.getCompleteRoute().getTotalLength() > ProgramConstant.DYNAMIC_REPLACEMENT_DISTANCE_THRESHOLD;
            // Both conditions must hold together with the amr still running the chain's first
            // subtask.
            if (suitableDistance && DispatchUtil.runWithFirstSubTask(amr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 车是否可参与接任务判断，需要考虑是否允许车参与候选判断；
     * 小车需正在执行任务链的最后一个子任务，且该任务不处于等待重分配状态
     *
     * @param amr 小车
     * @return {@code boolean}
     */
    protected boolean candidateAble(AbstractAmr amr) {
        // The global candidate switch must be on and the amr must hold an undiscardable task.
        if (ProgramConstant.AMR_CANDIDATE_CHOOSER && DispatchUtil.withUndiscardableTask(amr)) {
            TaskChain taskChain = amr.getTaskChain();
            boolean runWithLastSubtask = null != taskChain && DispatchUtil.runWithLastSubtask(amr);
            if (runWithLastSubtask && !TaskUtil.isTaskWaitForReassign(taskChain.getLastTaskPo())) {
                // For a single-task chain the last subtask is also the first, so it becomes a
                // candidate only once progress exceeds the rate threshold or the chain is not
                // replaceable; otherwise it stays on the replacement path.
                if (taskChain.getTaskPos().size() == 1) {
                    boolean candidate = amr.getRunningTask().getProcessRate() > ProgramConstant.REPLACEABLE_PROCESS_RATE_THRESHOLD;
                    Boolean replaceable = taskChain.getTaskChainPo().getReplaceable();
                    if (null == replaceable) {
                        replaceable = false;
                    }
                    return candidate || !replaceable;
                } else {
                    // Multi-task chains running their last subtask are always candidates.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 小车是否有正在执行的任务，且该任务既不允许替换也不允许作为候选者重分配
     * @param amr 小车
     * @return {@code boolean}
     */
    protected boolean withTaskChainAndNotReplaceOrCandidate(AbstractAmr amr,boolean replace,boolean candidate) {
        // Callers use a true result to skip the amr: it is busy and neither flag lets it take
        // another chain.
        return null != amr.getTaskChain() && !replace && !candidate;
    }
}
