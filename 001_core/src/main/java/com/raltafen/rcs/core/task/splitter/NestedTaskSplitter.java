/*
 * Base of a chain of decorating splitters: each instance wraps a nested splitter, runs it first,
 * then applies its own doSplit to every resulting task that still reports itself splittable. The
 * innermost splitter therefore acts first and the outermost last. Subclasses share helpers that
 * walk Nestable parents to the RunningTask for its AMR or the task itself, build virtual vertices
 * and copied edges, compute distances, fetch topology maps from the injected graph and copy
 * repeated vertices in a route.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.Nestable;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.utils.FakeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.BeanUtils;

/**
 * 任务拆分类均应继承该类
 */
public abstract class NestedTaskSplitter extends AutoInjectDomain implements TaskSplitter {

    /**
     * 被嵌套拆分者
     */
    private TaskSplitter nestedSplitter;

    @DomainInject
    private Graph graph;

    /**
     * A null nested splitter makes split process the input task directly.
     */
    public NestedTaskSplitter(TaskSplitter nestedSplitter) {
        this.nestedSplitter = nestedSplitter;
    }

    @Override
    public List<Splittable> split(Splittable splittable) throws TaskSplitException {
        List<Splittable> tmp = new ArrayList<>();

        if (nestedSplitter != null) {
            tmp.addAll(nestedSplitter.split(splittable));
        } else {
            tmp.add(splittable);
        }

        List<Splittable> ret = new ArrayList<>();
        for (Splittable task : tmp) {
            // Tasks reporting splittable() false pass through unchanged and keep their place in
            // the order.
            if (task.splittable()) {
                ret.addAll(doSplit(task));
            } else {
                ret.add(task);
            }
        }
        return ret;
    }

    protected abstract List<Splittable> doSplit(Splittable splittable) throws TaskSplitException;

    /**
     * 递归获取顶层任务的Amr
     *
     * @param splittable
     * @return
     */
    protected AbstractAmr getAmr(Splittable splittable) {
        // Follows Nestable parents recursively until a RunningTask supplies the AMR; null input or
        // a chain that reaches a task of neither kind yields null. The Nestable check comes first,
        // so a task that is both is treated as Nestable.
        if (splittable == null) {
            return null;
        }
        AbstractAmr amr = null;
        if (splittable instanceof Nestable) {
            Nestable nestable = (Nestable) splittable;
            Splittable parent = (Splittable) nestable.getParent();
            amr = getAmr(parent);
        } else if (splittable instanceof RunningTask) {
            RunningTask runningTask = (RunningTask) splittable;
            amr = runningTask.getAmr();
        }
        return amr;
    }

    /**
     * 递归获取顶层任务
     *
     * @param splittable
     * @return
     */
    protected Splittable getAncestor(Splittable splittable) {
        // Returns the first RunningTask reached through Nestable parents, or null if none is
        // reached; as in getAmr, the Nestable check takes precedence.
        if (splittable == null){
            return null;
        }
        Splittable ancestor = null;
        if (splittable instanceof Nestable) {
            Nestable nestable = (Nestable) splittable;
            Splittable parent = (Splittable) nestable.getParent();
            ancestor = getAncestor(parent);
        } else if (splittable instanceof RunningTask) {
            ancestor = splittable;
        }
        return ancestor;
    }


    /**
     * 根据新坐标点虚拟一个节点
     *
     * @param mapId      地图Id
     * @param vertex     原点实体点
     * @param coordinate 新坐标
     * @return
     */
    protected Vertex generatorVirtualVertexByCurrent(Long mapId, VertexPo vertex, Coordinate coordinate) {
        // The random UUID suffix gives each virtual vertex a distinct code on every call.
        return FakeUtils.createFakeVertex("DOCK_FAKE"+ UUID.randomUUID(), coordinate, vertex, mapId);
    }

    /**
     * 计算两个顶点之间的距离
     *
     * @param v1 vertex1
     * @param v2 vertex2
     * @return 距离
     */
    protected  double calDistance(Vertex v1, Vertex v2){
        // Euclidean distance on the stored coordinates: points (0, 0) and (3, 4) give 5.
        return Math.sqrt(Math.pow(v1.getVertexPo().getX() - v2.getVertexPo().getX(), 2) +
                Math.pow(v1.getVertexPo().getY() - v2.getVertexPo().getY(), 2));
    }

    /**
     * @param source 起点
     * @param target 目标点
     * @return
     */
    protected Edge buildEdge(Vertex source, Vertex target, Edge referenceEdge) {
        //所有导航属性都当做之前路径上的边对待，特殊情况需要更改反向导航
        EdgePo edgePo = referenceEdge.getEdgePo();
        // The new edge takes every property from the reference edge's EdgePo; callers flip its
        // navigation mode afterwards where needed.
        return FakeUtils.createFakeEdge(source, target, edgePo);
    }



    /**
     * 获取拓扑地图
     *
     * @param id map ID
     * @return 对应id
     */
    protected TopologyMap getTopologyMap(Long id){
        return graph.getTopologyMap(id);
    }

    /**
     * 将路径中重复出现的点替换为副本点
     * @param route 路径route
     */
    protected void turnBackMark(Route route) {
        // For each pair i < j with equal ids, the later entry is replaced by a copy whose code
        // gains the suffix _COPY_FAKE and which keeps the create code; for ids A, B, A only index
        // 2 is replaced. Replacements are written into the list returned by getAllVertexes.
        List<Vertex> allVertexes = route.getAllVertexes();

        for (int i = 0; i < allVertexes.size(); i++) {
            Vertex firstVertex = allVertexes.get(i);
            for (int j = i + 1; j < allVertexes.size(); j++) {
                Vertex secondVertex = allVertexes.get(j);
                if (firstVertex.getId().equals(secondVertex.getId())) {
                    Vertex fullBackVertex = new Vertex();
                    VertexPo vertexPo = new VertexPo();
                    BeanUtils.copyProperties(secondVertex.getVertexPo(), vertexPo);
                    vertexPo.setCode(secondVertex.getVertexPo().getCode() + "_COPY_FAKE");
                    fullBackVertex.setCreateCode(secondVertex.getCreateCode());
                    fullBackVertex.setVertexPo(vertexPo);
                    allVertexes.set(j, fullBackVertex);
                }
            }
        }
    }



}
