/*
 * Rewrites a docking task's route so that the vehicle reaches its target through a virtual docking
 * point placed at the target's rotated docking offset. doSplit decides with needDocking and builds
 * the virtual vertex. dockingSplit then either keeps only source, virtual point and last vertex
 * (split index -1, vehicle already beside the virtual point), or cuts or keeps the route and
 * appends an in-edge to the virtual point and an out-edge to the target. Edges are copied from
 * topology-map reference edges or route edges, and heading checks may flip their navigation mode.
 * Both branches also rewrite the ancestor's full route after split.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.task.define.TaskDefine;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 车停点入站时拆分任务，构造经过虚拟停靠点的路径
 */
public class DockingTaskSplitter extends BoundTaskSplitter {

    private static final Logger logger = LoggerFactory
            .getLogger(DockingTaskSplitter.class);

    public DockingTaskSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    /**
     * Returns the task unchanged as a one-element list unless needDocking holds; the virtual
     * vertex is derived from the route's actual target, not from its last vertex.
     */
    @Override
    protected List<Splittable> doSplit(Splittable splittable) throws TaskSplitException {

        List<Splittable> ret = new ArrayList<>();

        Vertex target = splittable.getRoute().getActualTarget();

        if (needDocking(getAmr(splittable), splittable)) {
            /** 创建虚拟停车点*/
            Vertex fake = generateFakeVertex(target);
            ret.addAll(dockingSplit(splittable, fake));
        } else {
            ret.add(splittable);
        }

        return ret;
    }

