/*
 * For DIRECT_LOAD and DIRECT_UNLOAD tasks whose route has more than one vertex, puts a fake vertex
 * in front of the final vertex. The fake vertex has the end vertex's exact position and heading.
 * The last edge is replaced by two fake edges built from that edge's data: one from the previous
 * vertex into the fake vertex, and one from the fake vertex out to the end vertex. The same
 * replacement is applied to the root ancestor's full route after split. Any other action, and any
 * single-vertex route, is passed through unchanged.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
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
 * 直接对接消息拆分器
 *
 */
public class DirectDockingSplitter extends BoundTaskSplitter {

    private static final Logger logger = LoggerFactory.getLogger(DirectDockingSplitter.class);

    public DirectDockingSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    @Override
    protected List<Splittable> doSplit(Splittable splittable) {
        List<Splittable> ret = new ArrayList<>();

        int action = splittable.getAction();
        if (TaskTypeEnum.DIRECT_LOAD.getStatus() == action || TaskTypeEnum.DIRECT_UNLOAD.getStatus() == action) {
            Route route = splittable.getRoute();

            if (route.size() > 1) {
                List<Vertex> allVertexes = route.getAllVertexes();

                Vertex endVertex = allVertexes.get(allVertexes.size() - 1);
                Vertex preVertex = allVertexes.get(allVertexes.size() - 2);
                // A zero offset vector and zero angle offset put the fake vertex on the end vertex
                // with the end vertex's heading.
                Vertex fakeVertex = generateFakeVertex(new FlatUtils.Vector(0.0, 0.0), 0.0, endVertex);

                List<Edge> allEdges = route.getAllEdges();
                Edge endEdge = allEdges.get(allEdges.size() - 1);

                // 前一点与虚拟点连接而成的边
                Edge inEdge = FakeUtils.createFakeEdge(preVertex, fakeVertex, endEdge.getEdgePo());
                // 虚拟点与目标点连接而成的边
                Edge outEdge = FakeUtils.createFakeEdge(fakeVertex, endVertex, endEdge.getEdgePo());

                // A forced theta, when present, overrides the fake vertex's heading and both fake
                // edges.
                Double forceTheta = SplitUtils.getForceTheta(splittable);
                if (forceTheta != null) {
                    fakeVertex.getVertexPo().setTheta(forceTheta);
                    inEdge.setForceTheta(forceTheta);
                    outEdge.setForceTheta(forceTheta);
                }

                // This angle is computed after the forced theta is applied, so it follows the fake
                // vertex's final heading.
                outEdge.setAngle(FlatUtils.getContraryAngleByNavigation(outEdge.getEdgePo().getNavigationMode(), fakeVertex.getVertexPo().getTheta()));

                // Keeps every vertex except the last, then adds the fake vertex and the end vertex
                // again. Example: [A, B, C] becomes [A, B, fake, C].
                Route newRoute = route.subRoute(0, allVertexes.size() - 1);
                newRoute.addLast(fakeVertex, inEdge);
                newRoute.addLast(endVertex, outEdge);
                newRoute.setActualStart(route.getActualStart());
                newRoute.setActualTarget(route.getActualTarget());

                Splittable ancestor = getAncestor(splittable);
                Route preFullRouteAfterSplit = ancestor.getFullRouteAfterSplit();
                // The ancestor's full route gets the same edit, which assumes it also ends at this
                // end vertex.
                Route fullRouteAfterSplit = preFullRouteAfterSplit.subRoute(0, preFullRouteAfterSplit.size() - 1);
                fullRouteAfterSplit.addLast(fakeVertex, inEdge);
                fullRouteAfterSplit.addLast(endVertex, outEdge);
                fullRouteAfterSplit.setActualStart(route.getActualStart());
                fullRouteAfterSplit.setActualTarget(route.getActualTarget());
                // The rewritten full route replaces the ancestor's copy, so later splitters see
                // the fake vertex too.
                ancestor.setFullRouteAfterSplit(fullRouteAfterSplit);

                logger.info("amr[" + getAmr(splittable).getId() + "] : [direct docking splitter] task split route = " + newRoute.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
                // The new task keeps the original action and action parameter, and its parent is
                // the root ancestor.
                ret.add(new SplitTask(getAncestor(splittable), newRoute, splittable.getAction(), splittable.getActionParam()));
            } else {
                // 单格路线，不做拆分
                ret.add(splittable);
            }
        } else {
            ret.add(splittable);
        }
        return ret;
    }
}
