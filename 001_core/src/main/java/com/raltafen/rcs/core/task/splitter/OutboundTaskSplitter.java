/*
 * Splits a task whose actual start and route source are both outbound points into two subtasks.
 * The first is an OUTBOUND task from the route's first vertex to a fake exit vertex built from the
 * start point's outbound offset. The second runs from that fake vertex back onto the original
 * route at a split index and carries the original action. needOutDocking decides whether to split
 * at all, and getInEdge and getOutEdge pick the reference edges that the fake edges are built
 * from. The root task also receives the stitched full route, while unsplit tasks come back
 * unchanged as a one-element list.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 出库任务拆分器（任务进入允许出库的点）
 */
public class OutboundTaskSplitter extends BoundTaskSplitter {
    private static final Logger logger = LoggerFactory.getLogger(OutboundTaskSplitter.class);

    public OutboundTaskSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    /**
     * Returns either the original task alone or two subtasks in travel order: the OUTBOUND leg,
     * then the remainder with the original action and parameters.
     */
    @Override
    protected List<Splittable> doSplit(Splittable splittable) throws TaskSplitException {
        List<Splittable> ret = new ArrayList<>();
        // 获取任务路线和路线的实际目标
        Route route = splittable.getRoute();
        Vertex actualTarget = route.getActualTarget();
        Vertex actualStart = route.getActualStart();
        AbstractAmr amr = getAmr(splittable);

        // 判断是否需要出库拆分
        if (needOutDocking(amr, splittable)) {
            // 获取根任务
            Splittable parent = getAncestor(splittable);
            // 生成假想顶点
            Vertex fakeVertex = generateFakeVertex(actualStart);
            // 计算从原点到假想顶点的欧几里得距离
            double startToDockDistance = FlatUtils.getEuclideanDistance(actualStart, fakeVertex);
            // 计算从原点到路线的起点的欧几里得距离
            double startToSourceDistance = FlatUtils.getEuclideanDistance(actualStart, route.getSource());
            // 如果从原点到路线的起点的欧几里得距离大于从原点到假想顶点的欧几里得距离，则直接返回原任务
            if (startToSourceDistance > startToDockDistance) {
                // Early exit: if the route source already lies farther from the start than the
                // fake exit does (for example 3 m against 1.5 m), the task is returned as is, so
                // no outbound detour is added.
                ret.add(splittable);
                return ret;
            }

            // 获取出库边的序号
            int splitIndex = getOutBoundSplitIndex(route, fakeVertex);
            // -1 means getOutBoundSplitIndex found no split edge, so the split falls on the last
            // vertex position. For example, a 5-vertex route gets index 4, and the second leg is
            // only that vertex preceded by the fake exit.
            if (splitIndex == -1) {
                splitIndex = route.size() - 1;
            }


            // 从起始点到假想的点重新规划子任务
            // 根据路径的第一个点获取子路径
            Route route1 = route.subRoute(0, 1);
            // 获取入边
            Edge inEdge = getInEdge(route, fakeVertex, amr);
            // The first leg always starts from the route's first vertex, whichever reference edge
            // is chosen.
            Vertex fakeEdgeSource = route1.getAllVertexes().get(0);

            // A null in-edge means no existing edge fits, so a fake EXACT edge is built to the
            // fake exit. It borrows the mode this AMR actually uses on the route's first edge,
            // which requires the route to have at least one edge.
            if (inEdge == null) {
                // 创建虚拟边
                // 获取路径的第一个边的信息,作为创建新边的参考
                inEdge = FakeUtils.createFakeEdge(fakeEdgeSource, // 边的起点
                        fakeVertex, // 边的终点
                        amr.getMapId(), // 地图id
                        PointModeEnum.EXACT.getStatus(), // 边的类型
                        route.getAllEdges().get(0).getAmrEdgeInfo(amr.getId()).getActualNavigationMode()); // 边的模式

                // 计算导航角和机器人角度的差值
                double angleDiff = FlatUtils.positiveAngleNormalize(inEdge.getNavigationAngle(amr.getId()) - amr.getCoordinate().getTheta());
                // 如果差值大于110度 ,那么就需要倒车
                if (angleDiff > 1.9198621771937625){
                    // The angles are in radians and the difference is normalized to be
                    // non-negative, so a heading 120 degrees off (about 2.09) passes the
                    // 110-degree threshold and the fake edge switches to the reversed navigation
                    // mode.
                    inEdge.getEdgePo().setNavigationMode(SplitUtils.getReversedNavigationMode(inEdge.getAmrEdgeInfo(amr.getId()).getActualNavigationMode()));
                }
            }

            // 从起始点到假想的点 的边
            Edge fakeEdge1 = buildEdge(fakeEdgeSource, fakeVertex, inEdge);
            // 将假想点和边作为一个子任务
            route1.addLast(fakeVertex, fakeEdge1);
            // 设置路线的实际起点和实际目标
            route1.setActualStart(actualStart);
            // The first leg keeps the original actual start and target, unlike the second leg,
            // whose actual start is moved to the rejoin vertex.
            route1.setActualTarget(actualTarget);
            logger.info("amr[" + getAmr(splittable).getId() + "] : [outbound splitter] task split route = " + route1.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
            // 生成分割后的任务
            ret.add(new SplitTask(parent, route1, TaskTypeEnum.OUTBOUND.getStatus(), "{}"));


            // 从假想点到目标点拆分子任务
            // 从原任务中获取找到和假想点连接的边
            Edge outEdge = getOutEdge(route, fakeVertex, splitIndex);
            // Without an out-edge the second leg has nothing to build its edge from, so the whole
            // split fails and the OUTBOUND task already placed in ret is discarded with it.
            if (outEdge == null) {
                throw new TaskSplitException("outbound vertex [" + actualStart.getVertexPo().getCode() + "] can't find outbound out-edge");
            }
            // 将边的target作为切割后的起点
            Vertex truncateVertex = route.getAllVertexes().get(splitIndex);
            // 需要对切割后的路线进行修改。
            Route route2 = route.subRoute(splitIndex);
            // 将出库假想点和节点一并加入路线：出库假想点->出库出口->目标点
            Edge fakeEdge2 = buildEdge(fakeVertex, truncateVertex, outEdge);
            route2.addFirst(fakeVertex, fakeEdge2);
            // 设置路线的实际起点和实际目标
            route2.setActualStart(truncateVertex);
            route2.setActualTarget(actualTarget);
            // 记录拆分后的完整路线
            Route fullRouteAfterSplit = parent.getRoute().subRoute(splitIndex);
            // Prepending in reverse order gives source, then fake exit, then the rest of the route
            // from splitIndex on.
            fullRouteAfterSplit.addFirst(fakeVertex, fakeEdge2);
            fullRouteAfterSplit.addFirst(route1.getSource(), fakeEdge1);
            fullRouteAfterSplit.setActualTarget(actualTarget);
            fullRouteAfterSplit.setActualStart(actualStart);
            parent.setFullRouteAfterSplit(fullRouteAfterSplit);
            logger.info("amr[" + getAmr(splittable).getId() + "] : [outbound splitter] task split route = " + route2.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
            // Only this second leg carries the original action and parameters; the first leg uses
            // OUTBOUND with empty JSON parameters.
            ret.add(new SplitTask(parent, route2, splittable.getAction(), splittable.getActionParam()));
        } else {
            ret.add(splittable);
        }
        return ret;
    }

    /**
     * 生成一个假顶点
     * @param source 原顶点
     * @return 假顶点
     */
    private Vertex generateFakeVertex(Vertex source) {
        // Combines the start vertex's outbound offset with its theta through FlatUtils.spin, then
        // hands the result, the outbound theta and the source vertex to
        // generateOutBoundFakeVertex. Both outbound offsets must be non-null, because unboxing a
        // null would throw.
        VertexPo sourceVertexPo = source.getVertexPo();

        FlatUtils.Vector spin = FlatUtils.spin(new FlatUtils.Vector(sourceVertexPo.getOutboundX().doubleValue(),
                sourceVertexPo.getOutboundY().doubleValue()), sourceVertexPo.getTheta());
        // 开始根据方向生成对应的假出库出口
        return generateOutBoundFakeVertex(spin, sourceVertexPo.getOutboundTheta(), source);
    }

    /**
     * 获取入库边
     * @param route 路由信息
     * @param fake 假顶点
     * @param amr amr信息
     * @return 入库边的信息
     */
    private Edge getInEdge(Route route, Vertex fake, AbstractAmr amr) {
        // Chooses the edge that the first fake edge is built from. For an in-place outbound (same
        // vertex id at start and target), this is the start's export edge whose target is nearest
        // the fake exit; otherwise it is the route's first edge. The choice is kept only if
        // FlatUtils.onTheRay holds for the start, that edge's target and the fake exit; otherwise
        // getInEdgeWhenOutbound picks again. Null is returned when there is no candidate or its
        // target is missing from the map.
        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();

        Edge referenceEdge = null; // 参考边
        TopologyMap map = getTopologyMap(actualStart.getVertexPo().getMapId());
        if (actualStart.getVertexPo().getId().equals(actualTarget.getVertexPo().getId())) {
            // 如果出库是原地出库，那么将所有出库边比较，选择最近的边
            List<Edge> exportByVertex = map.getExportByVertex(actualStart.getVertexPo().getCode());
            // Any finite distance replaces Double.MAX_VALUE. The strict comparison below means
            // ties keep the earlier edge, and with no export edges the result stays null.
            double distance = Double.MAX_VALUE;
            for (Edge edge : exportByVertex) {
                Vertex vertex = map.getVertex(edge.getEdgePo().getTarget());
                double euclideanDistance = FlatUtils.getEuclideanDistance(vertex, fake);
                if (euclideanDistance < distance) {
                    distance = euclideanDistance;
                    referenceEdge = edge;
                }
            }
        } else {
            referenceEdge = route.getAllEdges().get(0);
        }

        // 获取路线的起点的指向。比较该边的终点和假想的出口连线是否在一条直线上
        if (referenceEdge != null) {
            Vertex target = map.getVertex(referenceEdge.getEdgePo().getTarget());
            if (null == target) {
                // A null return makes doSplit build a fake in-edge instead.
                return null;
            }
            boolean onTheRay = FlatUtils.onTheRay(actualStart, target, fake);
            if (!onTheRay) {
                referenceEdge = getInEdgeWhenOutbound(route, fake);
            }
        }

        return referenceEdge;
    }

    /**
     * Fallback that passes every export edge of the actual start to getReferenceEdge with a false
     * flag; the selection rule lives in getReferenceEdge. Being protected, it can be overridden.
     */
    protected Edge getInEdgeWhenOutbound(Route route, Vertex fake) {
        Vertex actualStart = route.getActualStart();

        Edge referenceEdge = null;
        TopologyMap map = getTopologyMap(actualStart.getVertexPo().getMapId());
        List<Edge> exportByVertex = map.getExportByVertex(actualStart.getVertexPo().getCode());
        referenceEdge = getReferenceEdge(route, fake, map, exportByVertex, false);
        return referenceEdge;
    }


    /**
     * 沿着路线获取出边
     * @param route 路线
     * @param fake 假想的点
     * @param splitIndex 切分点
     * @return 出边
     */
    private Edge getOutEdge(Route route, Vertex fake, int splitIndex) {
        // Chooses the edge that the fake-to-rejoin edge is built from. For an in-place outbound it
        // scans the import edges into the start vertex, despite the list's name, and keeps the one
        // whose source is nearest the fake exit. Otherwise it takes the route edge just before
        // splitIndex, so splitIndex must be at least 1 there.
        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();

        if (actualStart.getVertexPo().getId().equals(actualTarget.getVertexPo().getId())) {
            // 如果路线开始和结束点是原点的话，倒着算
            TopologyMap map = getTopologyMap(actualStart.getVertexPo().getMapId());
            List<Edge> exportByVertex = map.getImportByVertex(actualStart.getVertexPo().getCode());
            double distance = Double.MAX_VALUE;
            Edge  referenceEdge = null;
            for (Edge edge : exportByVertex) {
                Vertex vertex = map.getVertex(edge.getEdgePo().getSource());
                double euclideanDistance = FlatUtils.getEuclideanDistance(vertex, fake);
                if (euclideanDistance < distance) {
                    distance = euclideanDistance;
                    referenceEdge = edge;
                }
            }
            return referenceEdge;
        } else {
            return route.getAllEdges().get(splitIndex - 1);
        }
    }

    /**
     * 是否是旋转后原地停靠
     * @param splittable 包装的拆分任务
     * @return true-是  false-否
     */
    private boolean isRotateTaskAndSamePoint(Splittable splittable) {
        // Sameness is judged by vertex id, so two distinct Vertex objects for one point count as
        // the same.
        boolean rotateTask = SplitUtils.isRotateTask(splittable);
        Vertex actualStart = splittable.getRoute().getActualStart();
        Vertex actualTarget = splittable.getRoute().getActualTarget();
        boolean samePoint = actualStart.getVertexPo().getId().equals(actualTarget.getVertexPo().getId());
        return rotateTask && samePoint;
    }

    /**
     * 判断是否为出库任务
     * 1.实际起点和路线起点都是出库点
     * 2.不要对于旋转任务拆分
     * 3.如果该任务是对接任务，则还需要考虑 是否需要原地对接
     * @param amr 车
     * @param splittable 包装的拆分任务
     * @return true-是  false-否
     */

    private boolean needOutDocking(AbstractAmr amr, Splittable splittable) {
        Route route = splittable.getRoute();
        Vertex actualStart = route.getActualStart();
        // 不拆分旋转任务
        boolean rotateTaskAndSamePoint = isRotateTaskAndSamePoint(splittable);

        // Both tests are needed: a robot standing on an outbound point whose route begins at a
        // non-outbound vertex is not split.
        boolean outBoundSource = actualStart.isOutbound() && route.getSource().isOutbound();
        if (outBoundSource && !rotateTaskAndSamePoint) { // 实际起点和路线起点都是出库点
            if (splittable.getTaskDefine().isDockingTask()) {
                // 对接任务需要原地对接时不拆分
                return !needInSituDocking(amr, splittable);
            }
            return true;
        }
        return false;
    }


}
