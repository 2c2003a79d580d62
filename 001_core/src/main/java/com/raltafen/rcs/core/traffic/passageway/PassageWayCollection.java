/*
 * Answers lookups over one map's parsed passageway data. It holds the passageway list, the pruning
 * maps and the node table taken from WayData, and walks those maps to find where a point joins the
 * looped part of the graph. get scans passageways by isMatch. The getStation methods follow the
 * entry or exit maps one step per recursive call from a point. getBackboneVertex lazily gathers
 * passageway endpoints. The maps are not modified here, but the sets passed to the two group walks
 * are filled in place.
 */
package com.raltafen.rcs.core.traffic.passageway;

import com.raltafen.rcs.core.base.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 通道元素列表
 */
public class PassageWayCollection {

    /**
     * Each passageway paired with its own key; the lookups read only the value.
     */
    private List<Pair<String, PassageWay>> data;

    /**
     * Stays null until the first getBackboneVertex call builds it; later calls reuse it.
     */
    private Set<String> backboneVertex;

    /**
     * Maps a point pruned as a dead end to its first incoming neighbor. Following it repeatedly
     * leads from a branch tip back to where the branch joins the looped part of the graph.
     */
    private HashMap<String, String> fromNode;

    /**
     * 工作站进入坐标关系
     */
    private HashMap<String, String> stationFromNodes;

    /**
     * 工作站出点坐标关系
     */
    private HashMap<String, String> stationToNodes;

    /**
     * Reverse of fromNode: maps the neighbor to the pruned point. If several points hang from one
     * neighbor, only the last one recorded is kept.
     */
    private HashMap<String, String> toNode;

    /**
     * Parsed nodes by vertex code, used for degree checks and station element sets.
     */
    private HashMap<String, PassageWayParser.Node> nodes;

    /**
     * Takes every map and the node table from WayData by reference; backboneVertex is left for the
     * first getBackboneVertex call.
     */
    public PassageWayCollection(WayData wayData) {

        List<PassageWay> passageWays = wayData.getPassageWays();

        this.fromNode = wayData.getFromNodes();

        this.data = passageWays.stream().map(e -> new Pair<>(e.getKey(), e)).collect(Collectors.toList());

        this.nodes = wayData.getNodes();

        this.toNode = wayData.getToNodes();

        this.stationFromNodes = wayData.getStationFromNodes();

        this.stationToNodes = wayData.getStationToNodes();
    }


    /**
     * 获取包含在指定元素的所有通道
     *
     * @param key 元素编号
     * @return 包含在指定元素的所有通道
     */
    public List<PassageWay> get(String key) {
        List<PassageWay> passageWays = new ArrayList<>();
        for (Pair<String, PassageWay> datum : data) {

            PassageWay value = datum.getValue();

            // Every passageway whose isMatch accepts the key is returned, so the list is empty,
            // never null, when nothing matches.
            if (value.isMatch(key))
                passageWays.add(value);
        }


        return passageWays;
    }

    /**
     * 获取坐标点环形通道入口
     */
    public String getStationPassageWayElement(String stationPoint) {

        //没有出入点返回null
        if (this.fromNode.isEmpty())
            return null;

        //获取入点坐标, 如果能获取到, 继续向前找, 否则返回
        String from = this.fromNode.get(stationPoint);

        // Example: with fromNode S2->S1 and S1->R and no entry for R, a call with S2 recurses to
        // S1, then to R, and returns R. A point with no entry returns itself.
        String result = stationPoint;

        if (null != from)
            result = getStationPassageWayElement(from);

        return result;
    }

    /**
     * 获取坐标点直线通道入口
     */
    public String getStationEnterFrom(String stationPoint) {

        //没有出入点返回null
        if (this.stationFromNodes.isEmpty())
            return null;

        //获取入点坐标, 如果能获取到, 继续向前找, 否则返回
        String from = this.stationFromNodes.get(stationPoint);

        // Same walk over stationFromNodes, which only holds points pruned in the station pass. It
        // stops at the first point that was not pruned in that pass.
        String result = stationPoint;
        if (null != from)
            result = getStationEnterFrom(from);

        return result;
    }

    public HashSet<String> getBelongStationList(String stationPoint) {

        //没有出入点返回null
        if (this.stationToNodes.isEmpty())
            return null;

        // Returns null both when no station points were pruned at all and when the code is
        // unknown; the manager treats null as no group.
        PassageWayParser.Node node = this.nodes.get(stationPoint);

        if (null == node)
            return null;

        // Returns the node's own set rather than a copy, so a caller that changes it changes the
        // parsed data.
        return node.getStationElements();
    }


    /**
     * 获取工作站的选定通道的小环通道点
     *
     * @param stationPoint 当前点
     * @param stationGroup 小环元素列表
     */
    public HashSet<String> getStationFromEnterPoint(String stationPoint, HashSet<String> stationGroup) {

        //没有出入点返回原列表
        if (this.fromNode.isEmpty())
            return stationGroup;

        //获取入点坐标, 如果能获取到, 继续向前找, 否则返回
        String from = this.fromNode.get(stationPoint);

        // A point without an incoming entry is the junction itself and is not added.
        if (null == from)
            return stationGroup;

        // Example: with fromNode S->A and A->B, S and A of degree 2 and B of degree 3, this adds
        // S, recurses to A, adds A, sees B above 2 and stops, giving {S, A}.
        stationGroup.add(stationPoint);

        //如果当前节点的度大于2，不向前找
        if (this.nodes.get(stationPoint) != null && this.nodes.get(stationPoint).getDegree() > 2)
            return stationGroup;

        //如果入节点的度大于2，不向前找
        if (this.nodes.get(from) != null && this.nodes.get(from).getDegree() > 2)
            return stationGroup;

        //否则向前
        getStationFromEnterPoint(from, stationGroup);

        return stationGroup;
    }


    /**
     * 获取工作站的选定通道的直线通道点
     *
     * @param stationPoint 当前点
     * @param stationGroup 小环元素列表
     */
    public HashSet<String> getStationToEnterPoint(String stationPoint, HashSet<String> stationGroup) {

        //没有出入点返回原列表
        if (this.toNode.isEmpty())
            return stationGroup;

        //获取出点坐标, 如果能获取到, 继续向后找, 否则返回
        String to = this.toNode.get(stationPoint);

        // A point with no outgoing entry is not added and ends the walk.
        if (null == to)
            return stationGroup;

        stationGroup.add(stationPoint);

        //如果当前点度不为2,不向前找
        if (this.nodes.get(stationPoint) != null && this.nodes.get(stationPoint).getDegree() != 2)
            return stationGroup;

        //如果出节点的度不为2 (小环通道出口)，添加出节点后不再继续找
        if (this.nodes.get(to) != null && this.nodes.get(to).getDegree() != 2) {

            // The exit point itself is included here, unlike the entry walk, which never adds the
            // junction it stops at.
            stationGroup.add(to);

            return stationGroup;
        }

        //否则向前
        getStationToEnterPoint(to, stationGroup);

        return stationGroup;
    }

    /**
     * 获取骨干线路上的点
     */
    public Set<String> getBackboneVertex() {
        if (backboneVertex == null) {
            backboneVertex = new HashSet<>();
            // Both ends of every passageway count as backbone points; inner points are not added.
            data.forEach(e -> {
                PassageWay value = e.getValue();
                backboneVertex.add(value.getFirst());
                backboneVertex.add(value.getEnd());
            });
        }
        return backboneVertex;
    }


}