    /**
     * 车停靠坐标拆分任务
     *
     * @param splittable 子任务
     * @param fake       虚拟坐标点
     */
    private List<Splittable> dockingSplit(Splittable splittable, Vertex fake) throws TaskSplitException {
        List<Splittable> ret = new ArrayList<>();
        Route route = splittable.getRoute();
        // The new sub-task is attached to the top-level running task, whose full route after split
        // is read here and overwritten in both branches below.
        Splittable parent = getAncestor(splittable);

        // getInBoundSplitIndex returns -1 when the virtual point does not fall on this route; any
        // other value is used below as an index into route.getAllEdges().
        int splitIndex = getInBoundSplitIndex(route,fake);

        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();

        AbstractAmr amr = getAmr(splittable);

        Route parentRoute = parent.getFullRouteAfterSplit();

        if (splitIndex == -1){
            /**分割点不在路径内*/
            Vertex source = route.getSource();
            double euclideanDistance = FlatUtils.getEuclideanDistance(source, fake);
            // The negated comparison throws whenever the source is at least
            // IGNORE_DOCKING_SPLIT_DISTANCE from the virtual point, so this branch only goes on
            // when the vehicle is already beside it.
            if (!(euclideanDistance < ProgramConstant.IGNORE_DOCKING_SPLIT_DISTANCE)) {
                throw new TaskSplitException("The starting point of the vehicle is after the stacking split point");
            }
            /**
             * 只保留最后一个点，前面补上入站边和出站边
             */
            Route subRoute = route.subRoute(route.size() - 1);
            Vertex onlyVertex = subRoute.getSource();
            // The AMR's current heading is the default reference for deciding whether the in-edge
            // must be driven in reverse.
            double amrTheta = amr.getCoordinate().getTheta();
            //计算fake Edge入边
            Edge inEdge = getInEdgeWhenOverStartPoint(route, fake);
            Edge fakeInEdge;
            // Without a reference edge the in-edge is synthesized with EXACT point mode and the
            // actual navigation mode this AMR has on the route's first edge, which requires the
            // route to hold at least one edge.
            if(null == inEdge){
                fakeInEdge = FakeUtils.createFakeEdge(source, fake,
                        amr.getMapId(), PointModeEnum.EXACT.getStatus(),route.getAllEdges().get(0).getAmrEdgeInfo(amr.getId())
                                .getActualNavigationMode().intValue());
            } else {
                fakeInEdge = buildEdge(source, fake, inEdge);
            }

            // At a docking vertex the vertex's stored theta replaces the AMR heading as the
            // reference.
            if (SplitUtils.isDockingVertex(source)){
                amrTheta = source.getVertexPo().getTheta().doubleValue();
            }

            double angleDiff = FlatUtils.positiveAngleNormalize(
                    fakeInEdge.getNavigationAngle(amr.getId()) - amrTheta);
            // 11π/18 is 110 degrees: a normalized difference of 2.0 rad (about 115 degrees)
            // between in-edge heading and reference reverses the mode, while 1.5 rad (about 86
            // degrees) keeps it.
            if (angleDiff > Math.PI * 11 / 18) {
                //反转入边导航方向
                fakeInEdge.getEdgePo().setNavigationMode(
                        SplitUtils.getReversedNavigationMode(fakeInEdge.getAmrEdgeInfo(amr.getId()).getActualNavigationMode()));
            }
            //求出站路径
            Edge outEdge = getOutEdgeWhenOverStartPoint(route, fake);
            // A docking target with no usable reference edge into it cannot be left, so the split
            // fails here.
            if (outEdge == null) {
                throw new TaskSplitException("Docking vertex ["
                        + actualTarget.getVertexPo().getCode() +
                        "] can't find docking out-edge");
            }
            Edge fakeOutEdge = buildEdge(fake, onlyVertex, outEdge);
            // addFirst prepends, so the virtual point is added before the source to give source,
            // virtual point, last vertex in that order.
            subRoute.addFirst(fake,fakeOutEdge);
            subRoute.addFirst(source,fakeInEdge);
            subRoute.setActualStart(actualStart);
            subRoute.setActualTarget(actualTarget);
            // Runs after the edits so that any vertex occurring twice in the new route, such as a
            // source equal to the last vertex, is replaced by a copy.
            turnBackMark(subRoute);
            ret.add(new SplitTask(parent, subRoute,
                    splittable.getAction(), splittable.getActionParam()));

            logger.info("amr[" + amr.getId() + "] : [docking splitter] task split route = "+ subRoute.getAllVertexes().stream().map(e->e.getVertexPo().getCode()).collect(Collectors.toList()));

            // A parent full route longer than this route means earlier splits already shortened
            // the task; the prefix up to the source is kept and the same virtual approach is
            // appended. The loop does not stop at a match, so if the source id occurs more than
            // once the last occurrence decides.
            if(parentRoute.size() > route.size()){
                /**多次分割*/
                List<Vertex> allVertexes = parentRoute.getAllVertexes();
                for (int i = 0; i < allVertexes.size(); i++) {
                    Vertex vertex = allVertexes.get(i);
                    if(vertex.getId().equals(source.getId())){
                        Route fullRouteAfterSplit = parentRoute.subRoute(0,i+1);
                        fullRouteAfterSplit.addLast(fake,fakeInEdge);
                        fullRouteAfterSplit.addLast(route.getActualTarget(),fakeOutEdge);
                        fullRouteAfterSplit.setActualStart(actualStart);
                        fullRouteAfterSplit.setActualTarget(actualTarget);
                        turnBackMark(fullRouteAfterSplit);
                        parent.setFullRouteAfterSplit(fullRouteAfterSplit);
                    }
                }
            }else {
                // With a single split the three-vertex sub-route is the whole remaining full
                // route.
                parent.setFullRouteAfterSplit(subRoute);
            }


        }
        else {
            List<Edge> allEdges = route.getAllEdges();
            Edge inEdge = allEdges.get(splitIndex);
            Edge outEdge = allEdges.get(allEdges.size() - 1);

            //获取最后一条边的实际结束点
            Vertex realTarget = route.getTarget();

            // sameDir compares the last edge's heading with the target's theta within 10 degrees.
            boolean sameDir = isSameDir(outEdge, realTarget);
            Route routeAfterSplit;
            /**
             * 最后一条边与目标点朝向不一致且起终点不同时，整条路径后接入站边
             */
            if (!sameDir && !route.getActualStart().getId().equals(route.getActualTarget().getId())) {
                // The last edge points away from the target's heading and start differs from
                // target: the whole route is kept and an in-edge from its end toward the virtual
                // point is looked up among the target's out-edges.
                inEdge = getInEdgeWhenDockNotInRoute(route, fake);
                routeAfterSplit = route;
            } else {
                // Otherwise the route is cut at splitIndex, and the edge at that index stays the
                // template for the in-edge.
                routeAfterSplit = route.subRoute(0, splitIndex + 1);
            }
            Edge fakeIndEdge = buildEdge(routeAfterSplit.getTarget(), fake, inEdge);
            // The out-edge must match the target's heading; getFakeOutEdge may replace it, reverse
            // it or throw.
            Edge fakeOutEdge = getFakeOutEdge(route, fake, outEdge);

            // The virtual point must be appended before the real target so the route ends virtual
            // point, target.
            routeAfterSplit.addLast(fake, fakeIndEdge);
            routeAfterSplit.addLast(realTarget, fakeOutEdge);

            routeAfterSplit.setActualStart(actualStart);
            routeAfterSplit.setActualTarget(actualTarget);
            turnBackMark(routeAfterSplit);

            Route fullRouteAfterSplit;

            if (sameDir) {
                // Drops from the parent's full route as many trailing steps as were dropped from
                // this route: with route size 6, splitIndex 2 and parent size 10, 10 - (6 - 2 - 1)
                // = 7 is passed to subRoute.
                fullRouteAfterSplit = parentRoute.subRoute(0, parentRoute.size() - (route.size() - splitIndex - 1));
            } else {
                // When the heading does not match, the parent route is taken from its start
                // without trimming.
                fullRouteAfterSplit = parentRoute.subRoute(0);
            }

            // With a single parent edge the newly built route replaces the one computed above;
            // otherwise the parent copy gets its own edges cloned from the new in- and out-edges.
            if (parentRoute.getAllEdges().size() == 1) {
                fullRouteAfterSplit = routeAfterSplit;
            } else {
                fullRouteAfterSplit.addLast(fake, buildEdge(fullRouteAfterSplit.getTarget(), fake, fakeIndEdge));
                fullRouteAfterSplit.addLast(realTarget, buildEdge(fake, realTarget, fakeOutEdge));
                fullRouteAfterSplit.setActualStart(actualStart);
                fullRouteAfterSplit.setActualTarget(actualTarget);
                turnBackMark(fullRouteAfterSplit);
            }

            parent.setFullRouteAfterSplit(fullRouteAfterSplit);
            ret.add(new SplitTask(parent, routeAfterSplit,
                    splittable.getAction(), splittable.getActionParam()));

            logger.info("amr[" + getAmr(splittable).getId() + "] : [docking splitter] task split route = "+ routeAfterSplit.getAllVertexes().stream().map(e->e.getVertexPo().getCode()).collect(Collectors.toList()));

        }

        return ret;
    }

