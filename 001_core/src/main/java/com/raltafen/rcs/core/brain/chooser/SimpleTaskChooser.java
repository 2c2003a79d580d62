/*
 * Picks, for one amr, the task chain it should take next from a list of waiting chains.
 * chooseTaskForAmr first narrows the list by TaskMatcher and the amr's group, then
 * doChooseTaskForAmr scores each chain by route length from the amr's planning coordinate plus any
 * distance it still has to drive. A chain wins by being first, by higher priority, or by an
 * age-adjusted shorter distance at equal priority, and busy amrs additionally need the replaceable
 * or candidate tests from AbstractChooser. The result carries the chosen chain, its distance and
 * the replace or candidate flag.
 */
package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.brain.DispatchUtil;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskMatcher;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.utils.TaskUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 任务选择器
 * 1、在指定时间阈值后才调度
 * 2、距离 + 阈值
 * 3、加入任务优先级 （高优先级满足距离阈值即可调度）
 * 4、结合小车载物状态筛选合适的任务
 * 5、可全览选择距离小车范围内最短的任务
 */
@Component
public class SimpleTaskChooser extends AbstractChooser implements TaskChooser {
    private final static Logger logger = LoggerFactory.getLogger(SimpleTaskChooser.class);

    @Resource
    RouteCalculator routeCalculator;
    @Resource
    private Graph graph;
    @Resource
    private TaskMatcher taskMatcher;


    /**
     * Logs the ids left after filtering; the returned DispatchInfo is not null, but its task chain
     * is null when nothing fits.
     */
    @Override
    public DispatchInfo chooseTaskForAmr(AbstractAmr amr, List<TaskChain> taskChains) {

        //过滤任务集合（任务符合性）
        taskChains = getMatchTaskChain(amr, taskChains);
        List<Long> taskMatchAmr = taskChains.stream().map(taskChain -> taskChain.getTaskChainPo().getId()).collect(Collectors.toList());
        logger.info("amr  [{}] task ids match amr ==>> [{}]", amr.getId(), taskMatchAmr);

        //选择出最适合执行的任务
        DispatchInfo dispatchInfo = doChooseTaskForAmr(amr, taskChains);
        if (null == dispatchInfo.getTaskChain()) {
            logger.info("amr  [" + amr.getId() + "] no suitable taskChain in range！");
        }
        return dispatchInfo;
    }

