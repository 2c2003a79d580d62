/*
 * Turns one map's edge list into passageway data. parse builds a Node per vertex with its outgoing
 * and incoming neighbors, then computes degrees and each node's reachable station elements. It
 * then prunes dead ends twice, recording each pruned point's first incoming neighbor: once over
 * non-route, non-rest points in the live nodes, and once over all points in copies. After degrees
 * are refreshed, dfs starts from every node whose degree is not 2 and follows two-way edges
 * through degree-2 nodes. It records a PassageWay each time it reaches another node of degree
 * other than 2.
 */
package com.raltafen.rcs.core.traffic.passageway;

import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class PassageWayParser {

    /**
     * Source of the topology map; it is looked up again for every vertex type check.
     */
    @Resource
    private Graph graph;

    public WayData parse(Long mapId) {

        // Keyed by vertex code. getIfAbsent plus the two puts create a node the first time a code
        // appears on either end of an edge.
        HashMap<String, Node> nodes = new HashMap<>();

        List<Edge> edges = graph.getTopologyMap(mapId).getEdges();
        for (Edge edge : edges) {
            String source = edge.getEdgePo().getSource();
            String target = edge.getEdgePo().getTarget();

            Node sourceNode = getIfAbsent(nodes, source);
            Node targetNode = getIfAbsent(nodes, target);

            // A duplicate edge adds the same neighbor twice to these lists, but degree counts
            // distinct neighbors, so it is unaffected.
            sourceNode.to.add(targetNode.name);
            targetNode.from.add(sourceNode.name);

            nodes.put(source, sourceNode);
            nodes.put(target, targetNode);
        }

        // Degrees must exist before pruning, and station sets are built on the full graph before
        // any edge is removed.
        nodes.forEach((k, e) -> e.calculateDegree());
        nodes.forEach((k, e) -> e.calculateStationElement(e, mapId, nodes));
        //清除非法字段
        RelationNode relationNode = removeIllegalElements(nodes, mapId);

        // The first pruning pass removed links from these live nodes, so degrees are recomputed
        // before they decide where passageways start.
        nodes.forEach((k, e) -> {

            e.calculateDegree();

        });

        Collection<Node> values = nodes.values();
        Iterator<Node> iterator = values.iterator();

        List<PassageWay> result = new ArrayList<>();
        // Shared by all dfs calls, so a node already walked from one start is not walked again
        // from another.
        List<String> marked = new ArrayList<>();
        while (iterator.hasNext()) {
            Node next = iterator.next();

            // Only junctions and ends (degree other than 2) start a walk; degree-2 nodes are only
            // passed through.
            if (next.degree != 2) {
                PassageWay passageWay = new PassageWay();
                passageWay.setElements(new ArrayList<>());
                passageWay.setSpecialElements(new HashSet<>());
                dfs(passageWay, result, next, nodes, marked);
            }
        }

        return new WayData(relationNode, result, nodes);
    }

    /**
     * Appends node to passageWay, then handles each successor in turn. A one-way edge resets the
     * walk to its start, and an already marked node is skipped. A node whose degree is not 2
     * closes a copy of the path as a finished passageway and resets the walk. Any other node
     * continues the walk. Example: for A<->B<->C with A and C of degree 1 and B of degree 2,
     * starting at A marks A, steps through B and records A,B,C.
     */
    private void dfs(PassageWay passageWay, List<PassageWay> result, Node node, Map<String, Node> nodes, List<String> marked) {
        passageWay.getElements().add(node.name);
        passageWay.getSpecialElements().addAll(node.stationElements);
        marked.add(node.name);

        for (String nextName : node.to) {
            Node next = nodes.get(nextName);
            // The successor has no edge back, so this link cannot be part of a two-way passageway.
            if (!next.to.contains(node.name)) {
                prepareStart(passageWay, nodes);
            } else if (marked.contains(nextName)) {
                continue;
            } else if (next.degree != 2) {
                // The end node goes only into the copy and is not marked, so it can still start
                // its own walk later.
                PassageWay newPassageWay = new PassageWay(passageWay);
                newPassageWay.getElements().add(next.name);
                newPassageWay.getSpecialElements().addAll(next.stationElements);
                newPassageWay.buildKey();
                result.add(newPassageWay);
                prepareStart(passageWay, nodes);
            } else {
                dfs(passageWay, result, next, nodes, marked);
            }
        }

    }

    /**
     * Cuts the elements back to the first one and resets the station elements to that start node's
     * set, so the next successor begins a fresh passageway from the same start.
     */
    private void prepareStart(PassageWay passageWay, Map<String, Node> nodes) {
        passageWay.setElements(passageWay.getElements().subList(0, 1));
        String temp = passageWay.getElements().get(0);
        Node tempNode = nodes.get(temp);
        passageWay.setSpecialElements(new HashSet<>(tempNode.stationElements));
    }

    /**
     * Builds the four pruning maps. The first loop prunes the live nodes, limited to non-route,
     * non-rest points. The second prunes copies of all nodes taken before any pruning, so its
     * result does not depend on the first.
     */
    private RelationNode removeIllegalElements(Map<String, Node> nodes, Long mapId) {
        HashMap<String, String> fromNode = new HashMap<>();
        HashMap<String, String> toNode = new HashMap<>();
        HashMap<String, String> stationFromNode = new HashMap<>();
        HashMap<String, String> stationToNode = new HashMap<>();
        HashSet<Node> stationNode = new HashSet<>();
        HashMap<String, Node> nodeMap = new HashMap<>();

        for (Node node : nodes.values()) {

            Node n = new Node(node);

            nodeMap.put(node.name, n);

            // Vertex type comes from the topology map; route and rest points are kept out of the
            // first pass.
            int nodeType = graph.getTopologyMap(mapId).getVertex(node.name).getVertexPo().getType();

            if (nodeType == VertexTypeEnum.ROUTE.getStatus() || nodeType == VertexTypeEnum.REST.getStatus())
                continue;

            stationNode.add(node);
        }

        boolean continueRemove = true;

        while (continueRemove) {
            // 循环删除小环外线路，没有通道可以通过的元素
            continueRemove = false;
            Iterator<Node> iterator = stationNode.iterator();
            while (iterator.hasNext()) {
                Node next = iterator.next();
                // 修正小环外元素的度
                next.calculateDegree();

                // A point with one distinct neighbor is a dead end. It is unlinked from its
                // neighbors, which can turn them into dead ends, so the outer loop repeats until a
                // pass removes nothing. Degree-0 points are never removed. Example: for
                // R<->S1<->S2 with stations S1 and S2, S2 goes first (S2->S1 recorded), then S1
                // (S1->R).
                if (next.degree == 1) {
                    continueRemove = true;
                    next.from.forEach(node -> nodes.get(node).to.remove(next.name));
                    next.to.forEach(node -> nodes.get(node).from.remove(next.name));

                    //将通往此站的成员加入进入点列表
                    if (next.from.size() != 0) {
                        stationFromNode.put(next.name, next.from.get(0));
                        stationToNode.put(next.from.get(0), next.name);
                    }

                    iterator.remove();
                }
            }
        }

        boolean continueSearch = true;
        while (continueSearch) {
            // 循环删除小环以内，没有出入口的元素
            continueSearch = false;
            // Same pruning on the copies, route and rest points included; it fills fromNode and
            // toNode.
            Iterator<Node> iterator = nodeMap.values().iterator();
            while (iterator.hasNext()) {
                Node next = iterator.next();
                // 修正小环内元素的度
                next.calculateDegree();
                // 如果为端点，继续寻找
                if (next.degree == 1) {
                    continueSearch = true;
                    next.from.forEach(node -> nodeMap.get(node).to.remove(next.name));
                    next.to.forEach(node -> nodeMap.get(node).from.remove(next.name));

                    //寻找入口
                    if (next.from.size() != 0) {
                        fromNode.put(next.name, next.from.get(0));
                        toNode.put(next.from.get(0), next.name);
                    }

                    iterator.remove();
                }
            }
        }

        return new RelationNode(fromNode, toNode, stationFromNode, stationToNode);
    }

    /**
     * Returns the existing node, or a fresh one with empty lists. A fresh node is not put into the
     * map here; the caller does that.
     */
    private Node getIfAbsent(Map<String, Node> nodes, String code) {
        Node node = nodes.get(code);
        if (node == null) {
            node = new Node();
            node.name = code;
            node.to = new ArrayList<>();
            node.from = new ArrayList<>();
            node.stationElements = new HashSet<>();
        }
        return node;
    }

    /**
     * Mutable adjacency record of one vertex. Equality and hash use only name, so a copy equals
     * its original and a HashSet holds one node per vertex code.
     */
    class Node {

        Node() {

        }

        /**
         * Gives the copy its own lists and set, so pruning the copy leaves the original's
         * neighbors unchanged.
         */
        Node(Node node) {
            this.degree = node.degree;
            this.name = node.name;
            this.to = new ArrayList<>(node.to);
            this.from = new ArrayList<>(node.from);
            this.stationElements = new HashSet<>(node.stationElements);
        }

        /**
         * 顶点编号
         */
        private String name;

        /**
         * 离开的
         */
        private List<String> to;

        /**
         * 进入
         */
        private List<String> from;

        /**
         * 点的出入度（相邻点的个数）
         */
        private int degree;

        /**
         * 如果是小环通道，需要获取小环包含的整个元素列表
         */
        private HashSet<String> stationElements;

        /**
         * Counts distinct neighbors over both directions, so a two-way link counts once. Example:
         * to [B] and from [B, C] give degree 2.
         */
        private void calculateDegree() {
            Set<String> set = new HashSet<>();
            if (to != null && to.size() > 0)
                set.addAll(to);
            if (from != null && from.size() > 0)
                set.addAll(from);
            this.degree = set.size();
        }

        /**
         * 递归收集从该点出发可往返到达的非路线、非休息点元素
         */
        private void calculateStationElement(Node node, Long mapId, Map<String, Node> nodes) {

            // Adds into this node's set while recursing with the neighbor as node. The set thus
            // grows to every non-route, non-rest point reachable from the start over two-way
            // edges. The contains check stops repeats, and the start itself can be added when a
            // neighbor leads back to it.
            TopologyMap topologyMap = PassageWayParser.this.graph.getTopologyMap(mapId);

            for (String n : node.to) {

                Node tempNode = nodes.get(n);

                boolean canBack = tempNode.to.contains(node.name);

                // Route and rest points end the search and are not collected.
                int vertexType = topologyMap.getVertex(n).getVertexPo().getType();

                if (vertexType != VertexTypeEnum.REST.getStatus() &&
                        vertexType != VertexTypeEnum.ROUTE.getStatus() &&
                        !stationElements.contains(n) && canBack) {
                    stationElements.add(n);
                    calculateStationElement(tempNode, mapId, nodes);
                }
            }
        }

        public int getDegree() {
            return degree;
        }

        public HashSet<String> getStationElements() {
            return stationElements;
        }


        @Override
        public String toString() {
            return "Node{" +
                    "name='" + name + '\'' +
                    ", to=" + to +
                    ", from=" + from +
                    ", degree=" + degree +
                    ", stationElements=" + stationElements +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;

            Node node = (Node) o;
            return Objects.equals(name, node.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }
}