    /**
     * 创建虚拟点
     */
    private Vertex generateFakeVertex(Vertex target) {
        //停靠偏移按目标点朝向旋转
        VertexPo targetPo = target.getVertexPo();
        // The docking offset is relative to the target, so it is rotated by the target's theta
        // before the overloaded generateFakeVertex places the point with the docking theta.
        FlatUtils.Vector spin = FlatUtils.spin(new FlatUtils.Vector(targetPo.getDockingX(), targetPo.getDockingY()), targetPo.getTheta());
        Vertex fake = generateFakeVertex(spin, targetPo.getDockingTheta(), target);
        return fake;
    }

    /**
     *分割点在路径外,出站路径的获取
     * @param route     子任务Route
     * @param fake      分割虚拟点
     * @return
     */
    private Edge getOutEdgeWhenOverStartPoint(Route route, Vertex fake){
        Vertex target = route.getTarget();
        // Candidates are the incoming edges of the route's last vertex, looked up by its create
        // code; getReferenceEdge is called with true for this out-edge case and may return null.
        TopologyMap map = getTopologyMap(target.getVertexPo().getMapId());
        List<Edge> importByVertex = map.getImportByVertex(target.getCreateCode());
        Edge referenceEdge = getReferenceEdge(route, fake, map, importByVertex,true);
        return referenceEdge;
    }

    /**
     * 分割点在路径外,入站路径的获取
     * @param route     子任务路径
     * @param fake      分割坐标点
     * @return
     */
    protected Edge getInEdgeWhenOverStartPoint(Route route, Vertex fake) {
        Vertex actualStart = route.getActualStart();
        Vertex target = route.getTarget();
        //找到实际起点的所有出边
        TopologyMap map = getTopologyMap(actualStart.getVertexPo().getMapId());
        // Default candidates are the out-edges of the actual start, looked up by vertex code.
        List<Edge> exportByVertex = map.getExportByVertex(actualStart.getVertexPo().getCode());

        FlatUtils.Vector lineSegFoot = FlatUtils.getLineSegFoot(new FlatUtils.Vector(target.getVertexPo().getX(), target.getVertexPo().getY()),
                new FlatUtils.Vector(fake.getVertexPo().getX(), fake.getVertexPo().getY()),
                new FlatUtils.Vector(route.getSource().getVertexPo().getX(), route.getSource().getVertexPo().getY()));

        /**
         * 起点在目标点到虚拟点的线段上有垂足时，改用目标点的出边
         */
        if (lineSegFoot != null){
            // A non-null foot from getLineSegFoot switches the candidates to the target's
            // out-edges.
            exportByVertex = map.getExportByVertex(target.getVertexPo().getCode());
        }
        // A reference is only searched when the route has at most one edge; with more edges or no
        // candidate list, null is returned and the caller builds an EXACT-mode edge instead.
        if (null != exportByVertex && route.getAllEdges().size() <= 1) {
            return getReferenceEdge(route, fake, map, exportByVertex,false);
        }
        return null;
    }