    private DispatchInfo doChooseTaskForAmr(AbstractAmr amr, List<TaskChain> taskChains) {
        logger.info("amr  [" + amr.getId() + "] start choose task for amr！");
        TaskChain suitableTask = null;
        //待执行车上次还未走完的距离（ 重分配时车的target-start可视为unPassedLength）
        double unPassedLength = 0d;
        // Sentinel meaning no chain chosen yet; it is also what setDispatchDistance receives when
        // the loop picks nothing.
        double min = Double.MIN_VALUE;
        // Priority of the best chain so far, -1 before any; for a busy amr it starts at its
        // current chain's priority, which the suitable test compares against.
        int prePriority = -1;
        DispatchInfo dispatchInfo = new DispatchInfo();
        // Candidate amrs plan from their current chain's final vertex, others from where they
        // stand.
        Coordinate coordinate = getCoordinate(amr);

        //空载状态
        boolean isEmpty = !LoadStatusEnum.FULL.equals(amr.getLoadStatus());
        boolean candidateAble = candidateAble(amr);
        //车有不可弃任务
        if (DispatchUtil.withUndiscardableTask(amr)) {
            //若车当前正在执行卸货任务或是准备执行装货任务，而两者距离适合，那么结合任务状态判断车的载物状态
            isEmpty = candidateAble ? emptyCheck(amr, isEmpty) : isEmpty;
            // isEmpty is adjusted by the running task type only for candidates, while prePriority
            // and the leftover distance are set for any amr with an undiscardable task.
            prePriority = amr.getTaskChain() != null ? amr.getTaskChain().getTaskChainPo().getPriority():prePriority;
            // Zero unless the amr is a candidate; see getUnPassedLength.
            unPassedLength = getUnPassedLength(amr);
        }

        for (TaskChain taskChain : taskChains) {

            // A null coordinate makes every chain fall into the warning branch, leaving the result
            // empty.
            if (coordinate != null) {
                //任务优先级
                int currentPriority = taskChain.getTaskChainPo().getPriority();
                VertexPo endPoint;
                double totalDis;
                try {
                    TaskPo taskPo = taskChain.getFirstTaskPo();
                    // The first task's end point is where the amr must go to start the chain; an
                    // exception in these lookups or in the route call skips only this chain.
                    endPoint = graph.getTopologyMap(taskPo.getMapId()).getVertex(taskPo.getEndPointCode()).getVertexPo();
                    // Unless the amr's coordinate is already that end point,
                    // DispatchUtil.needWaiting is asked with the straight-line distance and may
                    // hold the chain back.
                    if (!Objects.equals(coordinate.getLocation(), taskChain.getFirstTaskPo().getEndPointCode()) && DispatchUtil.needWaiting(amr, coordinate.calculateDistance(endPoint))) {
                                logger.info("amr [{}] is in waiting time, can't dispatch task.", amr.getId());
                        continue;
                    }
                    // A loaded amr cannot start a chain whose first task loads.
                    if (!isEmpty && TaskUtil.isLoadFirstTaskChain(taskChain)) {
                                logger.warn("amr [{}] is full load status, can't dispatch load task.", amr.getId());
                        continue;
                    }
                    // The route is planned with the load state, so its length can differ between
                    // empty and loaded amrs.
                    totalDis = routeCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), coordinate, endPoint.getMapId(), endPoint.getCode(), isEmpty).getTotalLength();

                } catch (Exception e) {
                            logger.warn("amr [{}] may dispatch failed caused by [{}] this time", amr.getId(), e.getMessage());
                    continue;
                }

                // Example: 40 to drive to the start plus 25 left on the current task gives 65.
                totalDis += unPassedLength;

                //动态超时阈值根据任务本身产生时间来确定
                double distanceThreshold = distanceThreshold(taskChain.getTaskChainPo());
                //判断车是否有可替换的任务，允许再次被分配

                boolean replaceable = replaceable(amr, totalDis, currentPriority);
                // Skipped when the amr already has a chain and neither the replaceable nor the
                // candidate test allowed another.
                if (withTaskChainAndNotReplaceOrCandidate(amr, replaceable, candidateAble)) {
                    logger.warn("amr [{}] can't dispatch task chain [{}]!", amr.getId(), taskChain.getTaskChainPo().getId());
                    continue;
                }
                //判断：无任务／满足超时阈值／高优先级
                boolean suitable = min == Double.MIN_VALUE || (totalDis + distanceThreshold < min && currentPriority == prePriority) || (currentPriority > prePriority);
                //既不可替换也不合适，则不选择该任务
                if (!replaceable && !suitable) {
                    // Reached when the chain is neither replaceable nor suitable; suitable means
                    // it is the first kept chain, or has the same priority with totalDis +
                    // threshold below min, or has strictly higher priority. Example: min 100, a
                    // chain at 110 created 20 s ago with a time factor of 1 gives 110 - 20 = 90 <
                    // 100, so it wins.
                    continue;
                }
                //分配到合适的任务
                if (replaceable) {
                    // Replaceable takes precedence over candidate; the flag is set on the shared
                    // DispatchInfo.
                    dispatchInfo.setReplace(true);
                } else if (candidateAble) {
                    dispatchInfo.setCandidate(true);
                }
                // The new chain becomes the benchmark; min stores the raw distance, without the
                // age threshold.
                prePriority = currentPriority;
                min = totalDis;
                suitableTask = taskChain;
               
                logger.info("amr [{}] runningTask [{}], taskChain [{}]", amr.getId(), amr.getRunningTask() == null ? null : amr.getRunningTask().getId(), amr.getTaskChain() == null ? null : amr.getTaskChain().getTaskChainPo().getId());
                logger.info("amr [{}] maybe dispatch taskChain [{}], currentPriority [{}], totalDis [{}], distanceThreshold [{}]", amr.getId(), taskChain.getTaskChainPo().getId(), currentPriority, totalDis, distanceThreshold);
                logger.info("amr [{}] , replaceable [{}] , candidate [{}]", amr.getId(), replaceable, candidateAble);


            } else {
               logger.warn("amr [" + amr.getId() + "] coordinate is null!");
            }
        }
        // With no chain chosen the distance stays at the sentinel and the chain is null.
        dispatchInfo.setDispatchDistance(min);
        dispatchInfo.setTaskChain(suitableTask);
        logger.info("amr  [" + amr.getId() + "] finish choose task for amr！");
        return dispatchInfo;
    }


    /**
     * 小车未走完的路径
     *
     * @param amr 小车
     * @return {@code double}
     */
    private double getUnPassedLength(AbstractAmr amr) {
        // Only candidates count leftover distance, since only they plan from the end of their
        // current chain.
        double unPassedLength = 0d;
        RunningTask runningTask = amr.getRunningTask();
        //小车可参与候选者角逐
        if (candidateAble(amr)) {
            unPassedLength = runningTask.getUnPassedLength();
            // Docking tasks add a fixed 20 to the leftover route length.
            if (runningTask.getTaskDefine().isDockingTask()) {
                unPassedLength += 20;
            }
        }
        return unPassedLength;
    }

    /**
     * 根据小车正在执行的任务判断出入载物状态
     *
     * @param amr     小车
     * @param isEmpty amr.getLoadStatus判断小车状态
     * @return {@code boolean} 小车是否空载
     */
    private boolean emptyCheck(AbstractAmr amr, boolean isEmpty) {
        //若车当前正在执行卸货任务或是准备执行装货任务，结合任务状态判断车的载物状态
        if (TaskUtil.isUnloadTask(amr.getRunningTask().getTask())) {
            // An unloading amr will be empty when it becomes free.
            isEmpty = true;
        }
        if (TaskUtil.isLoadTask(amr.getRunningTask().getTask())) {
            // Load is checked after unload, so a task that matches both ends as loaded.
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * 获取任务集合中与amr匹配的任务集合（若amr有分组，则返回分组范围内的任务结合；否则返回所有任务集合）
     *
     * @param amr       小车
     * @param taskChains 任务集合
     * @return {@code List<Task> } 匹配的任务集合
     */
    private List<TaskChain> getMatchTaskChain(AbstractAmr amr, List<TaskChain> taskChains) {
        // Keeps only chains the matcher accepts for this amr.
        List<TaskChain> chainList = taskChains.stream().filter(e -> taskMatcher.match(e, amr)).collect(Collectors.toList());
        if (null != amr.getGroupId()) {
            List<TaskChain> groupTaskChains = chainList.stream().filter(taskChain -> amr.getGroupId().equals(taskChain.getTaskChainPo().getGroupId())).collect(Collectors.toList());
            // Group chains are preferred, but an empty group result falls back to all matched
            // chains rather than none.
            if (!groupTaskChains.isEmpty()) {
                logger.info("amr [" + amr.getId() + "] filter group taskChains [" + groupTaskChains + "]");
                return groupTaskChains;
            }
        }
        return chainList;
    }

    /**
     * 任务超过阈值多久后可接受小车超过阈值距离执行该任务
     *
     * @param po 任务链po
     * @return {@code double}
     */
    private double distanceThreshold(TaskChainPo po) {
        // Negative and growing in size with age: a chain created 30 s ago gives -30 ×
        // AMR_SELECT_TASK_TIME_FACTOR, which is added to its distance in the suitable test so
        // older chains look nearer.
        return -(System.currentTimeMillis() - po.getCreateTime().getTime()) / 1000.0 * ProgramConstant.AMR_SELECT_TASK_TIME_FACTOR;
    }
}
