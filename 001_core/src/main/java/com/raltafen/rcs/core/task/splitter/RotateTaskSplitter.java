/*
 * Splits one task route into move and in-place rotate sub-tasks for a single AMR, inserting a
 * rotate task wherever the heading or a carried shelf must turn before driving on. doSplit runs
 * marking passes in a fixed order: no-direction navigation choice, arc tangent angles, arc
 * validation, the no-direction edge after an arc, then the start-heading check, rotations between
 * edges, and shelf adjustments. These passes write per-AMR vertex info (rotateAngle,
 * shelfAdjustable, shelfAngle, finalAngle) and per-AMR edge info (arc angles, actual navigation
 * mode, arc coordinates). The final loop reads those marks to cut the route, and the restore
 * methods clear rotate and shelf marks before returning.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.OrdinaryConstant;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.enums.ShelfPostureEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.Materials;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.ArcUtil;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;
import com.raltafen.rcs.core.utils.JsonUtils;
import com.raltafen.rcs.core.utils.VertexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Receives another NestedTaskSplitter, which is handed to the superclass; all splitting logic is
 * in doSplit and the private helpers below.
 */
public class RotateTaskSplitter extends NestedTaskSplitter {

    /**
     * Default turning mode used by amrCoordinateSplit when the first edge has no turning mode.
     */
    private static final EdgeTurnModeEnum STRAIGHT_MODE = EdgeTurnModeEnum.STRAIGHT;
    private static final Logger logger = LoggerFactory.getLogger(RotateTaskSplitter.class);
    /**
     * When an arc yields more than this many sampled coordinates, filterCoordinates thins the list
     * to every tenth position.
     */
    private static final int ARC_MAX_SIZE = 20;

    public RotateTaskSplitter(NestedTaskSplitter nestedTaskSplitter) {
        super(nestedTaskSplitter);
    }

    @Override
    protected List<Splittable> doSplit(Splittable splittable) throws TaskSplitException {
        List<Splittable> ret = new ArrayList<>();
        Route route = splittable.getRoute();
        Splittable ancestor = getAncestor(splittable);
        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();
        List<Vertex> allVertexes = route.getAllVertexes();
        AbstractAmr amr = getAmr(splittable);
        /*判断调整货架角度任务是否有必要进行拆分，不需要则直接返回原任务*/
        if (splittable.getAction() == TaskTypeEnum.ADJUST.getStatus()) {
            // An ADJUST task with no edges, or one edge no longer than
            // ADJUST_IGNORE_ROTATE_DISTANCE, is returned unchanged and none of the marking passes
            // run.
            final boolean adjustTaskNeedSplit = isAdjustTaskNeedSplit(splittable);
            if (!adjustTaskNeedSplit) {
                ret.add(splittable);
                return ret;
            }
        }
        // First choice of forward or backward for no-direction edges, made before arc angles are
        // derived from edge navigation angles.
        calculateNoDirNav(ancestor, amr);
        if (sameSourceWithAncestor(route, ancestor)) {
            // Arc angles are only precomputed when this task starts where the ancestor starts;
            // validateArcCurvature fills in only angles that are still null, so values set here
            // take precedence.
            calculateArcEdgeAngle(ancestor, amr);
        }
        // Works on this splittable's own route; it may set rotation marks at arc ends and decides
        // whether each arc is accessible.
        validateArcCurvature(splittable, ancestor, amr);
        // Runs after arc validation because it reads the arc end angle and actual navigation mode
        // that validation stores on each effective arc.
        checkNoDirAfterArc(ancestor, amr.getId());
        // Second pass so that no-direction edges are chosen again after the arc passes may have
        // changed actual navigation modes.
        calculateNoDirNav(ancestor, amr);
        int startIndex = 0;
        // 拆分后的任务重规划不用进行起始点坐标拆分，其source的createCode均不一样
        if (sameSourceWithAncestor(route, ancestor)) {
            // Number of leading oblique edges already covered by the start-heading check, so
            // rotateVertexMark starts after them.
            startIndex = amrCoordinateSplit(ancestor, amr);
        }
        // Must run before adjustTaskSplitMark, which reads rotateAngle both to track the AMR
        // heading and to avoid overwriting an existing rotation.
        rotateVertexMark(ancestor, startIndex);
        adjustTaskSplitMark(ancestor);
        int index = 0;// 拆分索引
        // Example with vertices A B C D and only C marked (i = 2): subRoute(0, 3) becomes a move,
        // index becomes 2, a rotate task for C follows, and after the loop subRoute(2) covering C
        // D is added with the original action. If D (the last vertex) were marked, index would end
        // at 3 and no tail is added.
        for (int i = 0; i < allVertexes.size(); i++) {
            Vertex vertex = allVertexes.get(i);
            // A vertex marked only as shelfAdjustable still enters here; doRotateSplit relies on
            // adjustTaskSplitMark and adjustTaskFromClient setting rotateAngle whenever they set
            // shelfAdjustable.
            if(vertex.getAmrVertexInfo(amr.getId()).getRotateAngle() != null||vertex.getAmrVertexInfo(amr.getId()).isShelfAdjustable() ) {
                // A mark on the first vertex produces only a rotate task, with no move segment
                // before it.
                if (i != 0) {
                    Route subRoute1 = route.subRoute(index, i + 1);
                    subRoute1.setActualStart(actualStart);
                    subRoute1.setActualTarget(actualTarget);
                    int action = TaskTypeEnum.MOVE.getStatus();
                    // 出库任务
                    if (index == 0 && splittable.getAction() == TaskTypeEnum.OUTBOUND.getStatus()) {
                        action = splittable.getAction();
                    }
                    SplitTask splitTask = new SplitTask(ancestor, subRoute1, action, splittable.getActionParam());
                    ret.add(splitTask);
                    logPrint(splittable, subRoute1);
                    index = i;
                }
                doRotateSplit(splittable, ancestor, vertex, ret, amr.getId());
            }
        }
        // Clears the rotation marks left on the ancestor route so they are not read again on a
        // later split of the same vertices.
        restoreRotateInfo(ancestor.getRoute().getAllVertexes(), amr.getId());
        restoreAdjustTaskInfo(ancestor, amr.getId());
        // 拆分成一段move任务，直接返回
        if (ret.size() == 0 || index != route.size() - 1) {
            Route subRoute2 = route.subRoute(index);
            subRoute2.setActualStart(actualStart);
            subRoute2.setActualTarget(actualTarget);
            ret.add(
                    new SplitTask(
                            ancestor, subRoute2, splittable.getAction(), splittable.getActionParam()
                    )
            );
            logPrint(splittable, subRoute2);
        }
        return ret;
    }

