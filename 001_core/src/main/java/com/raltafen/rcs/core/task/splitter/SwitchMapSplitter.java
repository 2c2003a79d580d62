/*
 * Splits a route at each point where consecutive vertices belong to different maps. At each change
 * it emits a MOVE task for the stretch on the old map, skipped if that stretch is one vertex. It
 * then emits a non-splittable SWITCH_MAP task on a fake copy of the first vertex on the new map,
 * whose parameters name the new map and give a relocation coordinate. The final stretch carries
 * the original action and parameters, and every subtask has the same root task and the same actual
 * start and target.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 切换地图拆分器
 */
public class SwitchMapSplitter extends NestedTaskSplitter {
    private static final Logger logger = LoggerFactory.getLogger(SwitchMapSplitter.class);

    /**
     * No-argument form with a null nested splitter.
     */
    SwitchMapSplitter() {
        super(null);
    }

    public SwitchMapSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    @Override
    protected List<Splittable> doSplit(Splittable splittable) throws TaskSplitException {
        List<Splittable> ret = new ArrayList<>();
        // 获取路线、父节点和amr
        Route route = splittable.getRoute();
        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();
        Splittable ancestor = getAncestor(splittable);
        List<Vertex> allVertexes = route.getAllVertexes(); // 获取任务所有的顶点
        AbstractAmr amr = getAmr(splittable);

        // startIndex marks the first vertex of the stretch not yet emitted, and it moves to each
        // map-change vertex.
        int startIndex = 0;
        // 遍历所有的顶点来拆分
        if (allVertexes.size() > 0) {
            Long mapId = allVertexes.get(0).getVertexPo().getMapId();
            for (int i = 0; i < allVertexes.size(); i++) {
                // 获取当前点的地图id
                Long nextMapId = allVertexes.get(i).getVertexPo().getMapId();
                // Map ids are compared as Long objects with equals, so a vertex with a null map id
                // throws here.
                if (!nextMapId.equals(mapId)) {
                    Vertex vertex = allVertexes.get(i); // 切换地图处的点
                    // For example, with vertices on maps A, A, B, B, at i=2 this stretch is
                    // vertices 0 to 1, a switch task follows at vertex 2, and the final task
                    // covers vertices 2 to 3.
                    Route splitRoute = route.subRoute(startIndex, i); // 获取以startIndex为起点的子路线
                    List<Vertex> splitAllVertex = splitRoute.getAllVertexes();
                    if (splitAllVertex.size() != 1) { // 只有一个点，无需规划
                        splitRoute.setActualStart(actualStart);
                        splitRoute.setActualTarget(actualTarget);
                        logger.info("amr[" + amr.getId() + "] : [switch map splitter] task split route = " + splitRoute.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
                        // The MOVE stretch reuses the original action parameters, not empty ones.
                        ret.add(new SplitTask(ancestor, splitRoute, TaskTypeEnum.MOVE.getStatus(), splittable.getActionParam()));
                    }
                    // The fake vertex copies the real one's create code, so later same-point
                    // checks by create code still treat it as that point.
                    Vertex fakeVertex = generateFakeVertex(vertex);
                    Route switchMapRoute = Route.build(fakeVertex);
                    switchMapRoute.setActualStart(actualStart);
                    switchMapRoute.setActualTarget(actualTarget);
                    String mapName = getTopologyMap(nextMapId).getMapPo().getName(); // 新的地图名称
                    // The new map's name, looked up by its id, is stored under the field "mapId".
                    String nextMapJson = JsonUtils.addField("{}", "mapId", mapName);
                    Coordinate coordinate = new Coordinate(vertex.getVertexPo());
                    logger.info("amr[" + amr.getId() + "] : [switch map splitter] task split route = " + switchMapRoute.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
                    SplitTask switchMapTask = new SplitTask(ancestor, switchMapRoute, TaskTypeEnum.SWITCH_MAP.getStatus(), JsonUtils.addField(nextMapJson, "relocation", coordinate.toSwitchMapString()));
                    // Only the switch task is flagged non-splittable; the move stretches and the
                    // final stretch are not.
                    switchMapTask.setSplittable(false);
                    ret.add(switchMapTask);
                    startIndex = i;
                    mapId = nextMapId;
                }
            }
        }
        // This runs even when no map changes, so a one-map route yields a single task over the
        // whole route.
        Route splitRoute = route.subRoute(startIndex);
        splitRoute.setActualStart(actualStart);
        splitRoute.setActualTarget(actualTarget);
        logger.info("amr[" + amr.getId() + "] : [switch map splitter] task split route = " + splitRoute.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
        ret.add(new SplitTask(ancestor, splitRoute, splittable.getAction(), splittable.getActionParam()));
        return ret;
    }

    protected Vertex generateFakeVertex(Vertex vertex) {
        VertexPo vertexPo = vertex.getVertexPo();
        // A random SWITCH_FAKE code with the original coordinates and theta places the switch task
        // exactly at the change vertex.
        String code = "SWITCH_FAKE" + UUID.randomUUID();
        double x = vertexPo.getX();
        double y = vertexPo.getY();
        double newTheta = vertexPo.getTheta();
        Vertex fakeVertex = FakeUtils.createFakeVertex(code, x, y, newTheta, vertexPo);
        fakeVertex.setCreateCode(vertex.getCreateCode());
        return fakeVertex;
    }
}
