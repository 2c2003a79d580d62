/*
 * When the amr is recharging, puts a CLOSE_RELAY task ahead of the incoming splittable. That task
 * sits on a one-vertex route built at the amr's current coordinate and is marked not splittable.
 * The incoming splittable itself is always passed on unchanged as the last element. Without an
 * amr, or when it is not recharging, the output holds only the input.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseRelaySplitter extends NestedTaskSplitter {

    private static final Logger logger = LoggerFactory.getLogger(CloseRelaySplitter.class);

    public CloseRelaySplitter() {
        this(null);
    }

    public CloseRelaySplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    @Override
    protected List<Splittable> doSplit(Splittable splittable) {
        List<Splittable> ret = new ArrayList<>();
        // 如果车辆正在充电，先拆出一个基于当前位置的关闭继电器task
        AbstractAmr amr = getAmr(splittable);

        // The relay task is attached to the root ancestor rather than to the splittable being
        // split.
        Splittable parent = getAncestor(splittable);
        Route route = splittable.getRoute();
        Vertex actualStart = route.getActualStart();
        Vertex actualTarget = route.getActualTarget();

        if (amr != null) {
            if (amr.isRecharging()) {
                // The virtual vertex is built from the amr's map id and current coordinate, with
                // the actual start's vertex data passed along.
                Vertex vertex = generatorVirtualVertexByCurrent(amr.getMapId(), actualStart.getVertexPo(), amr.getCoordinate());
                Route build = Route.build(vertex);
                // The one-vertex route keeps the original actual start and actual target.
                build.setActualStart(actualStart);
                build.setActualTarget(actualTarget);
                SplitTask splitTask = new SplitTask(parent, build, TaskTypeEnum.CLOSE_RELAY.getStatus(), "{}");
                // The relay task has "{}" as its action parameter and is marked not splittable.
                splitTask.setSplittable(false);
                ret.add(splitTask);
                logger.info("amr[" + getAmr(splittable).getId() + "] : [close relay splitter] task split route = " + vertex.getVertexPo().getCode());
            }
        }

        // The output holds one or two elements, with the relay task first when there is one.
        ret.add(splittable);
        logger.info("amr[" + (amr != null ? amr.getId() : null) + "] : [close relay splitter] task split route = " + splittable.getRoute().getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));

        return ret;
    }
}
