/*
 * When the current task has an extended pre-task, this traffic plugin sends the vehicle to a
 * special vertex to wait, or cancels its motion, as it reaches the entry point of its end station.
 * expand asks for a special vertex and resolves the station entry point, then acts only when the
 * current point is that entry point. When the vehicle's reported task state is 1 or 3, it
 * reassigns the task to the special vertex. In any other state it cancels. Because checkPoint
 * always passes, the chain runs this plugin at every point, whatever the task's extend data holds.
 */
package com.raltafen.rcs.core.traffic.expand;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.service.SpecialVertexService;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.algorithm.AlgGraph;
import com.raltafen.rcs.core.traffic.passageway.PassageWayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 前置任务交通扩展：存在前置任务时，在站点进入点处避让到特殊点或取消任务，防止死锁
 */
@Component
public class PreTaskTrafficExpand implements AfterTrafficExpand {
    private static final Logger logger = LoggerFactory.getLogger(PreTaskTrafficExpand.class);

    @Resource
    private PassageWayManager passageWayManager;

    @Resource
    private SpecialVertexService specialVertexService;

    @Resource
    private TaskManager taskManager;

    @Resource
    private ITrafficStrategy trafficStrategy;

    @Resource
    private AlgGraph algGraph;

    @Resource
    private FleetManager fleetManager;

    @Override
    public boolean expand(AbstractAmr abstractAmr, String code) {
        final RunningTask runningTask = abstractAmr.getRunningTask();
        final Task task = runningTask.getTask();
        final String taskEndCode = task.getTaskPo().getEndPointCode();
        final String amrId = abstractAmr.getId();
        final TaskPo taskPo = task.getExtendPreTask();
        final boolean isExtendPreTaskExist = taskPo != null;
        logger.info("amr [{}] is extend pre task exist:{}",amrId,isExtendPreTaskExist);
        if(isExtendPreTaskExist){
            Vertex specialVertex = specialVertexService.applySpecialVertex(abstractAmr);
            logger.info("amr [{}] find special vertex to avoid:{}",abstractAmr.getId(),specialVertex == null ? null:specialVertex.getVertexPo().getCode());
            final String enterPoint = passageWayManager.stationEnterPoint(abstractAmr.getMapId(), taskEndCode);
            if(null == specialVertex) {
                // With no special vertex available, the vehicle is held rather than allowed to
                // move on toward the station.
                return true;
            }
            // Only acts when the entry point differs from the end point and the vehicle is now at
            // that entry point.
            if (!enterPoint.equals(taskEndCode) && code.equals(enterPoint)) {
                // Reported states 1 and 3 get a reassignment to the special vertex; any other
                // state only cancels the current motion.
                if(abstractAmr.getReportedTaskState()==1||abstractAmr.getReportedTaskState()==3){
                    this.avoidResignTask(task,abstractAmr,specialVertex);
                }else{
                    abstractAmr.cancelOn(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String getCause() {
        return "有前置任务";
    }

    @Override
    public boolean checkPoint(AbstractAmr amr, String code, String key) {
        // Always true, so the chain never filters this plugin by task extend keys.
        return true;
    }

    /**
     * 将当前任务重新下发到特殊点进行避让
     */
    private boolean avoidResignTask(Task task, AbstractAmr amr, Vertex specialVertex) {
        final String amrId = amr.getId();
        String location = amr.getCoordinate().getLocation();

        if (null == location) {
            // Without a reported location, the initial location from the algorithm graph is used
            // for the check below.
            location = algGraph.getInitLocation(amr).getCreateCode();
        }

        final String specialCode = specialVertex.getVertexPo().getCode();
        // No reassignment when the task already ends at the special vertex or the vehicle already
        // stands on it.
        if (task.getTaskPo().getEndPointCode().equals(specialCode)) {
            return false;
        }

        if (specialCode.equals(location)) {
            return false;
        }
        // A new task to the special vertex is built from the current task's data and replaces the
        // running task.
        final Task reassign = taskManager.generateTask(specialVertex.getVertexPo(), task.getTaskPo());

        if (amr.reassignCurrentTask(reassign)) {
            logger.info("amr [" + amrId + "] handle dead lock success !");
            return true;
        } else {
            logger.info("amr [" + amrId + "] handle dead lock error !");
            return false;
        }
    }

    /**
     * Returns the first code on the other vehicle's split route that also appears in currentRoute,
     * taken in that vehicle's order. For example, [A,B,C] against [C,B] gives B. It returns null
     * if that vehicle, its task or its route is missing, or if nothing is shared.
     */
    private String preAmrEnterPoint(AbstractAmr amr, List<String> currentRoute) {
        if (amr == null) {
            return null;
        }
        final RunningTask runningTask = amr.getRunningTask();
        if (runningTask == null) {
            return null;
        }
        final List<Vertex> vertexesAfterSplit = runningTask.getAllVertexesAfterSplit();
        if (CollectionUtils.isEmpty(vertexesAfterSplit)) {
            return null;
        }
        final List<String> preAmrRoute = vertexesAfterSplit.stream().map(Vertex::getCreateCode).collect(Collectors.toList());
        final List<String> repeatRoute = new ArrayList<>();
        for (String code : preAmrRoute) {
            for (String c : currentRoute) {
                if (code.equals(c)) {
                    repeatRoute.add(c);
                }
            }
        }
        if (!CollectionUtils.isEmpty(repeatRoute)) {
            return repeatRoute.get(0);
        }
        return null;
    }

    private AbstractAmr findPreAmr(TaskPo preTask) {
        // An amr id of null or 0 means the pre-task has no vehicle assigned.
        if (null == preTask.getAmrId() || preTask.getAmrId().longValue() == 0) {
            return null;
        } else {
            return fleetManager.getAmr(preTask.getAmrId().toString());
        }
    }

}
