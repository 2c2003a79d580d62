/*
 * Builds a snapshot of a live AMR for display: the constructor passes the AbstractAmr to build,
 * which copies identity, map, position, battery, state and load fields, then derives task ids, the
 * route still ahead and an optional display string from the task chain and running task. Most
 * fields have only getters, so build is where they get their values. The whole of build runs in
 * one try block; an exception at any step is logged and leaves every later field at its default,
 * so the caller still gets a partial snapshot instead of an exception.
 */
package com.raltafen.rcs.web.plugin.amr.models.vo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.BusinessAmrException;
import com.raltafen.rcs.core.fleet.ComposeAmrException;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.IAmrException;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.fleet.Velocity;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineAmrVo implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(OnlineAmrVo.class);
    private String id;
    private String name;
    private String ip;
    private Long mapId;
    private String mapName;
    private Long areaId;
    private Coordinate coordinate;
    private double batteryPercentile;
    private Scale scale;
    private IAmrException amrException;
    /**
     * Set to -1 when the AMR has no running task, otherwise the task state the AMR reported.
     */
    private int taskState;
    /**
     * 状态id信息
     */
    private int stateId;
    /**
     *  状态信息
     */
    private String state;
    /**
     * Stays null when there is no running task, the task has no route, or build fails before
     * reaching that step.
     */
    private RouteVo unFinishRoute;
    private HashSet<String> lockedPoint;
    private Velocity velocity;
    /**
     * Both ids stay 0 when there is no task chain; taskId is also 0 when the chain has no next
     * executable task.
     */
    private long taskChainId;
    private long taskId;
    private Integer enbale;
    private LoadStatusEnum loadStatus;
    private BusinessAmrException businessAmrException;
    /**
     * With NON_NULL, Jackson leaves shelfTheta out of the JSON while the AMR is empty, and
     * showInfo out when no display text was found.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long shelfTheta;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String showInfo;

    /**
     * All snapshot work happens in build; the constructor does nothing else.
     */
    public OnlineAmrVo(AbstractAmr amr) {
        build(amr);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public Long getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public Long getAreaId() {
        return areaId;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public double getBatteryPercentile() {
        return batteryPercentile;
    }

    public Scale getScale() {
        return scale;
    }

    public IAmrException getAmrException() {
        return amrException;
    }

    public int getTaskState() {
        return taskState;
    }

    public int getStateId() {
        return stateId;
    }

    public String getState() {
        return state;
    }


    public RouteVo getUnFinishRoute() {
        return unFinishRoute;
    }

    public HashSet<String> getLockedPoint() {
        return lockedPoint;
    }

    public void setLockedPoint(HashSet<String> lockedPoint) {
        this.lockedPoint = lockedPoint;
    }

    public Velocity getVelocity() {
        return velocity;
    }

    public void setVelocity(Velocity velocity) {
        this.velocity = velocity;
    }

    public long getTaskChainId() {
        return taskChainId;
    }

    public void setTaskChainId(long taskChainId) {
        this.taskChainId = taskChainId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public Integer getEnbale() {
        return enbale;
    }

    public void setEnbale(Integer enbale) {
        this.enbale = enbale;
    }

    public LoadStatusEnum getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(LoadStatusEnum loadStatus) {
        this.loadStatus = loadStatus;
    }

    public Long getShelfTheta() {
        return shelfTheta;
    }

    public void setShelfTheta(Long shelfTheta) {
        this.shelfTheta = shelfTheta;
    }

    public BusinessAmrException getBusinessAmrException() {
        return businessAmrException;
    }

    public void setBusinessAmrException(BusinessAmrException businessAmrException) {
        this.businessAmrException = businessAmrException;
    }

    public String getShowInfo() {
        return showInfo;
    }


    /**
     * Order matters: state must be read before stateId, and amrException before
     * businessAmrException, because each later line uses the field set just above it.
     */
    private void build(AbstractAmr abstractAmr) {
        try {
            this.id = abstractAmr.getId();
            this.name = abstractAmr.getName();
            this.ip = abstractAmr.getHostName();
            this.mapId = abstractAmr.getMapId();
            this.mapName = abstractAmr.getMapName();
            this.areaId = abstractAmr.getAreaId();
            this.coordinate = abstractAmr.getCoordinate();
            this.batteryPercentile = abstractAmr.getBatteryPercentile();
            this.scale = abstractAmr.getScale();
            this.amrException = abstractAmr.getAmrException();
            // The task state is read only when a running task exists, so a stale report is not
            // shown for an idle AMR.
            this.taskState = abstractAmr.getRunningTask() == null ? -1 : abstractAmr.getReportedTaskState();
            this.state = abstractAmr.getDisplayedState();
            // The state id is looked up from the displayed state string, so both always describe
            // the same state.
            this.stateId = abstractAmr.getAmrStateId(this.state);
            this.velocity = abstractAmr.getVelocity();
            this.enbale = abstractAmr.getEnbale();

            this.loadStatus = abstractAmr.getLoadStatus();
            // shelf angle is reported in radians and exposed in whole degrees
            this.shelfTheta = this.loadStatus.getStatus() == LoadStatusEnum.EMPTY.getStatus() ? null : Long.valueOf(Math.round(Math.toDegrees(abstractAmr.getShelfTheta())));
            // No exception gives null; otherwise the business part is pulled out of the composite
            // exception.
            this.businessAmrException = amrException == null ? null : ((ComposeAmrException) amrException).checkBusinessAmrException();
            RouteVo routeVo = new RouteVo();
            List<VertexVo> vertexVos = new ArrayList<>();
            TaskChain taskChain = abstractAmr.getTaskChain();
            if (taskChain != null) {
                this.taskChainId = taskChain.getTaskChainPo().getId();
                Optional<Task> op = taskChain.findNextExecutableTask();
                // The next executable task is reported, not necessarily one already running; 0
                // marks that none is left.
                this.taskId = op.isPresent() ? op.get().getTaskPo().getId() : 0;
            }
            RunningTask runningTask = abstractAmr.getRunningTask();
            if (runningTask != null) {
                Route route = runningTask.getRoute();
                if (route != null) {
                    List<Vertex> allRoute = runningTask.getAllVertexesAfterSplit();
                    // The current vertex is taken from the AMR's own route at its current index,
                    // then matched by create code in the running task's split vertex list.
                    Vertex currentVertex = abstractAmr.getRoute().getAllVertexes().get(abstractAmr.getRoute().getIndex());
                    int index = allRoute.stream().map(Vertex::getCreateCode).collect(Collectors.toList()).indexOf(currentVertex.getCreateCode());
                    // Example: split codes A, B, C, D with the current vertex at C gives index 2
                    // and a sub-list of C and D, so the current vertex counts as unfinished.
                    List<Vertex> unFinishRoute = allRoute.subList(index, allRoute.size());
                    // Only id, code and coordinates are copied into each VertexVo, keeping the
                    // snapshot free of live graph objects.
                    for (Vertex vertex : unFinishRoute) {
                        VertexVo vertexVo = new VertexVo();
                        vertexVo.setId(vertex.getVertexPo().getId());
                        vertexVo.setCode(vertex.getVertexPo().getCode());
                        vertexVo.setX(vertex.getVertexPo().getX());
                        vertexVo.setY(vertex.getVertexPo().getY());
                        vertexVos.add(vertexVo);
                    }
                    routeVo.setUnfinishedVertexes(vertexVos);
                    routeVo.setProcessRate(route.getProcessRate());
                    this.unFinishRoute = routeVo;
                }
                String extend = runningTask.getTask().getTaskPo().getExtend();
                // The task's extend text is parsed as JSON; show_info is taken only when the
                // parsed object exists and holds that key, otherwise showInfo stays null.
                JSONObject extendJson = JSON.parseObject(extend);
                  showInfo = extendJson != null && extendJson.containsKey("show_info") ? extendJson.get("show_info").toString() : null;
            }
        } catch (Exception e) {
            // Logs this.id, which is already set if the first getter succeeded, and swallows the
            // exception so construction never fails.
            logger.warn("build online amr [{}] snapshot error", this.id, e);
        }
    }
}
