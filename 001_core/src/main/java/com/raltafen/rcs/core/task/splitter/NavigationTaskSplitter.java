/*
 * Cuts a walking route into consecutive pieces wherever this AMR's actual navigation mode changes
 * from one edge to the next. Every piece but the last becomes a MOVE task with empty JSON
 * parameters, while the last piece carries the original action and parameters. All pieces keep the
 * original actual start and target and are parented to the top-level task.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按导航模式变化拆分行走任务
 */
public class NavigationTaskSplitter extends NestedTaskSplitter {

    private static final Logger logger = LoggerFactory
            .getLogger(NavigationTaskSplitter.class);

    public NavigationTaskSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    @Override
    protected List<Splittable> doSplit(Splittable splittable) {
        List<Splittable> ret = new ArrayList<>();
        Route route = splittable.getRoute();
        List<Edge> allEdges = route.getAllEdges();

        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();

        Splittable ancestor = getAncestor(splittable);

        AbstractAmr amr = getAmr(splittable);

        int startIndex = 0;


        // Example: modes A, A, B, B, A give changes at i = 2 and i = 4, producing subRoute(0, 3),
        // subRoute(2, 5) and finally subRoute(4); each new piece starts at i, the index of the
        // changed edge.
        if (allEdges.size() > 0) {
            int mode = allEdges.get(0).getAmrEdgeInfo(amr.getId()).getActualNavigationMode();
            for (int i = 0; i < allEdges.size(); i++) {
                Integer currentNavigationMode = allEdges.get(i).getAmrEdgeInfo(amr.getId()).getActualNavigationMode();

                if (!currentNavigationMode.equals(mode)) {
                    Route splitRoute = route.subRoute(startIndex, i + 1);

                    splitRoute.setActualStart(actualStart);
                    splitRoute.setActualTarget(actualTarget);

                    logger.info("amr["+ getAmr(splittable).getId() +"] : [navigation splitter] task split route = "+ splitRoute.getAllVertexes().stream().map(e->e.getVertexPo().getCode()).collect(Collectors.toList()));

                    ret.add(new SplitTask(ancestor, splitRoute, TaskTypeEnum.MOVE.getStatus(), "{}"));
                    startIndex = i;
                    mode = currentNavigationMode;
                }
            }
        }

        // The remainder from the last change point is always emitted, so a route with no edges or
        // no mode change yields exactly one piece.
        Route splitRoute = route.subRoute(startIndex);

        splitRoute.setActualStart(actualStart);
        splitRoute.setActualTarget(actualTarget);

        logger.info("amr["+ getAmr(splittable).getId() +"] : [navigation splitter] task split route = "+ splitRoute.getAllVertexes().stream().map(e->e.getVertexPo().getCode()).collect(Collectors.toList()));

        ret.add(new SplitTask(ancestor, splitRoute,
                splittable.getAction(), splittable.getActionParam()));

        return ret;
    }



}
