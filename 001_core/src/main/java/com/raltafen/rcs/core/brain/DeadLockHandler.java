/*
 * Periodically finds deadlock cycles among waiting AMRs and breaks each one by reassigning one
 * AMR's current task to the cycle's avoid vertex. After startup, a single scheduler thread asks
 * DeadLockChecker for cycles every DEAD_LOCK_CHECK_TIMER seconds. It first drops any cycle whose
 * members are not all stuck, then builds a replacement task for each remaining cycle's avoid AMR.
 * The replacement is applied only when that AMR stands on the last point of its route that it has
 * locked. FleetManager, ITrafficStrategy and AlgGraph supply the AMR state, lock sets and initial
 * location used in these decisions.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.config.RCSCoreAutoConfiguration;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.algorithm.AlgGraph;
import com.raltafen.rcs.core.traffic.deadlock.DeadLockChecker;
import com.raltafen.rcs.core.traffic.model.DeadLockCycle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DeadLockHandler {

    private static final Logger logger = LoggerFactory.getLogger(DeadLockHandler.class);

    @Resource
    private FleetManager fleetManager;
    @Resource
    private DeadLockChecker deadLockChecker;
    @Resource
    private TaskManager taskManager;
    @Resource
    private ITrafficStrategy iTrafficStrategy;
    @Resource
    private AlgGraph algGraph;
    /**
     * Injected so the settings (DEAD_LOCK_CHECK_TIMER) are applied before the check is scheduled.
     */
    @Resource
    private RCSCoreAutoConfiguration rcsCoreAutoConfiguration;
    /**
     * A single thread means runs never overlap, and the fixed delay is measured from the end of
     * one run to the start of the next.
     */
    private ScheduledExecutorService deadLockCheckExecutorService = Executors.newSingleThreadScheduledExecutor();
    @PostConstruct
    public void handler() {
        logger.info("dead lock switch is :{}", ProgramConstant.CLOSE_TRAFFIC_DEAD_LOCK_CHECKER);
        deadLockCheckExecutorService.scheduleWithFixedDelay(() -> {
            // The switch is re-read on every run. Shutting the executor down from inside the task
            // means no later runs are scheduled, so checking stays off even if the switch is
            // cleared afterwards.
            if (ProgramConstant.CLOSE_TRAFFIC_DEAD_LOCK_CHECKER) {
                logger.info("dead lock switch is :{}", true);
                deadLockCheckExecutorService.shutdown();
                return;
            }
            try {
                List<DeadLockCycle> relieveDeadlockAvoidPoints = deadLockChecker.checkDeadLock();
                logger.info("dead lock check result => " + relieveDeadlockAvoidPoints);
                if (relieveDeadlockAvoidPoints != null && relieveDeadlockAvoidPoints.size() > 0) {
                    // An explicit iterator is used so that cycles can be removed from the result
                    // list while it is being scanned.
                    Iterator<DeadLockCycle> iterator = relieveDeadlockAvoidPoints.iterator();
                    while (iterator.hasNext()) {
                        DeadLockCycle deadLockCycle = iterator.next();
                        List<String> amrIds = deadLockCycle.getCycle();
                        for (String amrId : amrIds) {
                            AbstractAmr amr = fleetManager.getAmr(amrId);
                            // A cycle is kept only if every member exists, is waiting, and holds
                            // at most one locked point. The first member that fails removes the
                            // whole cycle, and the break stops checking its other members.
                            if (null == amr || !amr.isInWaiting() || iTrafficStrategy.lockPoints(amr).size() > 1) {
                                logger.info("amrs [{}] not real dead , do not reassign current task", amrIds);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    for (DeadLockCycle relieveDeadlockAvoidPoint : relieveDeadlockAvoidPoints) {
                        // The avoid AMR is a pair: the key is the AMR id and the value is the
                        // vertex its task is redirected to.
                        String amrId = relieveDeadlockAvoidPoint.getAvoidAmr().getKey();
                        VertexPo value = relieveDeadlockAvoidPoint.getAvoidAmr().getValue();
                        AbstractAmr amr = fleetManager.getAmr(amrId);
                        if (amr != null) {
                            // An avoid AMR that is no longer waiting is skipped without logging.
                            if (amr.isInWaiting()) {
                                RunningTask runningTask = amr.getRunningTask();
                                Task task = runningTask.getTask();
                                // If the current task already matches the avoid vertex by id and
                                // end point code, this cycle is skipped and the remaining cycles
                                // are still handled.
                                if (!task.getTaskPo().getId().equals(value.getId()) || !task.getTaskPo().getEndPointCode().equals(value.getCode())) {
                                    // Vertex codes are listed in route order, so the AMR's
                                    // unordered lock set can be put into travel order.
                                    List<String> allPath = amr.getRoute().getAllVertexes().stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toList());
                                    HashSet<String> amrLockedPoints = iTrafficStrategy.getLockedPointsOfAmr(amr);
                                    List<String> sortedLockedPoints = new ArrayList<>();
                                    // Example: route A,B,C,D with locked set {C,B} gives [B,C],
                                    // and C is treated as the last locked point.
                                    allPath.forEach(point -> {
                                        if (amrLockedPoints.contains(point)) sortedLockedPoints.add(point);
                                    });

                                    // The replacement task is built from the avoid vertex and the
                                    // current task's data before it is known whether it will be
                                    // applied.
                                    Task reassign = taskManager.generateTask(value, task.getTaskPo());
                                    boolean shouldReassign = false;
                                    String amrCurrentLocation = amr.getCoordinate().getLocation();
                                    // Reassign if the last locked point equals the reported
                                    // location. Otherwise, compare it with the vertex code from
                                    // AlgGraph's initial location for the AMR.
                                    if (sortedLockedPoints.size() > 0) {
                                        String lastLockedPoint = sortedLockedPoints.get(sortedLockedPoints.size() - 1);
                                        shouldReassign = lastLockedPoint.equals(amrCurrentLocation);
                                        if (!shouldReassign) {
                                            // 如果堵着车已经离开终点一段距离，这时再进行任务替换，会导致车到原点，此处进行，原点检查
                                            Vertex armCurrentVertex = algGraph.getInitLocation(amr);
                                            shouldReassign = lastLockedPoint.equals(armCurrentVertex.getVertexPo().getCode());
                                        }
                                    }
                                    // A null location or an empty locked list also allows
                                    // reassignment, because there is no position to compare
                                    // against.
                                    if (shouldReassign || null == amrCurrentLocation || sortedLockedPoints.size() == 0) {
                                        logger.info("amr [{}] ready to reassign task", amrId);
                                        // The result is only logged; a failed reassignment is not
                                        // retried in this run, and the next run detects the cycle
                                        // again if it persists.
                                        if (amr.reassignCurrentTask(reassign)) {
                                            logger.info("amr [" + amrId + "] handle dead lock success ! reassign source point :");
                                        } else {
                                            logger.info("amr [" + amrId + "] handle dead lock error !");
                                        }
                                    }
                                } else {
                                    // This skips only this cycle.
                                    continue;
                                }

                            }
                        } else {
                            logger.warn("handle lock handle , amr [" + amrId + "] not found!");
                        }
                    }
                }
            } catch (Exception e) {
                // Catching everything keeps the periodic schedule alive, because an exception
                // escaping a scheduleWithFixedDelay task cancels all later runs.
                logger.info("dead lock handle error ", e);
            }
        }, ProgramConstant.DEAD_LOCK_CHECK_TIMER, ProgramConstant.DEAD_LOCK_CHECK_TIMER, TimeUnit.SECONDS);
    }

    @PreDestroy
    private void destroy() {
        // shutdownNow also interrupts a check that is in progress when the bean is destroyed.
        deadLockCheckExecutorService.shutdownNow();
    }

    /**
     * Finds the given task in the chain by id and takes the entry right after it. The result is a
     * random sequence between the two, so a task could sort between them. Example: current 2.0 and
     * next 3.0 give a value in [2.0, 3.0); if the task is last or not found, the result is current
     * + 1.0.
     */
    private double calculateSequence(TaskChain taskChain, Task task) {
        List<TaskPo> taskPos = taskChain.getTaskPos();
        TaskPo next = null;
        boolean flag = false;
        for (TaskPo taskPo : taskPos) {
            if (taskPo.getId().equals(task.getTaskPo().getId())) {
                flag = true;
                continue;
            }
            if (flag) {
                next = taskPo;
                break;
            }
        }
        if (next != null) {
            double currentSequence = task.getTaskPo().getSequence();
            double nextSequence = next.getSequence();
            return getRandom(currentSequence, nextSequence);
        } else {
            return task.getTaskPo().getSequence() + 1.0;
        }
    }

    /**
     * Math.random is in [0, 1), so the result lies in [start, end) when start < end, and in (end,
     * start] when the bounds are reversed.
     */
    public double getRandom(double start, double end) {
        return start + Math.random() * (end - start);
    }

}
