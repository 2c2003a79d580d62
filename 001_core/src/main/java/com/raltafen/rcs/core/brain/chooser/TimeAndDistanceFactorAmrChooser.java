/*
 * Picks, for one task chain, the amr that should run it. chooseAmrForTaskChain filters the list to
 * effective amrs that TaskMatcher accepts, resolves the first task's end point as the chain's
 * start vertex, and hands both to doChooseAmrForTaskChain with a distance threshold that grows
 * with the chain's age. That loop measures each amr's route to the start, from its final target if
 * it is busy, adds its leftover distance, and keeps the shortest amr that is within the threshold
 * or serves a high-priority chain. The returned DispatchInfo always carries the chain and holds a
 * null amr when none qualifies.
 */
package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.brain.DispatchUtil;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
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
import org.springframework.util.CollectionUtils;

/**
 * 基于距离和时间因子的车辆任务选择器
 * 选择策略：
 * 1、在指定时间阈值后才调度
 * 2、距离 + 阈值
 * 3、加入任务优先级 （高优先级满足距离阈值即可调度）
 * 4、结合小车载物状态选择合适的任务
 * 5、可全览选择范围内最短的小车
 */
public class TimeAndDistanceFactorAmrChooser implements AmrChooser {

    @Resource
    private Graph graph;
    @Resource
    private TaskMatcher taskMatcher;
    @Resource
    RouteCalculator routeCalculator;

    private static final Logger logger = LoggerFactory.getLogger(TimeAndDistanceFactorAmrChooser.class);

    /**
     * 选车 选择策略
     * @param taskChain   任务链
     * @param idleAmrList 待选车集合
     * @return {@code DispatchInfo}
     */
    @Override
    public DispatchInfo chooseAmrForTaskChain(TaskChain taskChain, List<AbstractAmr> idleAmrList) {
        //tips:过滤小车集合（小车将接的任务和小车的符合性）
        idleAmrList = chooseSuitableAmr(taskChain, idleAmrList);

        // Unlike the task chooser, no replace or candidate flag is set here.
        DispatchInfo dispatchInfo = new DispatchInfo();
        AbstractAmr suitableAmr = null;
        List<TaskPo> taskPos = taskChain.getTaskPos();
        // A chain with no tasks gets no amr.
        if (!taskPos.isEmpty()) {
            //默认第一个任务为起点
            TaskPo taskPo = taskPos.get(0);
            // The first task's end point is the start place every amr is measured against.
            Vertex vertex = graph.getTopologyMap(taskPo.getMapId()).getVertex(taskPo.getEndPointCode());
            // The threshold is computed once per call, so all amrs are judged against the same
            // age-based limit.
            suitableAmr = doChooseAmrForTaskChain(vertex, idleAmrList, distanceThreshold(taskChain.getTaskChainPo()), taskChain);
        }
        if (suitableAmr == null) {
            logger.debug("task taskPos [" + taskPos + "] no suitable amr in range！");
        }
        dispatchInfo.setAmr(suitableAmr);
        dispatchInfo.setTaskChain(taskChain);
        return dispatchInfo;
    }



    /**
     * 从车集合中选择适合执行任务的车集合
     *
     * @param taskChain 任务链
     * @param idleAmrList 待选车队
     * @return {@code List<AMR>}
     */
    private List<AbstractAmr> chooseSuitableAmr(TaskChain taskChain, List<AbstractAmr> idleAmrList) {
        //1、筛选“有效”的小车
        idleAmrList.removeIf(amr -> !DispatchUtil.effective(amr));
        //2、taskMatcher过滤符合条件的车
        idleAmrList = getMatchAmr(taskChain, idleAmrList);
        // The caller's list has already lost its ineffective amrs in place through removeIf; the
        // matched result is a new list.
        return idleAmrList;
    }

    /**
     * 计算计算该任务发出去后分配车的距离阈值
     * 算法：任务超过阈值多长时间后，可接受小车超过多远的距离执行该任务 （随着时间增加逐渐放大超时阈值）
     *
     * @param po 任务PO
     * @return {@code double} 单位：无
     */
    private double distanceThreshold(TaskChainPo po) {
        // Positive and linear in age: 30 s after creation it is 30 × TASK_DISPATCH_TIME_FACTOR, so
        // longer-waiting chains accept farther amrs.
        return (System.currentTimeMillis() - po.getCreateTime().getTime()) / 1000.0 * ProgramConstant.TASK_DISPATCH_TIME_FACTOR;
    }



    /**
     * 获取与任务链匹配的小车集合
     * @param taskChain   任务链
     * @param idleAmrList 小车集合
     * @return {@code List<AbstractAmr> } 匹配的小车集合
     */
    private List<AbstractAmr> getMatchAmr(TaskChain taskChain,List<AbstractAmr> idleAmrList) {
         return idleAmrList.stream().filter(e -> taskMatcher.match(taskChain, e)).collect(Collectors.toList());
    }


