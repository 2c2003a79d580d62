/*
 * Prepares a task for its first dispatch without dividing it. It copies repeated vertices of the
 * route, clears each edge's actual navigation mode for the task's AMR and replaces back edges
 * whose start does not match the route with reversed BACKWARD copies. It then wraps the task
 * itself as the parent of a single SplitTask. These steps act on the edges and route of the task
 * it is given.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.utils.FakeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务第一次调度拆分
 */
public class InitTaskSplitter extends NestedTaskSplitter {

    /**
     * Without a nested splitter, split hands the input task straight to doSplit.
     */
    public InitTaskSplitter() {
        super(null);
    }

    public InitTaskSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    @Override
    public List<Splittable> doSplit(Splittable splittable) {
        List<Splittable> ret = new ArrayList<>();

        Route route = splittable.getRoute();
        AbstractAmr amr = getAmr(splittable);

        turnBackMark(route);

        restoreSplitInfo(splittable,amr);

        backEdgeMarkWhenDeadlock(splittable,amr);

        // The given task itself becomes the parent, and its route is read again after the edits
        // above.
        SplitTask splitTask = new SplitTask(splittable, splittable.getRoute(),
                splittable.getAction(), splittable.getActionParam());
        ret.add(splitTask);

        return ret;
    }

    /**
     * 恢复拆分信息
     */
    private void restoreSplitInfo(Splittable splittable,AbstractAmr amr) {
        List<Edge> allEdges = splittable.getRoute().getAllEdges();

        for (Edge edge : allEdges){
            // Sets this AMR's actual navigation mode on every route edge to null.
            edge.getAmrEdgeInfo(amr.getId()).setActualNavigationMode(null);
        }
    }

    /**
     * 防止死锁，反向标记
     */
    private void backEdgeMarkWhenDeadlock(Splittable splittable,AbstractAmr amr) {
        Route route = splittable.getRoute();
        List<Edge> allEdges = route.getAllEdges();
        List<Vertex> allVertexes = route.getAllVertexes();
        /**
         * 反向边的起点与路径上的点不一致时，用后退导航的虚拟边替换
         */
        for (int i = 0; i <allEdges.size(); i++) {
            Edge edge = allEdges.get(i);
            Boolean isBack = edge.getIsBack();
            // For a back edge whose start vertex id differs from the route vertex at the same
            // index, a reversed copy from its target to its start is made with BACKWARD navigation
            // and GENERAL point mode, and replaceEdge is given index i + 1.
            if (isBack) {
                if (!edge.getStartVertex().getVertexPo().getId().equals(allVertexes.get(i).getId())){
                    Edge fakeEdge = FakeUtils.createFakeEdge(edge.getTargetVertex(), edge.getStartVertex(),
                            edge.getEdgePo());
                    fakeEdge.getEdgePo().setNavigationMode(NavigationModeEnum.BACKWARD.getStatus());
                    fakeEdge.getEdgePo().setPointMode(PointModeEnum.GENERAL.getStatus());
                    //i+1的位置替换原先的
                    route.replaceEdge(fakeEdge,i+1);
                }
            }
        }
    }

}