    /**
     * Turns one marked vertex into a single-vertex rotate task and consumes its marks. The fake
     * vertex copies the real vertex's position and takes the rotation angle as its heading, so
     * getRotateAngle must be non-null here or the unboxing fails.
     */
    private void doRotateSplit(Splittable splittable, Splittable ancestor, Vertex vertex, List<Splittable> ret, String amrId) {
        Vertex actualStart1 = splittable.getRoute().getActualStart();
        Vertex actualTarget1 = splittable.getRoute().getActualTarget();
        double turnAngle = vertex.getAmrVertexInfo(amrId).getRotateAngle();
        // 创建假顶点
        Vertex fakeRotateVertex = FakeUtils.createFakeVertex(
                "ROTATE_FAKE" + UUID.randomUUID(),
                vertex.getVertexPo().getX().doubleValue(),
                vertex.getVertexPo().getY().doubleValue(),
                turnAngle,
                vertex.getVertexPo());
        // The create code is copied so code comparing create codes still matches the fake vertex
        // to the real one.
        fakeRotateVertex.setCreateCode(vertex.getCreateCode());
        // 判断是否同时存在调整货架角度任务
        if(vertex.getAmrVertexInfo(amrId).isShelfAdjustable()){
            // Carries the per-vertex shelf angle in the fake vertex's extend JSON under
            // shelf_target, so a single rotate task turns both the AMR and the shelf.
            String shelfAdjustJson = JsonUtils.addField("{}","shelf_target",vertex.getAmrVertexInfo(amrId).getShelfAngle());
            fakeRotateVertex.getVertexPo().setExtend(shelfAdjustJson);
        }
        // Marks are cleared on the real vertex once they have been turned into this rotate task.
        vertex.getAmrVertexInfo(amrId).setShelfAdjustable(false);
        vertex.getAmrVertexInfo(amrId).setRotateAngle(null);
        Route rotateRoute = Route.build(fakeRotateVertex);
        rotateRoute.setActualStart(actualStart1);
        rotateRoute.setActualTarget(actualTarget1);
        // When the rotation happens at the ancestor's target, the ancestor's actual target becomes
        // the fake vertex, so its heading reflects the final rotation.
        if (vertex.getVertexPo().getId().equals(ancestor.getTarget().getVertexPo().getId())) {
            ancestor.getRoute().setActualTarget(fakeRotateVertex);
        }
        SplitTask rotateSplitTask = new SplitTask(ancestor, rotateRoute, TaskTypeEnum.ROTATE.getStatus(), "{}");
        // Marked non-splittable and given an empty "{}" action parameter; the shelf data travels
        // on the vertex instead.
        rotateSplitTask.setSplittable(false);
        ret.add(rotateSplitTask);
        logPrint(rotateSplitTask, rotateRoute);
    }

    /**
     * 判断起点vertex是否一致
     */
    private boolean sameSourceWithAncestor(Route route, Splittable ancestor) {
        // Relies on Vertex.equals; a replanned sub-task has a different source, so start-only
        // steps such as amrCoordinateSplit are skipped for it.
        return route.getSource().equals(ancestor.getRoute().getSource());
    }