    /**
     * 最终分配到合适的任务
     *
     * @param vertex 源点
     * @param amrList 车 集合
     * @param threshold 动态距离阈值
     * @param taskChain 任务链
     * @return {@code AMR}
     */
    private AbstractAmr doChooseAmrForTaskChain(Vertex vertex, List<AbstractAmr> amrList, double threshold, TaskChain taskChain) {

        //需要与调度匹配的车
        AbstractAmr useToAmr = null;
        // A missing start vertex yields null.
        if (vertex == null) {
            logger.info("task source vertex not exist！");
        } else {
            VertexPo vertexPo = vertex.getVertexPo();
            //记录距离最短车对当前任务的距离
            double min = -1;
            //遍历所有车，分配最小距离车
            for (AbstractAmr amr : amrList) {

                Coordinate coordinate = amr.getCoordinate();
                //不符合小车的任务类型
                if (!CollectionUtils.isEmpty(amr.getTaskChainTypeInfo()) && !amr.getTaskChainTypeInfo().contains(taskChain.getTaskChainPo().getType())) {
                    // An amr with an empty type list accepts any chain type; otherwise the chain's
                    // type must be listed.
                    continue;
                }

                //若车有任务或者准备去执行任务，则车的起点是最后一个任务的终点
                if (coordinate != null) {

                    double totalDis;
                    //当前小车在执行任务期间，第一个任务未完成时的剩余距离
                    double unPassedLength = 0d;
                    try {
                        LoadStatusEnum loadStatus = amr.getLoadStatus();
                        // Anything but FULL counts as empty.
                        boolean isEmpty = !LoadStatusEnum.FULL.equals(loadStatus);
                        //待执行车有任务
                        if (DispatchUtil.withUndiscardableTask(amr)) {
                            // For a busy amr the running task type overrides the load status, its
                            // leftover distance is added, and it plans from its final target
                            // rather than its position.
                            isEmpty = emptyCheck(amr, isEmpty);
                            unPassedLength = getUnPassedLength(amr);
                            //更换目标点为最后一个任务的终点
                            coordinate = getCoordinateOfFinalTarget(amr);
                        }
                        //若为装货（搬运）任务，判断车的载货状态
                        if (!isEmpty && TaskUtil.isLoadFirstTaskChain(taskChain)) {
                            logger.info("amr [{}] is full load status, can't dispatch load task.", amr.getId());
                            // A loaded amr is skipped for chains that start by loading.
                            continue;
                        }
                        totalDis = routeCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), coordinate, vertexPo.getMapId(), vertexPo.getCode(), isEmpty).getTotalLength();

                    } catch (RouteCalculateException e) {
                        // An amr whose route cannot be calculated is skipped; getUnPassedLength
                        // also declares this exception.
                        continue;
                    }
                    //该车最终执行该任务所需移动的距离 = 从车当前坐标到该任务起点距离 + 该车到上个任务待完成的距离
                    totalDis += unPassedLength;

                    //判断：1、是正在开往的目标点或不需要等待时间/2、超过指定时间阈值可接受多远的距离执行任务或高优先级/3、总距离小于其他车
                    if ((Objects.equals(coordinate.getLocation(), taskChain.getFirstTaskPo().getEndPointCode()) || !DispatchUtil.needWaiting(amr, totalDis)) && (totalDis <= threshold || withHighPriority(taskChain)) && (min == -1 || totalDis < min)) {
                        //分配到最小任务
                        min = totalDis;
                        //更新车
                        useToAmr = amr;
                        // Reached only when the amr is at the chain's start or needWaiting allows
                        // the total distance, the total is within the threshold or the chain is
                        // high priority, and it beats the best total so far, -1 meaning none.
                        // Example: with a threshold of 50, a normal-priority chain rejects an amr
                        // at 60 even if it is the only one.
                        logger.info("amr [{}] runningTask [{}], taskChain [{}]", amr.getId(), amr.getRunningTask() == null ? null : amr.getRunningTask().getId(), amr.getTaskChain() == null ? null : amr.getTaskChain().getTaskChainPo().getId());
                    }

                } else {
                    logger.warn("amr [" + amr.getId() + "] coordinate is null!");
                }
            }
        }
        return useToAmr;
    }


    /**
     * 是否为 高优先级任务
     *
     * @param taskChain 任务链
     * @return {@code boolean}
     */
    private boolean withHighPriority(TaskChain taskChain) {
        // A priority equal to the threshold already counts as high, letting any distance pass.
        return taskChain.getTaskChainPo().getPriority() >= ProgramConstant.TASK_DISPATCH_PRIORITY_THRESHOLD;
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
            // Load is checked last, so a task that matches both ends as loaded.
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * 获取执行任务车最终目标点的坐标
     *
     * @param amr 执行任务的车
     * @return {@code Coordinate}
     */
    private Coordinate getCoordinateOfFinalTarget(AbstractAmr amr) {
        // A busy amr's final position is its chain's last end point or, with no chain, its running
        // task's target.
        TaskChain taskChain = amr.getTaskChain();
        Vertex finalTarget;
        if(null!= taskChain){
            List<TaskPo> taskPos = taskChain.getTaskPos();
            // The last task in the list ends the chain.
            TaskPo taskPo = taskPos.get(taskPos.size() - 1);
            finalTarget = graph.getTopologyMap(taskPo.getMapId()).getVertex(taskPo.getEndPointCode());
        }else {
            finalTarget = amr.getRunningTask().getTarget();
        }
        return new Coordinate(finalTarget.getVertexPo());
    }

    /**
     * 小车未走完的路径
     *
     * @param amr 小车
     * @return {@code double}
     */
    private double getUnPassedLength(AbstractAmr amr) throws RouteCalculateException {
        RunningTask runningTask = amr.getRunningTask();
        // Unlike the task chooser, this counts leftover distance for every busy amr, not only
        // candidates; docking tasks add a fixed 20.
        double unPassedLength = runningTask.getUnPassedLength();
        if (runningTask.getTaskDefine().isDockingTask()) {
            //对接任务额外计入固定长度
            unPassedLength += 20;
        }
        return unPassedLength;
    }

}