    /**
     * 目标点非路径的分割点,入站路径的构建
     * @param route
     * @param fake
     * @return
     */
    private Edge getInEdgeWhenDockNotInRoute(Route route, Vertex fake) {
        Vertex target = route.getTarget();
        Edge lastEdge = route.getAllEdges().get(route.getAllEdges().size() - 1);
        TopologyMap map = getTopologyMap(target.getVertexPo().getMapId());
        List<Edge> exportByVertex = map.getExportByVertex(target.getVertexPo().getCode());
        Edge referenceEdge = getReferenceEdge(route, fake, map, exportByVertex,false);
        // When no reference edge is found, the last route edge's properties are copied onto a new
        // edge from the target to the virtual point.
        if (null == referenceEdge) {
            referenceEdge = buildEdge(route.getTarget(), fake, lastEdge);
        }
        return referenceEdge;
    }

    /**
     * 构造新出边，构造新出边时需保持朝向和实际入边一致
     * 新出边的正方向和outEdge方向一样（与车停点坐标点的方向向量一致）
     * 不一致时反转，再不一致则出边就为实际出边，
     * 否则抛出异常
     *
     * @param route             总任务路径
     * @param fake              入库虚拟点
     * @param outEdge           路径的最后一条边
     * @return
     */
    private Edge getFakeOutEdge(Route route, Vertex fake, Edge outEdge) throws TaskSplitException {
        //目标点
        Vertex target = route.getTarget();

        //构建从入边点到目标结束点的新出边
        Edge fakeOutEdge = buildEdge(fake, target, outEdge);

        // This first check compares against the virtual point's theta, while the later checks
        // compare against the target's theta.
        boolean sameDir = isSameDir(fakeOutEdge, fake);

        if (!sameDir) {
            //分割点在路径外时的查询方法
            outEdge = getOutEdgeWhenOverStartPoint(route, fake);
            if (outEdge != null) {
                fakeOutEdge = buildEdge(fake, target, outEdge);
                sameDir = isSameDir(fakeOutEdge, target);
            }

            if (sameDir)
                return fakeOutEdge;

            // Third attempt: reverse the navigation mode of whichever edge was built last.
            fakeOutEdge.getEdgePo().setNavigationMode(
                    SplitUtils.getReversedNavigationMode(fakeOutEdge.getEdgePo().getNavigationMode()));

            sameDir = isSameDir(fakeOutEdge, target);

            if (sameDir) {
                return fakeOutEdge;
            }

            // No variant matched: a docking offset of zero on both axes still returns the edge,
            // any other offset throws.
            if (target.getVertexPo().getDockingX() != 0 || target.getVertexPo().getDockingY() != 0)
                //停靠偏移为零时虚拟点与目标点重合，不报错
                throw new TaskSplitException("Docking vertex ["
                        + target.getVertexPo().getCode() +
                        "] can't find docking out-edge");
        }

        return fakeOutEdge;
    }

    /**
     * 判断边的方向和顶点的方向是否一致
     */
    private boolean isSameDir(Edge edge, Vertex vertex) {
        // 判断出边方向是否吻合
        double computedAngle = edge.getNavigationAngle();
        // π/18 is 10 degrees: a difference of 0.15 rad (about 8.6 degrees) counts as the same
        // direction, 0.2 rad (about 11.5 degrees) does not.
        double diffAngle = FlatUtils.getAngle(computedAngle, vertex.getVertexPo().getTheta());
        return diffAngle < Math.PI / 18;
    }

    /**
     * 判断是否需要车停靠拆分
     * 1. 任务需要车停靠
     * 2. 目标点能获取坐标虚拟点到实际点的距离
     * 3. 不需要原地停靠
     */
    private boolean needDocking(AbstractAmr amr, Splittable splittable) {

        TaskDefine taskDefine = splittable.getTaskDefine();
        Vertex target = splittable.getRoute().getActualTarget();

        // Both docking offsets only need to be non-null, so zero values still qualify;
        // needInSituDocking is consulted only when both earlier checks pass and can still veto the
        // split.
        boolean dockingTask = taskDefine.isDockingTask();
        boolean hasDockingDistance = target.getVertexPo().getDockingX() != null &&
                target.getVertexPo().getDockingY() != null;

        if (dockingTask && hasDockingDistance) {
            boolean needInSituDocking = needInSituDocking(amr, splittable);
            return !needInSituDocking;
        }

        return false;
    }


}