    private void logPrint(Splittable splittable, Route route) {
        logger.info("amr[" + getAmr(splittable).getId() + "] : [rotate splitter] task split route = "
                + route.getAllVertexes().stream()
                .map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
    }

    /**
     * Decides whether the AMR must turn in place at the route source before its first move,
     * comparing the AMR's current heading with the heading needed to drive from its real
     * coordinate to the second vertex. Returns how many leading oblique edges were consumed. The
     * route must have at least two vertices and one edge, because get(0) and get(1) run before any
     * check.
     */
    private int amrCoordinateSplit(Splittable splittable, AbstractAmr amr) {
        double threshold = Math.toRadians(ProgramConstant.ORIGIN_ROTATE_ANGLE_THRESHOLD); // 角度拆分阈值
        Route route = splittable.getFullRouteAfterSplit();
        Vertex actualStart = route.getActualStart();
        List<Edge> allEdges = route.getAllEdges();
        Edge firstEdge = allEdges.get(0);
        Vertex secondVertex = route.getAllVertexes().get(1);
        Coordinate amrCoordinate = amr.getCoordinate();
        Vertex source = route.getSource();
        int index = 0;
        // A null first edge or a map-switch first edge means no start rotation, and 0 is returned.
        if (firstEdge == null) {
            return index;
        }
        if (firstEdge.isSwitchMapEdge()) {
            return index;
        }
        // 创建假顶点
        Vertex fakeVertexAmr = SplitUtils.generateFakeVertexByAmrCoordinate(amrCoordinate, actualStart);
        int navigationMode = firstEdge.getAmrEdgeInfo(amr.getId()).getActualNavigationMode();
        Integer turningMode = firstEdge.getEdgePo().getTurningMode() == null ? STRAIGHT_MODE.getStatus() : firstEdge.getEdgePo().getTurningMode();
        // 拆分货架角度"中心点-规划路径第二个点"，只有目标角度和当前角度超过阀值才添加拆分
        Edge fakeEdge = FakeUtils.createFakeEdge(
                fakeVertexAmr, secondVertex, amr.getMapId(), PointModeEnum.EXACT.getStatus(), navigationMode);
        double euclideanDistance = FlatUtils.getEuclideanDistance(fakeVertexAmr, secondVertex);
        // 校验小车坐标和规划第二个点的距离，如果小于规定值，不进行拆分
        if (euclideanDistance < 0.1 && SplitUtils.isSingleEdgeTask(splittable) && !VertexUtil.isDockingVertex(secondVertex)) {
            logger.info("amr[{}] : [rotate splitter] the length of amrCoordinate to secondVertex: {} , skip rotate split.", amr.getId(), euclideanDistance);
            return index;
        }
        // Default: compare the AMR heading with the fake edge's navigation angle.
        double alpha = fakeEdge.getNavigationAngle(amr.getId()) - amrCoordinate.getTheta();
        double turnAngle = fakeEdge.getNavigationAngle(amr.getId());
        //  校验调整后的角度, 换向点的弧线模式，需要校验amr和换向点对应角度值是否满足
        if (turningMode.equals(EdgeTurnModeEnum.OBLIQUE.getStatus())) {
            for (int i = 0; i < allEdges.size(); i++) {
                if(!turningMode.equals(allEdges.get(i).getEdgePo().getTurningMode())){
                    alpha = allEdges.get(i).getNavigationAngle(amr.getId()) - amrCoordinate.getTheta();
                    turnAngle = allEdges.get(i).getNavigationAngle(amr.getId());
                    break;
                }
                index = i + 1;
                // 目标点也为转向点
                if(i== allEdges.size()-1){
                    alpha = route.getTarget().getVertexPo().getTheta() - amrCoordinate.getTheta();
                    turnAngle = route.getTarget().getVertexPo().getTheta();
                    break;
                }
            }
        }
        // 目标点为点位点,规划的第二个点为货架点，满足此条件点为对接任务
        if (euclideanDistance < 0.1 && SplitUtils.isDockingVertex(secondVertex)) {
            turnAngle = secondVertex.getVertexPo().getTheta();
            alpha = secondVertex.getVertexPo().getTheta() - amr.getCoordinate().getTheta();
            threshold = Math.toRadians(OrdinaryConstant.CLOSER_DOCKING_ROTATE_THRESHOLD);
        }
        double angleDiff = FlatUtils.positiveAngleNormalize(alpha);// 调整后的角度
        // A BLIND turning mode never triggers a start rotation, whatever the angle difference.
        boolean isNeedRotate = angleDiff > threshold && !turningMode.equals(EdgeTurnModeEnum.BLIND.getStatus());
        //有效弧线任务不能拆分旋转
        if (SplitUtils.isEffectiveArc(firstEdge, amr.getId())) {
            isNeedRotate = false;
        }
        if (isNeedRotate) {
            //如果正向导航和起始角度反向并且距离短，需将规划的终点角度和边导航返回改为和幅角反向
            if(SplitUtils.isSingleEdgeMoveTask(splittable) && angleDiff > 1.7453292519943295 && euclideanDistance < ProgramConstant.MATCH_VERTEX_THRESHOLD){
                turnAngle = FlatUtils.angleNormalize(turnAngle+Math.PI);
                allEdges.get(0).getEdgePo().setNavigationMode(SplitUtils.getReversedNavigationMode(navigationMode));
            }
            // The mark goes on the route source, and the split loop in doSplit turns it into the
            // first rotate task.
            source.getAmrVertexInfo(amr.getId()).setRotateAngle(turnAngle);
            logger.info("amr[" + amr.getId() + "] : [rotate splitter] amrCoordinate -> " + amrCoordinate + ", fakeEdge NavigationAngle -> " + fakeEdge.getNavigationAngle(amr.getId()) + ", turnAngle -> " + turnAngle);
        }
        return index;
    }

    /**
     * Marks each interior vertex where the navigation angle of the edge after it differs from the
     * edge before it by more than the threshold, starting at edge index. The loop stops at size −
     * 2, so with 5 vertices and 4 edges it checks vertices 1 to 3; the target is only marked by
     * the forced-theta step at the end.
     */
    public void rotateVertexMark(Splittable ancestor, int index) {
        Route route = ancestor.getFullRouteAfterSplit();
        AbstractAmr amr = getAmr(ancestor);
        List<Vertex> allVertexes = route.getAllVertexes();
        List<Edge> allEdges = route.getAllEdges();
        // 调整货架角度完成时拆分噶不处理
        if(ancestor.getAction() == TaskTypeEnum.ADJUST.getStatus()){
            return;
        }
        // 相邻边的导航角度差超过阈值时标记旋转点
        for (int i = index; i < allVertexes.size() - 2; i++) {
            // Reset on every iteration because the docking branch loosens it for that iteration
            // only.
            double threshold = Math.toRadians(ProgramConstant.ROTATE_ANGLE_THRESHOLD); // 角度拆分阈值
            Edge currentEdge = allEdges.get(i); // 当前边
            Edge nextEdge = allEdges.get(i + 1); // 下条边
            //切换地图边的导航是强制指定的，边的角度也是取相邻边的角度，避免拆分
            if(currentEdge.isSwitchMapEdge()||nextEdge.isSwitchMapEdge()){
                continue;
            }
            // 计算当前边的turningMode
            Integer modeOfCurrent = currentEdge.getEdgePo().getTurningMode();
            // 获取下条边的转向模式
            Integer modeOfNext = nextEdge.getEdgePo().getTurningMode();
            // Edges inside an oblique run keep one heading; the run is handled while the edge
            // before it is processed, through the look-ahead below.
            if (modeOfCurrent != null && EdgeTurnModeEnum.OBLIQUE.getStatus() == modeOfCurrent) {
                continue;
            }
            double alpha = nextEdge.getNavigationAngle(amr.getId()) - currentEdge.getNavigationAngle(amr.getId());
            double turnAngle = nextEdge.getNavigationAngle(amr.getId());
            // 下条边不存在距离时，取对接点或下条边终点的角度
            if (SplitUtils.nonExistDistance(nextEdge)) {
                Vertex nextEdgeSource = allVertexes.get(i + 1);
                Vertex nextEdgeTarget = allVertexes.get(i + 2);
                if (VertexUtil.isDockingVertex(nextEdgeSource)) {
                    // 对接点不存在弧线换向，nextEdge就是对接操作边
                    alpha = nextEdgeSource.getVertexPo().getTheta() - currentEdge.getNavigationAngle(amr.getId());
                    turnAngle = nextEdgeSource.getVertexPo().getTheta();
                    threshold = Math.toRadians(OrdinaryConstant.CLOSER_DOCKING_ROTATE_THRESHOLD);
                } else {
                    alpha = nextEdgeTarget.getVertexPo().getTheta() - currentEdge.getNavigationAngle(amr.getId());
                    turnAngle = nextEdgeTarget.getVertexPo().getTheta();
                }
            }
            // Looks ahead past the oblique run to the first edge with another turning mode. If the
            // oblique edge is the last one, the target theta is used. If the run continues to the
            // end without being the last edge, the angle already chosen above is kept.
            if (Objects.equals(modeOfNext, EdgeTurnModeEnum.OBLIQUE.getStatus())) {
                // 这里需要往后追溯,七向模式都采用一个角度 - nextEdge必须要在后面
                // 当换向点换向在最后一条边的时候，防止数据异常，取终点的角度作为当前边角度
                if (i + 1 == allEdges.size() - 1) {
                    turnAngle = route.getTarget().getVertexPo().getTheta();
                    alpha = route.getTarget().getVertexPo().getTheta() - currentEdge.getNavigationAngle(amr.getId());
                }
                for (int j = i + 1; j < allEdges.size(); j++) {
                    Edge edge = allEdges.get(j);
                    if (!modeOfNext.equals(edge.getEdgePo().getTurningMode())) {
                        alpha = edge.getNavigationAngle(amr.getId()) - currentEdge.getNavigationAngle(amr.getId());
                        turnAngle = edge.getNavigationAngle(amr.getId());
                        // nextEdge is reassigned so the arc check below looks at the edge after
                        // the oblique run.
                        nextEdge = edge;
                        break;
                    }
                }
            }
            double angleDiff = FlatUtils.positiveAngleNormalize(alpha);
            boolean isNeedRotate = angleDiff > threshold && !Objects.equals(modeOfNext, EdgeTurnModeEnum.BLIND.getStatus());
            // An effective arc between the two edges turns the AMR while driving, so no in-place
            // rotation is marked.
            boolean existedEffectiveArc = SplitUtils.existedEffectiveArc(currentEdge, nextEdge, amr.getId());
            // 有效的弧线路径拆分角度均为null
            if (existedEffectiveArc) {
                isNeedRotate = false;
            }
            Vertex rotateVertex = allVertexes.get(i + 1);
            if (isNeedRotate) {
                rotateVertex.getAmrVertexInfo(amr.getId()).setRotateAngle(turnAngle);
                logger.info("amr[" + amr.getId() + "] : [rotate splitter] currentEdge -> " + currentEdge.getEdgePo().toString() +
                        ", nextEdge -> " + nextEdge.getEdgePo().toString() + ", turnAngle : " + turnAngle);
            }
        }

        // A client rotate task with a forced theta sets the last vertex's rotation to that theta,
        // even when the loop did not mark it.
        if (SplitUtils.isRotateTask(ancestor)) {
            Vertex vertex = allVertexes.get(allVertexes.size() - 1);
            Double forceTheta = SplitUtils.getForceTheta(ancestor);
            if (null!= forceTheta) {
                vertex.getAmrVertexInfo(amr.getId()).setRotateAngle(forceTheta);
                logger.info("amr[" + amr.getId() + "] : [rotate splitter]  client rotate task, turnAngel: {}", forceTheta);
            }
        }
    }

    /**
     * 对于只有起终点和弧形转向模式中间点的路径计算相邻边的切向量角度
     *
     * @param ancestor 拆分任务
     */
    private void calculateArcEdgeAngle(Splittable ancestor, AbstractAmr amr) {
        // 判断弧线路径
        String amrId = amr.getId();
        // Fills the arc start and end tangent angles for every ARC edge on the ancestor's full
        // route, plus finalAngle at both ends as the AMR heading there. validateArcCurvature reads
        // finalAngle and then clears it.
        Route route = ancestor.getFullRouteAfterSplit();
        List<Vertex> ancestorAllVertexes = route.getAllVertexes();
        List<Edge> ancestorAllEdges = route.getAllEdges();
        // 边小于1条不处理
        if (ancestorAllEdges.size() < 1) {
            return;
        }
        for (int i = 0; i < ancestorAllEdges.size(); i++) {
            Vertex vertex = ancestorAllVertexes.get(i);
            Edge edge = ancestorAllEdges.get(i);
            Integer turningMode = edge.getEdgePo().getTurningMode();
            if (turningMode != null && turningMode.equals(EdgeTurnModeEnum.ARC.getStatus())) {
                // The first edge starts from the AMR's current heading, converted through the
                // edge's navigation mode by getContraryAngleByNavigation.
                if (i == 0) {
                    edge.getAmrEdgeInfo(amrId).setArcStartAngle(FlatUtils.getContraryAngleByNavigation(edge.getEdgePo().getNavigationMode(),amr.getCoordinate().getTheta()));
                    vertex.getAmrVertexInfo(amrId).setFinalAngle(amr.getCoordinate().getTheta());
                } else if (i == 1) {
                    Vertex actualStart = ancestor.getRoute().getActualStart();
                    Vertex secondVertex = ancestorAllVertexes.get(1);
                    Vertex source = ancestor.getRoute().getSource();
                    // 拆分后的调整任务的起始坐标为正确坐标，创建的假边不与当前边相交
                    if (actualStart.getVertexPo().getCode().equals(source.getCreateCode()) && !actualStart.equals(secondVertex)) {
                        edge.getAmrEdgeInfo(amrId).setArcStartAngle(
                                FlatUtils.getAngle(actualStart, secondVertex)
                        );
                    } else {
                        edge.getAmrEdgeInfo(amrId).setArcStartAngle(ancestorAllEdges.get(0).getAngle());
                    }
                    vertex.getAmrVertexInfo(amrId).setFinalAngle(ancestorAllEdges.get(0).getNavigationAngle(amr.getId()));
                } else {
                    Edge preEdge = ancestorAllEdges.get(i - 1);
                    edge.getAmrEdgeInfo(amrId).setArcStartAngle(preEdge.getAngle());
                    vertex.getAmrVertexInfo(amrId).setFinalAngle(ancestorAllEdges.get(i - 1).getNavigationAngle(amr.getId()));
                }
                // 处理曲线角度
                if (i < ancestorAllEdges.size() - 1) {
                    if (ancestorAllEdges.get(i + 1).getEdgePo().getTurningMode().equals(EdgeTurnModeEnum.OBLIQUE.getStatus())) {
                        // 往下遍历找边，找不到边直接取右顶点的真角度作为弧线终点切向量角度
                        double findFirstNonObliqueAngle = findFirstNonObliqueAngle(route, i + 1);
                        edge.getAmrEdgeInfo(amrId).setArcEndAngle(findFirstNonObliqueAngle);
                        ancestorAllVertexes.get(i + 1).getAmrVertexInfo(amrId).setFinalAngle(findFirstNonObliqueAngle);
                    } else {
                        edge.getAmrEdgeInfo(amrId).setArcEndAngle(ancestorAllEdges.get(i + 1).getAngle());
                        ancestorAllVertexes.get(i + 1).getAmrVertexInfo(amrId).setFinalAngle(ancestorAllEdges.get(i + 1).getNavigationAngle(amr.getId()));
                    }
                } else {
                    edge.getAmrEdgeInfo(amrId).setArcEndAngle(ancestorAllVertexes.get(i + 1).getVertexPo().getTheta());
                    ancestorAllVertexes.get(i + 1).getAmrVertexInfo(amrId).setFinalAngle(ancestorAllVertexes.get(i + 1).getVertexPo().getTheta());
                }
                // Set to accessible here; validateArcCurvature may still set it to false if the
                // arc fails its check.
                edge.getAmrEdgeInfo(amrId).setArcAccessible(true);
            }
        }
    }

    /**
     * @param route     路径
     * @param fromIndex 开始查找的起始索引
     * @return 非换向点的角度
     */
    private double findFirstNonObliqueAngle(Route route, int fromIndex) {
        // Starts with the theta of the vertex after fromIndex, then scans forward. The first
        // non-oblique edge supplies its navigation angle; if every remaining edge is oblique, the
        // final vertex's theta is used. Example: from edge 2 with edges 2 and 3 oblique and edge 3
        // last, the theta of vertex 4 is returned.
        List<Vertex> allVertexes = route.getAllVertexes();
        List<Edge> edges = route.getAllEdges();
        double firstNonObliqueAngle = allVertexes.get(fromIndex + 1).getVertexPo().getTheta();
        for (int i = fromIndex; i < edges.size(); i++) {
            Edge edge = edges.get(i);
            if (!Objects.equals(EdgeTurnModeEnum.OBLIQUE.getStatus(), edge.getEdgePo().getTurningMode())) {
                firstNonObliqueAngle = edge.getNavigationAngle();
                break;
            }
            if (Objects.equals(EdgeTurnModeEnum.OBLIQUE.getStatus(), edge.getEdgePo().getTurningMode()) && i == (edges.size() - 1)) {
                firstNonObliqueAngle = allVertexes.get(i + 1).getVertexPo().getTheta();
            }
        }
        return firstNonObliqueAngle;
    }

    /**
     * 校验弧线轨迹是否合理
     *
     * @param splittable 当前任务
     * @param ancestor   拆分任务
     * @param amr        小车
     */
    private void validateArcCurvature(Splittable splittable, Splittable ancestor, AbstractAmr amr) {
        // For every ARC edge: fills missing tangent angles, builds the optimal arc between the two
        // end poses, and if ArcUtil accepts its curvature, stores the thinned arc samples and
        // marks rotations needed at the arc's ends. A rejected arc is marked not accessible, and
        // both ends' finalAngle is cleared either way.
        String amrId = amr.getId();
        List<Vertex> allVertexes = splittable.getRoute().getAllVertexes();
        List<Edge> allEdges = splittable.getRoute().getAllEdges();
        // 边小于1条不处理
        if (allEdges.size() < 1) {
            return;
        }
        for (int i = 0; i < allEdges.size(); i++) {
            Edge edge = allEdges.get(i);
            Integer turningMode = edge.getEdgePo().getTurningMode();
            Integer navMode = edge.getEdgePo().getNavigationMode();
            if (turningMode != null && turningMode.equals(EdgeTurnModeEnum.ARC.getStatus())) {
                Vertex source = allVertexes.get(i);
                Vertex target = allVertexes.get(i + 1);
                VertexPo sourcePo = allVertexes.get(i).getVertexPo();
                VertexPo targetPo = allVertexes.get(i + 1).getVertexPo();
                Double arcStartAngle = edge.getAmrEdgeInfo(amrId).getArcStartAngle();
                Double arcEndAngle = edge.getAmrEdgeInfo(amrId).getArcEndAngle();
                if (arcStartAngle == null) {
                    if (i > 0) {
                        Edge preEdge = allEdges.get(i - 1);
                        Vertex sourceOfPreEdge = preEdge.getStartVertex();
                        Vertex actualStart = splittable.getRoute().getActualStart();
                        // Only for the second edge when the previous edge starts at the vertex
                        // created for the actual start: the tangent runs from the real start
                        // position instead of along the previous edge.
                        if (sourceOfPreEdge.getCreateCode().equals(actualStart.getVertexPo().getCode()) && i == 1) {
                            Vertex secondVertex = preEdge.getTargetVertex();
                            arcStartAngle = FlatUtils.getAngle(actualStart, secondVertex);
                        } else {
                            arcStartAngle = preEdge.getAngle();
                        }
                        source.getAmrVertexInfo(amrId).setFinalAngle(allEdges.get(i - 1).getNavigationAngle(amr.getId()));
                    } else if (source.equals(ancestor.getRoute().getSource())) {
                        arcStartAngle = amr.getCoordinate().getTheta();
                        source.getAmrVertexInfo(amrId).setFinalAngle(amr.getCoordinate().getTheta());
                    } else {
                        source.getAmrVertexInfo(amrId).setFinalAngle(source.getVertexPo().getTheta());
                        arcStartAngle = source.getVertexPo().getTheta();
                    }
                }
                if (arcEndAngle == null) {
                    if( i == allEdges.size()-1){
                        arcEndAngle = target.getVertexPo().getTheta();
                        target.getAmrVertexInfo(amrId).setFinalAngle(target.getVertexPo().getTheta());
                    }else{
                        arcEndAngle = allEdges.get(i + 1).getAngle();
                        target.getAmrVertexInfo(amrId).setFinalAngle(allEdges.get(i + 1).getNavigationAngle(amr.getId()));
                    }
                }
                // 坐标系转换
                Coordinate sourceCoordinate = new Coordinate(sourcePo.getX().doubleValue(), sourcePo.getY().doubleValue());
                sourceCoordinate.setTheta(arcStartAngle);
                Coordinate targetCoordinate = new Coordinate(targetPo.getX().doubleValue(), targetPo.getY().doubleValue());
                targetCoordinate.setTheta(arcEndAngle);
                Pair<Double, List<Coordinate>> integerListPair = ArcUtil.calculateOptimalArc(
                        sourceCoordinate, targetCoordinate, edge
                );
                logger.info("Arc validate : source:[{}] ==> target:[{}],  maxCurvature: [{}]",
                        sourceCoordinate, targetCoordinate, integerListPair.getKey());
                // The pair holds the maximum curvature as its key and the sampled coordinates as
                // its value; ArcUtil.isArcCorrect decides acceptance.
                if (ArcUtil.isArcCorrect(integerListPair)) {
                    edge.getAmrEdgeInfo(amrId).setCoordinates(
                            filterCoordinates(integerListPair.getValue(),edge.getAmrEdgeInfo(amrId).getActualNavigationMode()));
                    edge.getAmrEdgeInfo(amrId).setArcAccessible(true);

                    // 验证起点角度
                    edge.getAmrEdgeInfo(amrId).setArcStartAngle(sourceCoordinate.getTheta());
                    edge.getAmrEdgeInfo(amrId).setArcEndAngle(targetCoordinate.getTheta());
                    // The AMR's heading on arriving at the source: finalAngle if one was set,
                    // otherwise the vertex theta.
                    double sourceAngle = source.getAmrVertexInfo(amrId).getFinalAngle() == null ? source.getVertexPo().getTheta() : source.getAmrVertexInfo(amrId).getFinalAngle();
                    Pair<Integer, Double> noDirOptimalNavAndTheta = null;
                    double amrArcStartAngle;
                    // 无方向需要通过起点arcStartAngle判断导航方向
                    if(edge.getEdgePo().getNavigationMode().equals(NavigationModeEnum.NO_DIR.getStatus())){
                        noDirOptimalNavAndTheta = getNoDirOptimalNavAndTheta(sourceAngle, sourceCoordinate.getTheta());
                        amrArcStartAngle = noDirOptimalNavAndTheta.getValue();
                        edge.getAmrEdgeInfo(amrId).setActualNavigationMode(noDirOptimalNavAndTheta.getKey());
                    }else{
                        amrArcStartAngle = FlatUtils.getNavigationAngle(navMode, sourceCoordinate.getTheta());
                    }
                    double sourceAlpha = FlatUtils.positiveAngleNormalize(amrArcStartAngle - sourceAngle);

                    // A turn larger than ROTATE_ANGLE_THRESHOLD at the source becomes an in-place
                    // rotation to the arc's starting heading.
                    if (sourceAlpha > Math.toRadians(ProgramConstant.ROTATE_ANGLE_THRESHOLD)) {
                        source.getAmrVertexInfo(amrId).setRotateAngle(amrArcStartAngle);
                    }

                    // 验证终点角度
                    double targetAngle = target.getAmrVertexInfo(amrId).getFinalAngle() == null ? target.getVertexPo().getTheta() : target.getAmrVertexInfo(amrId).getFinalAngle();
                    // The backward or forward choice made at the source is reused to turn the end
                    // tangent into the AMR heading at the target.
                    int actualNavMode = noDirOptimalNavAndTheta == null ? edge.getEdgePo().getNavigationMode() : noDirOptimalNavAndTheta.getKey();
                    double amrArcTargetAngle = FlatUtils.getNavigationAngle(actualNavMode, targetCoordinate.getTheta());
                    double targetAlpha = FlatUtils.positiveAngleNormalize(targetAngle - amrArcTargetAngle);
                    // 路径终点不在此处标记旋转
                    if (targetAlpha > Math.toRadians(ProgramConstant.ROTATE_ANGLE_THRESHOLD) && !SplitUtils.isLastVertex(target, splittable)) {
                        target.getAmrVertexInfo(amrId).setRotateAngle(targetAngle);
                    }

                } else {
                    edge.getAmrEdgeInfo(amrId).setArcAccessible(false);
                }
                // finalAngle is only a carrier between calculateArcEdgeAngle and this check, so it
                // is cleared on both ends after each arc edge.
                source.getAmrVertexInfo(amrId).setFinalAngle(null);
                target.getAmrVertexInfo(amrId).setFinalAngle(null);
            }
        }
    }

    /**
     * 无方向计算弧线的最优角度和最优导航方向
     * @param sourceTheta 起点的角度
     * @param forwardNavTheta 正向角度
     * @return 最优导航模式
     */
    public Pair<Integer, Double> getNoDirOptimalNavAndTheta(double sourceTheta, double forwardNavTheta) {
        // Returns BACKWARD with the backward angle when that angle is nearer to sourceTheta,
        // otherwise FORWARD with forwardNavTheta; equal distances choose FORWARD. Example: if the
        // forward angle is 2.9 from the source heading and the backward angle 0.2, BACKWARD is
        // returned.
        double backNavTheta = FlatUtils.getNavigationAngle(NavigationModeEnum.BACKWARD.getStatus(), forwardNavTheta);
        // 计算距离最近的角度
        boolean flag = FlatUtils.positiveAngleNormalize(forwardNavTheta - sourceTheta) >
                FlatUtils.positiveAngleNormalize(backNavTheta - sourceTheta);
        if(flag){
            return new Pair<>(NavigationModeEnum.BACKWARD.getStatus(),backNavTheta);
        }
        return new Pair<>(NavigationModeEnum.FORWARD.getStatus(),forwardNavTheta);
    }


    /**
     * 恢复旋转信息
     *
     * @param allVertexes 所有顶点
     */
    private void restoreRotateInfo(List<Vertex> allVertexes, String amrId) {
        // Clears only rotateAngle; shelf marks are cleared by restoreAdjustTaskInfo.
        for (Vertex vertex : allVertexes) {
            vertex.getAmrVertexInfo(amrId).setRotateAngle(null);
        }
    }

    /**
     * 恢复调整货架任务信息
     * @param splittable 调整货架任务
     * @param amrId amrId
     */
    private void restoreAdjustTaskInfo(Splittable splittable,String amrId){
        // Clears shelf marks on the ancestor's full route, the same route adjustTaskSplitMark
        // writes to.
        Route route = splittable.getFullRouteAfterSplit();
        List<Vertex> allVertexes = route.getAllVertexes();
        for (Vertex vertex : allVertexes) {
            vertex.getAmrVertexInfo(amrId).setShelfAngle(null);
            vertex.getAmrVertexInfo(amrId).setShelfAdjustable(false);
        }

    }

    /**
     * 判断调整货架角度任务是否需要进行拆分
     * @param splittable 任务
     * @return true: 需要拆分，false: 不需要拆分
     */
    private boolean isAdjustTaskNeedSplit(Splittable splittable) {
        // More than one edge always needs splitting, no edge never does, and a single edge only
        // when its stored distance exceeds ADJUST_IGNORE_ROTATE_DISTANCE.
        List<Edge> allEdges = splittable.getRoute().getAllEdges();
        if(allEdges.size() > 1){
            return true;
        } else if (allEdges.size() == 0) {
            return false;
        }else{
            Edge edge = allEdges.get(0);
            double euclideanDistance = edge.getEdgePo().getDistance();
            return euclideanDistance > ProgramConstant.ADJUST_IGNORE_ROTATE_DISTANCE;
        }
    }

    /**
     * 特殊坐标平行导航角度转向换算转正
     * @param coordinates 导航点集合
     * @param navigationMode 导航模式
     * @return 转正后的导航点
     */
    private List<Coordinate> filterCoordinates(List<Coordinate> coordinates , int navigationMode){
        // Changes each coordinate's theta in place to the AMR heading for the navigation mode.
        // Lists over ARC_MAX_SIZE keep only the coordinates whose indexOf position is a multiple
        // of ten: 35 points give positions 0, 10, 20 and 30. A null list is returned as null.
        if(coordinates!=null){
            coordinates.forEach(coordinate -> coordinate.setTheta(FlatUtils.getNavigationAngle(navigationMode, coordinate.getTheta())));
            if (coordinates.size() > ARC_MAX_SIZE) {
                return coordinates.stream().filter(coordinate -> coordinates.indexOf(coordinate) % 10 == 0).collect(Collectors.toList());
            }
        }
        return coordinates;
    }

    /**
     * 检测小车是否携带料框
     *
     * @return True: 携带, False: 没有携带
     */
    private boolean checkLoad(Splittable splittable) {
        // Loaded means the AMR exists, has materials, reports them present and holds at least one
        // item.
        AbstractAmr amr = getAmr(splittable);
        if (amr != null) {
            Materials materials = amr.getMaterials();
            return materials != null && materials.isPresent() && materials.getMaterials().size() > 0;
        }
        return false;

    }

    /**
     * 载货时货架角度调整任务拆分
     */
    private void adjustTaskSplitMark(Splittable splittable) {
        // Only for a loaded AMR: follows the AMR heading edge by edge and the shelf angle vertex
        // by vertex. Where the carried shelf angle does not fit any angle the edge's shelf posture
        // allows, it marks the vertex as shelf-adjustable with a chosen angle and makes sure it
        // also has a rotation mark. Each vertex's stored shelf angle becomes the previous shelf
        // angle for the next edge.
        Route route = splittable.getFullRouteAfterSplit();
        List<Edge> allEdges = route.getAllEdges();
        List<Vertex> allVertexes = route.getAllVertexes();
        AbstractAmr amr = getAmr(splittable);
        String amrId = amr.getId();
        double  startShelfTheta = amr.getShelfTheta();

        double currentAmrTheta = amr.getCoordinate().getTheta();
        if(!checkLoad(splittable)){
          return;
        }
        // 客户端调整货架角度
        int startShelfPosture = getSpecificShelfPosture(startShelfTheta,currentAmrTheta);
        // A client rotate task with a shelf offset marks the target directly, before the per-edge
        // loop runs.
        if(SplitUtils.isRotateTask(splittable) && null != SplitUtils.getShelfAdjustTheta(splittable)){
           adjustTaskFromClient(splittable,startShelfTheta,amr);
        }
        // 计算整条路径中最优基准点
        for(int i=0;i< allEdges.size();i++){
            Edge edge = allEdges.get(i);
            Vertex vertex = allVertexes.get(i);
            Integer currentShelfPosture = edge.getShelfPosture();
            double preAmrTheta = currentAmrTheta;
            // 幅角
            currentAmrTheta = getCurrentAmrTheta(edge,vertex,amrId,preAmrTheta);
            // The shelf angles this edge's required posture allows at that heading; an empty list
            // means no restriction.
            List<Double> candidateShelfThetaList = SplitUtils.getCandidateShelfTheta(currentShelfPosture,currentAmrTheta);
            int preShelfPosture ;
            double shelfThetaBeforeAdjust; // 保存前值
            double preShelfTheta;
            if(i ==0 ){
                // 初始角度调整
                // 货架幅角最优(主要是端角度判定结果)
                preShelfPosture = startShelfPosture;
                List<Double> startShelfThetaList = SplitUtils.getCandidateShelfTheta(preShelfPosture,currentAmrTheta);
                // An unmatched start posture means the shelf turns with the AMR. Example: shelf
                // 0.3, start heading 0, edge heading 1.0 gives 1.3.
                if(preShelfPosture == ShelfPostureEnum.OTHER.getStatus()){
                    // 货架转动角度与小车转动角度保持一致
                    shelfThetaBeforeAdjust = FlatUtils.angleNormalize(startShelfTheta + (currentAmrTheta-amr.getCoordinate().getTheta()) );
                }else{
                    shelfThetaBeforeAdjust = startShelfThetaList.get(0);
                }
                preShelfTheta = startShelfTheta;
            }else{
                Edge preEdge = allEdges.get(i - 1);
                // Every branch below writes a shelf angle for its vertex, so the previous vertex
                // always has one to unbox here.
                preShelfTheta = allVertexes.get(i-1).getAmrVertexInfo(amrId).getShelfAngle();
                shelfThetaBeforeAdjust = preShelfTheta;
                preShelfPosture = getSpecificShelfPosture(preShelfTheta,preEdge.getAngle());
                //弧线导航前后轮模式
                List<Double> currentShelfThetaList = null;
                // After an effective arc, the posture is measured at the arc start and carried to
                // the arc's end tangent; after a rotation, it is measured on the previous edge and
                // carried to the new heading.
                if(SplitUtils.isEffectiveArc(preEdge, amrId)){
                    preShelfPosture = getSpecificShelfPosture(preShelfTheta,preEdge.getAmrEdgeInfo(amrId).getArcStartAngle());
                    currentShelfThetaList = SplitUtils.getCandidateShelfTheta(preShelfPosture,preEdge.getAmrEdgeInfo(amrId).getArcEndAngle());
                }else if(vertex.getAmrVertexInfo(amrId).getRotateAngle()!=null){
                   preShelfPosture = getSpecificShelfPosture(preShelfTheta,preEdge.getNavigationAngle(amr.getId()));
                   currentShelfThetaList =    SplitUtils.getCandidateShelfTheta(preShelfPosture,currentAmrTheta);
                }
                if(!CollectionUtils.isEmpty(currentShelfThetaList)){
                    shelfThetaBeforeAdjust = currentShelfThetaList.get(0);
                }else{
                    // Without a posture-based projection, the shelf turns by the same amount as
                    // the AMR heading.
                    shelfThetaBeforeAdjust = FlatUtils.angleNormalize(preShelfTheta + (currentAmrTheta - preAmrTheta));
                }
            }
           //原地旋转起点终点是同一vertex
            if(edge.getEdgePo().getDistance() == 0.0){
                vertex.getAmrVertexInfo(amrId).setShelfAngle(preShelfTheta);
            }else{
                boolean needAdjust ;
                // A shelf in no recognised posture is adjusted unless the edge allows any shelf
                // angle.
                if(preShelfPosture == ShelfPostureEnum.OTHER.getStatus()){
                    // 非无限制模式货架角度需要进行调整
                    needAdjust  = currentShelfPosture != ShelfPostureEnum.NO_LIMIT.getStatus();
                }else{
                    needAdjust = isNeedAdjust(shelfThetaBeforeAdjust,candidateShelfThetaList);
                }
                if(needAdjust){
                    // If the shelf already matches an allowed angle before the turn, that angle is
                    // kept; otherwise the candidate with the smallest normalised turn is chosen.
                    if(isNeedAdjust(preShelfTheta,candidateShelfThetaList)){
                        double optimalShelfTheta = getOptimalShelfTheta(preShelfTheta,shelfThetaBeforeAdjust,candidateShelfThetaList);
                        vertex.getAmrVertexInfo(amrId).setShelfAngle(optimalShelfTheta);
                    }else{
                        vertex.getAmrVertexInfo(amrId).setShelfAngle(preShelfTheta);
                    }
                    logger.info("amr[" + getAmr(splittable).getId() + "] : [Adjust splitter] : edge: {} => {} shelf_target :[{}]",edge.getEdgePo().getSource(),edge.getEdgePo().getTarget(), vertex.getAmrVertexInfo(amrId).getShelfAngle());
                    vertex.getAmrVertexInfo(amrId).setShelfAdjustable(true);
                    // 增加旋转点
                    if(vertex.getAmrVertexInfo(amrId).getRotateAngle()== null){
                        vertex.getAmrVertexInfo(amrId).setRotateAngle(currentAmrTheta);
                    }
                }else{
                    logger.info("amr[" + getAmr(splittable).getId() + "] : [Adjust splitter] : edge: {} => {} shelfThetaBeforeAdjust:[{}]",edge.getEdgePo().getSource(),edge.getEdgePo().getTarget(), shelfThetaBeforeAdjust);
                    vertex.getAmrVertexInfo(amrId).setShelfAngle(shelfThetaBeforeAdjust);
                }
            }
        }
    }

    /**
     * 判断所有角度是否需要调整
     * @param shelfTheta             货架幅角
     * @param candidateShelfThetaList 候选角度
     * @return true: 需要调整，false:不需要调整
     */
    private boolean isNeedAdjust(Double shelfTheta, List<Double> candidateShelfThetaList){
        // 限制方向模式为无效模式，直接不需要调整
        if(CollectionUtils.isEmpty(candidateShelfThetaList)){
            // An empty candidate list never needs adjustment; a shelf angle within the fixed
            // tolerance of any candidate does not either.
            return false;
        }
        for (Double candidateShelfTheta : candidateShelfThetaList) {
            //find minimum distance
            if(Math.abs(FlatUtils.angleNormalize(shelfTheta-candidateShelfTheta)) < 0.03490658503988659){
                return false;
            }
        }
        return true;
    }

    private Integer getSpecificShelfPosture(double shelfTheta,double amrTheta){
        // Checks front, back, left and right in that order, using offsets of 0, π, π/2 and −π/2
        // from the AMR heading within a fixed tolerance; the first match wins. Example: AMR 1.0
        // and shelf 1.0 + π/2 give LEFT.
        if (FlatUtils.positiveAngleNormalize(amrTheta - shelfTheta )< 0.03490658503988659) {
            return ShelfPostureEnum.FRONT.getStatus();
        }
        if (FlatUtils.positiveAngleNormalize(amrTheta + Math.PI - shelfTheta) < 0.03490658503988659) {
            return ShelfPostureEnum.BACK.getStatus();
        }
        if (FlatUtils.positiveAngleNormalize(amrTheta + Math.PI / 2 - shelfTheta) < 0.03490658503988659) {
            return ShelfPostureEnum.LEFT.getStatus();
        }
        if (FlatUtils.positiveAngleNormalize(amrTheta - Math.PI / 2 - shelfTheta) < 0.03490658503988659) {
            return ShelfPostureEnum.RIGHT.getStatus();
        }
        return ShelfPostureEnum.OTHER.getStatus();
    }

    private double getOptimalShelfTheta(double preShelfTheta,double shelfThetaBeforeAdjust,List<Double> candidateShelfThetaList){
        // Keys are normalised turn sizes, so firstEntry gives the smallest turn. Equal keys keep
        // the index put last, and only the first two candidates are compared. Example: candidates
        // 0 and π from 0.4 give distances near 0.4 and 2.7, so candidate 0 is chosen.
        TreeMap<Double,Integer> adjustThetaAndIndexMap = new TreeMap<>();
        if(candidateShelfThetaList.size()>1){
            adjustThetaAndIndexMap.put(FlatUtils.positiveAngleNormalize(candidateShelfThetaList.get(0) - preShelfTheta),0);
            adjustThetaAndIndexMap.put(FlatUtils.positiveAngleNormalize(candidateShelfThetaList.get(1) - preShelfTheta),1);
            // When the projected shelf angle differs from the previous one, turns from both
            // starting points compete.
            if((preShelfTheta - shelfThetaBeforeAdjust) != 0){
                adjustThetaAndIndexMap.put(FlatUtils.positiveAngleNormalize(candidateShelfThetaList.get(0) - shelfThetaBeforeAdjust),0);
                adjustThetaAndIndexMap.put(FlatUtils.positiveAngleNormalize(candidateShelfThetaList.get(1) - shelfThetaBeforeAdjust),1);
            }
            return candidateShelfThetaList.get(adjustThetaAndIndexMap.firstEntry().getValue());
        }else{
            // 只有一个候选角度时直接返回
            return candidateShelfThetaList.get(0);
        }
    }

    private double getCurrentAmrTheta(Edge edge,Vertex vertex, String amrId,double preAmrTheta ){
        double amrTheta = edge.getNavigationAngle(amrId);
        // 边为有效弧线且为切换地图边时使用上一幅角
        if(SplitUtils.isEffectiveArc(edge, amrId) && edge.isSwitchMapEdge()){
            amrTheta = preAmrTheta;
        }
        if(vertex.getAmrVertexInfo(amrId).getRotateAngle() != null){
            amrTheta = vertex.getAmrVertexInfo(amrId).getRotateAngle();
        }
        return amrTheta;
    }

    private void adjustTaskFromClient(Splittable splittable,double preShelfTheta,AbstractAmr amr){
        // The target's shelf angle is the start shelf angle plus the requested offset, normalised:
        // shelf 1.0 with offset 0.5 gives 1.5.
        Double shelfAdjustTheta = SplitUtils.getShelfAdjustTheta(splittable);
        String amrId = amr.getId();
        Vertex target = splittable.getTarget();
        if(null != shelfAdjustTheta){
            target.getAmrVertexInfo(amrId).setShelfAdjustable(true);
            double shelfTheta = FlatUtils.angleNormalize(preShelfTheta + shelfAdjustTheta);
            target.getAmrVertexInfo(amrId).setShelfAngle(shelfTheta);
        }
        // Set whether or not an offset exists, so the target always gets a rotation to the AMR's
        // current heading.
        target.getAmrVertexInfo(amrId).setRotateAngle(amr.getCoordinate().getTheta());
    }
    /**
     * 弧线拆分后的下一条无方向L型
     * 此种情况的拆分需要进行优化角度和模式更新，必须强制拆分
     */
    private void checkNoDirAfterArc(Splittable splittable,String amrId){
        // For a no-direction edge right after an effective arc, chooses forward or backward
        // against the heading the AMR has at the end of the arc. It then sets or clears the
        // rotation mark on the arc's end vertex, depending on whether the remaining turn exceeds
        // ROTATE_ANGLE_THRESHOLD.
        List<Edge> allEdges = splittable.getRoute().getAllEdges();
        for(int i=0;i< allEdges.size();i++){
            if(i != 0){
                Edge preEdge = allEdges.get(i-1);
                Edge currentEdge = allEdges.get(i);
                // 弧线拆分且下一条为无方向任务
                if(SplitUtils.isEffectiveArc(preEdge,amrId)
                        && Objects.equals(NavigationModeEnum.NO_DIR.getStatus(),currentEdge.getEdgePo().getNavigationMode())){
                    double currentAngle = FlatUtils.getNavigationAngle(preEdge.getAmrEdgeInfo(amrId)
                            .getActualNavigationMode(),preEdge.getAmrEdgeInfo(amrId).getArcEndAngle());
                    Pair<Integer, Double> noDirOptimalNavAndTheta = getNoDirOptimalNavAndTheta(
                            FlatUtils.getNavigationAngle(preEdge.getAmrEdgeInfo(amrId)
                                            .getActualNavigationMode(),preEdge.getAmrEdgeInfo(amrId).getArcEndAngle()
                                    ),currentEdge.getNavigationAngle());
                    currentEdge.getAmrEdgeInfo(amrId).setActualNavigationMode(noDirOptimalNavAndTheta.getKey());
                    double nextAngle = currentEdge.getNavigationAngle(amrId);
                    if(FlatUtils.positiveAngleNormalize(nextAngle-currentAngle) > Math.toRadians(ProgramConstant.ROTATE_ANGLE_THRESHOLD)){
                        preEdge.getTargetVertex().getAmrVertexInfo(amrId).setRotateAngle(nextAngle);
                    }else{
                        // Clearing here removes any rotation mark validateArcCurvature may have
                        // set at this vertex.
                        preEdge.getTargetVertex().getAmrVertexInfo(amrId).setRotateAngle(null);
                    }

                }
            }
        }

    }
    /**
     * 无方向边计算最优角度和模式
     * 为避免优化和弧线拆分造成的角度产生漂移，所以处理无方向边需要遍历整条路径，依靠前一边幅角重新计算本边最优角度和模式
     *
     * 必须调该方法往前回溯，考虑到了路径重新规划过程中连续无方向任务已经为前向的场景（任务拆分同样也可能导致该情况出现）
     */
    private void calculateNoDirNav(Splittable splittable,AbstractAmr amr){
        // Edges are handled in order: the first edge against the AMR's current heading, each later
        // one against the previous edge's navigation angle for this AMR, so an earlier choice
        // feeds the next. Edges touching an arc are skipped because the arc passes set their
        // modes.
        List<Edge> allEdges = splittable.getRoute().getAllEdges();
        Coordinate amrCoordinate = amr.getCoordinate();
        // 边小于1条不处理
        if (allEdges.size() < 1) {
            return;
        }
        Edge firstEdge = allEdges.get(0);
        Integer navigationMode = firstEdge.getAmrEdgeInfo(amr.getId()).getActualNavigationMode();
        // 首边无方向并且该边不存在弧线设置，角度和导航不一定是最优先的
        if(NavigationModeEnum.NO_DIR.getStatus() == navigationMode && !SplitUtils.existedArc(firstEdge)){
            Pair<Integer, Double> noDirOptimalNavAndTheta = getNoDirOptimalNavAndTheta(amrCoordinate.getTheta(),firstEdge.getNavigationAngle());
            firstEdge.getAmrEdgeInfo(amr.getId()).setActualNavigationMode(noDirOptimalNavAndTheta.getKey());
        }
        for(int i=1;i<allEdges.size();i++){
            Edge preEdge = allEdges.get(i-1);
            Edge currentEdge = allEdges.get(i);
            Integer currentNavMode = currentEdge.getEdgePo().getNavigationMode();
            if(Objects.equals(NavigationModeEnum.NO_DIR.getStatus(),currentNavMode) && !SplitUtils.existedArc(preEdge,currentEdge)){
                Pair<Integer, Double> noDirOptimalNavAndTheta = getNoDirOptimalNavAndTheta(preEdge.getNavigationAngle(amr.getId()),currentEdge.getNavigationAngle());
                currentEdge.getAmrEdgeInfo(amr.getId()).setActualNavigationMode(noDirOptimalNavAndTheta.getKey());
            }
        }

    }

}
