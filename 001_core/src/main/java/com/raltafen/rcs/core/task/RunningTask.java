/*
 * Tracks one task run by one AMR. The constructor plans a route from the AMR's current coordinate
 * to the task's end point. split() then cuts that route into a queue of SplitTask pieces, stores a
 * final angle for every vertex of each piece, and sets an enter angle on the merged vertex list.
 * After splitting, the head of the queue drives the run: traffic releases vertices to it through
 * appendVertex, fetch hands out its next batch, and confirmed, arrived and finish apply the AMR's
 * reports and pop it once done. When the queue empties, the underlying Task is finished; among the
 * methods that read the queue, only getRoute checks whether split has run.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.define.TaskDefine;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.splitter.TaskSplitter;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.JsonUtils;
import com.raltafen.rcs.core.utils.VertexUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class RunningTask implements Splittable {

    private static final Logger logger = LoggerFactory.getLogger(RunningTask.class);

    protected Task task;
    protected AbstractAmr amr;
    protected RouteCalculator routeCalculator;
    /**
     * 在切割前的路由规划路径。
     */
    protected Route completeRoute;
    /**
     * 经过切割处理后的完整路由规划路径。
     */
    protected Route fullRouteAfterSplit;

    /**
     * Merged vertex list of all pieces in queue order, with a joint vertex shared by two pieces
     * kept once; it is rebuilt from null on each split and seeds the enter angles.
     */
    protected List<Vertex> allVertexesAfterSplit;
    /**
     * 已经通过的距离
     */
    protected double passedLength;
    /**
     * 经过切割后的任务队列
     */
    protected Queue<SplitTask> queue;

    /**
     * 已经完成的切割后的任务队列
     */
    protected Queue<SplitTask> finishedQueue;
    protected String lastTaskId;
    /**
     * Set by fetch: true when the head piece is the only one left and the batch just fetched
     * reaches the end of its route.
     */
    protected boolean needFinish;

    protected RunningTask() {}

    /**
     * Route planning happens here, so a RouteCalculateException from the calculator aborts
     * construction.
     */
    public RunningTask(Task task, AbstractAmr amr, RouteCalculator routeCalculator) throws RouteCalculateException {
        this.task = task;
        this.amr = amr;
        this.routeCalculator = routeCalculator;
        calculateRoute();
    }

    @Override
    public String getId() {
        return String.valueOf(task.getTaskPo().getId());
    }

    @Override
    public Vertex getTarget() {
        return completeRoute.getTarget();
    }

    @Override
    public Route getRoute() {
        // Before split, or once the queue is empty, the unsplit route is returned; otherwise the
        // head piece's route.
        if (null != queue && queue.peek() != null) {
            return queue.peek().getRoute();
        }
        return completeRoute;
    }

    public Route getCompleteRoute() {
        return this.completeRoute;
    }

    @Override
    public int getAction() {
        return task.getTaskPo().getAction();
    }

    /**
     * A null or blank extend becomes an empty JSON object. The task's own docking direction wins,
     * and only when it is null is the target vertex's docking direction used. With neither set,
     * the JSON is returned without a direction field.
     */
    @Override
    public String getActionParam() {
        TaskPo taskPo = task.getTaskPo();
        String extend = taskPo.getExtend();
        if (extend == null || "".equals(extend.trim())) {
            extend = "{}";
        }
        // 先获取任务方向，如果任务方向为空则取停靠点方向
        Integer dockingDirection = taskPo.getDockingDirection();
        if (dockingDirection != null) {
            extend = JsonUtils.addField(extend, "direction", dockingDirection);
        } else {
            dockingDirection = this.getTarget().getVertexPo().getDockingDirection();
            if (dockingDirection != null) {
                extend = JsonUtils.addField(extend, "direction", dockingDirection);
            }
        }
        return extend;
    }

    @Override
    public boolean splittable() {
        return true;
    }

    @Override
    public Route getFullRouteAfterSplit() {
        // Falls back to the unsplit route while no splitter has set a split route.
        return fullRouteAfterSplit == null ? completeRoute : fullRouteAfterSplit;
    }

    @Override
    public void setFullRouteAfterSplit(Route fullRouteAfterSplit) {
        this.fullRouteAfterSplit = fullRouteAfterSplit;
    }

    public List<Vertex> getAllVertexesAfterSplit() {
        // When the field is null this returns a new list that is not stored, so a caller that
        // fills it must store it back, as addVertexes does.
        return allVertexesAfterSplit == null ? new ArrayList<>() : allVertexesAfterSplit;
    }

    public void setAllVertexesAfterSplit(List<Vertex> allVertexesAfterSplit) {
        this.allVertexesAfterSplit = allVertexesAfterSplit;
    }

    /**
     * Appends one piece's vertices to the merged list. The input is copied, so the removals below
     * leave the piece's route untouched. A rotate vertex at the start of the new piece replaces
     * the current tail, and a rotate or switch-map vertex at the tail drops the new piece's first
     * vertex. When tail and new first vertex share an id, the joint is added once: tail A plus [A,
     * B, C] gives ..., A, B, C.
     */
    private void addVertexes(List<Vertex> vertexes) {

        List<Vertex> allVertexesAfterSplit = getAllVertexesAfterSplit();
        Vertex lastVertex = null;
        if (!allVertexesAfterSplit.isEmpty()) {
            lastVertex = allVertexesAfterSplit.get(allVertexesAfterSplit.size() - 1);
        }
        vertexes = new ArrayList<>(vertexes);
        // nextVertex is read before any removal, so the id comparison below uses the piece's
        // original first vertex; an empty piece throws here.
        Vertex nextVertex = vertexes.get(0);
        if (null == lastVertex) {
            allVertexesAfterSplit.addAll(vertexes);
        } else {
            if (VertexUtil.isRotateVertex(nextVertex)) {
                allVertexesAfterSplit.remove(allVertexesAfterSplit.size() - 1);
            }
            if (VertexUtil.isRotateVertex(lastVertex) || VertexUtil.isSwitchMapVertex(lastVertex)) {
                vertexes.remove(0);
            }
            if (lastVertex.getId().equals(nextVertex.getId())) {
                allVertexesAfterSplit.addAll(vertexes.subList(1, vertexes.size()));
            } else {
                allVertexesAfterSplit.addAll(vertexes);
            }
        }
        setAllVertexesAfterSplit(allVertexesAfterSplit);
    }

    @Override
    public TaskDefine getTaskDefine() {
        return SplitUtils.searchTaskDefine(this);
    }

    /**
     * The route runs from the AMR's current coordinate and map to the task's end point code on the
     * task's map; the last flag tells the calculator whether the AMR is unloaded.
     */
    private void calculateRoute() throws RouteCalculateException {
        Coordinate coordinate = amr.getCoordinate();
        TaskPo taskPo = task.getTaskPo();
        String target = taskPo.getEndPointCode();
        completeRoute =
            routeCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), coordinate, taskPo.getMapId(), target,
                amr.getLoadStatus().equals(LoadStatusEnum.EMPTY));
    }

    public AbstractAmr getAmr() {
        return amr;
    }

    /**
     * Replaces both queues, so progress on earlier pieces is dropped. Only SplitTask results are
     * queued; any other Splittable is skipped and uses no id. Ids run 1, 2, 3 in queue order,
     * giving piece ids parentId-1, parentId-2 and so on.
     */
    public void split(TaskSplitter splitter) throws TaskSplitException {
        queue = new ArrayDeque<>();
        finishedQueue = new ArrayDeque<>();

        List<Splittable> split = splitter.split(this);
        // 计算任务切割后最终角度信息之前需要删除原来角度信息，否则计算的角度信息是不对的
        restoreFinalAngleInfo();
        // Clearing the field makes getAllVertexesAfterSplit start a new list for this split.
        allVertexesAfterSplit = null;
        int index = 1;

        for (Splittable splittable : split) {
            if (splittable instanceof SplitTask) {
                SplitTask splitTask = (SplitTask)splittable;
                splitTask.setId(index++);
                // 标记最后一个切分任务
                if (split.indexOf(splittable) == split.size() - 1) {
                    splitTask.setTail(true);
                }
                // Angles are computed piece by piece in queue order. A piece's first vertex can
                // therefore read a final angle already stored on that vertex, such as one set by
                // the previous piece.
                calculateAngle(splitTask);
                addVertexes(splitTask.getRoute().getAllVertexes());
                queue.add(splitTask);
            }
        }
        // 计算任务切割后各个点的进入角度，需在最终角度计算完成之后调用
        calculateEnterAngle(getAllVertexesAfterSplit());
        logger.info("amr[" + amr.getId() + "] : allVertexesAfterSplit = " + getAllVertexesAfterSplit().stream()
            .map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
    }

    /**
     * 计算进入角度
     */
    private void calculateEnterAngle(List<Vertex> allVertexesAfterSplit) {
        // The first vertex is entered at the AMR's current heading, and each later vertex at the
        // final angle of the vertex before it. For example, heading 45 with final angles [90, 180,
        // 0] gives enter angles [45, 90, 180].
        double theta = amr.getCoordinate().getTheta();
        String amrId = amr.getId();
        allVertexesAfterSplit.get(0).getAmrVertexInfo(amrId).setEnterAngle(theta);
        for (int i = 1; i < allVertexesAfterSplit.size(); i++) {
            double enterTheta = allVertexesAfterSplit.get(i - 1).getAmrVertexInfo(amrId).getFinalAngle();
            allVertexesAfterSplit.get(i).getAmrVertexInfo(amrId).setEnterAngle(enterTheta);
        }
    }

    public SplitTask getSplitTask() {
        return queue.peek();
    }

    /**
     * Stores, for this AMR, the angle at which each vertex of the piece should be reached. A
     * vertex with an outgoing edge defaults to the heading of the edge before it, or for the first
     * vertex the edge after it. Arc start or end angles replace that default when the adjacent
     * edge is an arc this AMR can drive and the angle is set. The last vertex takes the incoming
     * edge's forced theta, else the vertex theta when the edge's point mode is 0, else the edge's
     * navigation angle.
     */
    private void calculateAngle(SplitTask splitTask) {

        List<Vertex> allVertexes = splitTask.getRoute().getAllVertexes();
        List<Edge> edges = splitTask.getRoute().getAllEdges();
        Integer circularMode = EdgeTurnModeEnum.ARC.getStatus();

        for (int i = 0; i < allVertexes.size(); i++) {
            Vertex vertex = allVertexes.get(i);
            Double arriveAngle;

            if (i < edges.size()) {
                Edge nextEdge = edges.get(i);
                if (i > 0) {
                    // 当点的前一条边为圆弧边，使用前一条边的结束角度作为停靠角度
                    Edge preEdge = edges.get(i - 1);
                    arriveAngle = preEdge.getAngle();

                    Integer preTurningMode = preEdge.getEdgePo().getTurningMode();
                    Integer nextTurningMode = nextEdge.getEdgePo().getTurningMode();

                    // 判断前边是否为圆弧并且边对当前AMR可达，以及判断前边是否控制了终点角度
                    if (circularMode.equals(preTurningMode)
                        && preEdge.getAmrEdgeInfo(amr.getId()).isArcAccessible()
                        && preEdge.getAmrEdgeInfo(amr.getId()).getArcEndAngle() != null) {
                        arriveAngle = preEdge.getAmrEdgeInfo(amr.getId()).getArcEndAngle();
                    } else if (circularMode.equals(nextTurningMode)
                        && nextEdge.getAmrEdgeInfo(amr.getId()).isArcAccessible()
                        && nextEdge.getAmrEdgeInfo(amr.getId()).getArcStartAngle() != null) {
                        // 当点的后一条边为圆弧边,使用后一条边的开始角度作为停靠角度。
                        arriveAngle = nextEdge.getAmrEdgeInfo(amr.getId()).getArcStartAngle();
                    }
                } else {
                    // For the first vertex, a final angle already stored on it beats the outgoing
                    // edge's heading. An arc start angle on that edge still overrides both.
                    Integer turningMode = nextEdge.getEdgePo().getTurningMode();
                    arriveAngle = nextEdge.getAngle();
                    if (!Objects.isNull(vertex.getAmrVertexInfo(amr.getId()).getFinalAngle())) {
                        arriveAngle = vertex.getAmrVertexInfo(amr.getId()).getFinalAngle();
                    }
                    if (circularMode.equals(turningMode)
                        && nextEdge.getAmrEdgeInfo(amr.getId()).isArcAccessible()
                        && nextEdge.getAmrEdgeInfo(amr.getId()).getArcStartAngle() != null) {
                        // 当点的后一条边为圆弧边,使用后一条边的开始角度作为停靠角度。
                        arriveAngle = nextEdge.getAmrEdgeInfo(amr.getId()).getArcStartAngle();
                    }
                }
            } else if (i == edges.size()) {
                if (i > 0) {
                    Edge edge = edges.get(i - 1);
                    if (edge.getForceTheta() != null) {
                        arriveAngle = edge.getForceTheta();
                    } else if (edge.getEdgePo().getPointMode().intValue() == 0) {
                        arriveAngle = allVertexes.get(i).getVertexPo().getTheta();
                    } else {
                        arriveAngle = edge.getNavigationAngle(amr.getId());
                    }
                } else {
                    // A single-vertex piece has no incoming edge, so the vertex's own theta is
                    // used.
                    arriveAngle = allVertexes.get(i).getVertexPo().getTheta();
                }
            } else {
                // Vertices past index edges.size() have no edge to take an angle from.
                arriveAngle = allVertexes.get(i).getVertexPo().getTheta();
            }

            // Fake vertices take their own theta. For DOCK_FAKE this applies only while no final
            // angle is stored for it yet; ROTATE_FAKE and SWITCH_FAKE take it regardless.
            if (vertex.isFake()) {
                if (vertex.getVertexPo().getCode().startsWith("DOCK_FAKE")
                    && vertex.getAmrVertexInfo(amr.getId()).getFinalAngle() == null) {
                    arriveAngle = vertex.getVertexPo().getTheta();
                }
                if (vertex.getVertexPo().getCode().startsWith("ROTATE_FAKE")) {
                    arriveAngle = vertex.getVertexPo().getTheta();
                }
                if (vertex.getVertexPo().getCode().startsWith("SWITCH_FAKE")) {
                    arriveAngle = vertex.getVertexPo().getTheta();
                }
            }

            // 判断最后一条边是否为圆弧并且边对当前AMR可达
            if (i == edges.size() && edges.size() != 0) {
                // This runs after the fake-vertex overrides, so an arc end angle on the last edge
                // wins even on a fake end vertex.
                Edge edge = edges.get(i - 1);
                Integer turningMode = edge.getEdgePo().getTurningMode();
                if (circularMode.equals(turningMode) && edge.getAmrEdgeInfo(amr.getId()).isArcAccessible()
                    && edge.getAmrEdgeInfo(amr.getId()).getArcEndAngle() != null) {
                    arriveAngle = edge.getAmrEdgeInfo(amr.getId()).getArcEndAngle();
                }
            }
            vertex.getAmrVertexInfo(amr.getId()).setFinalAngle(arriveAngle);
        }
    }

    /**
     * Clears this AMR's final angle on every vertex of the split route, or of the unsplit route
     * when none is set.
     */
    public void restoreFinalAngleInfo() {
        List<Vertex> allVertexes = getFullRouteAfterSplit().getAllVertexes();
        for (Vertex vertex : allVertexes) {
            vertex.getAmrVertexInfo(amr.getId()).setFinalAngle(null);
        }
    }

    /**
     * Released vertices go to the head piece only; with an empty queue they are dropped.
     */
    public void appendVertex(List<Vertex> availableVertexes) {
        SplitTask splitTask = queue.peek();
        if (splitTask != null) {
            splitTask.generateNewSubTaskOrAppend(availableVertexes);
        }
    }

    /**
     * needFinish is recomputed on every call that finds a head piece, and can go back to false.
     */
    public SplitTask.AvailVertexesList fetch() {
        SplitTask.AvailVertexesList ret = null;
        SplitTask splitTask = queue.peek();
        if (splitTask != null) {
            ret = splitTask.fetch();
            needFinish = queue.size() == 1 && (ret != null && ret.isLastSeg());
        }
        return ret;
    }

    /**
     * Relies on fetch, which can advance the head piece's sent pointer and record its last
     * sequence, so calling this has the same effect as a fetch.
     */
    public boolean isTaskSendable() {
        SplitTask splitTask = queue.peek();
        return splitTask != null && splitTask.fetch() != null;
    }

    public Task getTask() {
        return task;
    }

    public boolean isFinished() {
        return queue.isEmpty();
    }

    /**
     * True when the head piece has no vertices released yet, or its route has reached the last
     * released one.
     */
    public boolean isWaitingTraffic() {
        SplitTask splitTask = queue.peek();
        return splitTask != null && splitTask.allAvailVertexesPassed();
    }

    /**
     * Only a report for the head piece counts, and that piece is finished only when subTaskId
     * matches the sequence of its end batch. A finished piece is popped while others remain. The
     * last one is popped only when task.beforeOver(amr) returns false; otherwise it stays queued.
     * Once the queue is empty, the Task is finished and true returned, which also happens for a
     * report arriving after the queue has already emptied.
     */
    public boolean finish(String taskId, String subTaskId) {
        boolean result = false;

        SplitTask splitTask = queue.peek();
        if (splitTask != null) {
            if (splitTask.getId().equals(taskId)) {
                splitTask.finish(subTaskId);
                if (splitTask.isFinished()) {
                    if (queue.size() > 1) {
                        queue.poll();
                    } else {
                        // 判断是完成逻辑还是预完成逻辑
                        if (!task.beforeOver(amr)) {
                            queue.poll();
                        }
                    }
                }
            }
        }
        // 如果全部完成，那么就结束任务
        if (isFinished()) {
            result = true;
            task.finish();
        }
        return result;
    }

    /**
     * True only when taskId names the head piece; nothing is changed.
     */
    public boolean error(String taskId) {
        boolean result = false;
        SplitTask splitTask = queue.peek();
        if (splitTask != null) {
            if (splitTask.getId().equals(taskId)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Cancels the whole task, without notifying the AMR, when taskId names the head piece.
     */
    public boolean cancel(String taskId, boolean cancelFollow) {
        SplitTask splitTask = queue.peek();
        if (splitTask != null) {
            if (splitTask.getId().equals(taskId)) {
                cancel(cancelFollow, false, false);
                return true;
            }
        }
        return false;
    }

    /**
     * cancelFollow also cancels the AMR's task chain. noticeAmr tells the AMR to stop, passing
     * stopInPoint, detaches the chain and clears its exception.
     */
    public void cancel(boolean cancelFollow, boolean noticeAmr, boolean stopInPoint) {
        task.cancel();
        if (cancelFollow) {
            amr.getTaskChain().cancel(false);
        }
        if (noticeAmr) {
            noticeAmr(stopInPoint);
            amr.clearException();
        }
    }

    private void noticeAmr(boolean innerCancel) {
        amr.cancelOn(innerCancel);
        amr.setTaskChain(null);
    }

    /**
     * A report whose sign differs from the current head's is ignored, so a report from a popped
     * piece adds no distance. Otherwise the distance the piece's route reports is added to
     * passedLength.
     */
    public void arrived(String reportedVertex, String taskSign, int index) {
        SplitTask splitTask = queue.peek();
        if (splitTask != null) {
            // 验证签名上报
            if (!verify(taskSign)) {
                return;
            }
            passedLength += splitTask.arrived(reportedVertex, index);
        }
    }

    /**
     * subTaskId must be numeric, since Integer.parseInt throws otherwise.
     */
    public void confirmed(String taskId, String subTaskId) {
        SplitTask peek = queue.peek();
        if (peek != null && peek.getId().equals(taskId)) {
            peek.confirmed(Integer.parseInt(subTaskId));
        } else {
            logger.warn("amr [" + amr.getId() + "] report taskId = " + taskId + ", subTaskId =" + subTaskId
                + " illegal!");
        }
    }

    public boolean verify(String taskSign) {
        logger.info("get sign:{} and check task sign:{}", getTaskSign(), taskSign);
        return getTaskSign().equals(taskSign);
    }

    public void skipTask() {
        task.error();
    }

    public void finishTask() {
        task.finish();
    }

    public void skipTaskChain() {
        amr.getTaskChain().error();
        amr.setTaskChain(null);
    }

    /**
     * SplitTask.hashCode leaves out the send and confirm counters, so the sign stays the same
     * while one piece is sent and confirmed, and changes when the head changes. With an empty
     * queue, this object's own hash is used.
     */
    public String getTaskSign() {
        SplitTask peek = queue.peek();
        if (peek != null) {
            return String.valueOf(peek.hashCode());
        }
        return String.valueOf(hashCode());
    }

    public void setLastTaskId(String lastTaskId) {
        this.lastTaskId = lastTaskId;
    }

    /**
     * In this class, early finish is never requested, discard is never allowed and resource
     * requests are always allowed.
     */
    public boolean needAdvanceFinish(String lastTaskId, int taskState) {
        return false;
    }

    public boolean isDiscardable() {
        return false;
    }

    public boolean allowedToApplyResources(String lastTaskId, int state) {
        return true;
    }

    public boolean needFinish() {
        return needFinish;
    }

    public Queue<SplitTask> getQueue() {
        return queue;
    }

    /**
     * Fraction of the unsplit route's total length covered so far; a total length of zero gives
     * NaN or Infinity by double division.
     */
    public double getProcessRate() {
        return passedLength / completeRoute.getTotalLength();
    }

    /**
     * Equals total minus passed: total 20 and passed 5 give rate 0.25 and 15 left.
     */
    public double getUnPassedLength() {
        return completeRoute.getTotalLength() * (1 - getProcessRate());
    }

    /**
     * 获取已走距离
     */
    public double getPassedLength() {
        return passedLength;
    }

    /**
     * 对接检查
     */
    public void dockingCheck() {
        // 是否为对接任务
        SplitTask splitTask = queue.peek();
        // The extension runs only when the head piece is a docking task and the AMR's reported
        // location begins with DOCK_FAKE; it runs again on each call while both hold.
        if (splitTask != null && splitTask.getTaskDefine().isDockingTask()) {
            // 有坐标并且坐标为对接虚拟点
            if (StringUtils.hasText(amr.getCoordinate().getLocation())
                && amr.getCoordinate().getLocation().startsWith("DOCK_FAKE")) {
                logger.info("amr [" + amr.getId() + "] try execute extend task when docking.");
                // 对接时执行扩展任务
                task.dockExpand(amr);
            }
        }
    }

}
