package com.raltafen.rcs.core.router.algorithm;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.GraphVertex;
import com.raltafen.rcs.core.utils.CollectionUtils;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.Graphs;
import org.jgrapht.alg.interfaces.ShortestPathAlgorithm;
import org.jgrapht.alg.shortestpath.TreeSingleSourcePathsImpl;
import org.jgrapht.alg.util.Pair;

/**
 * 自定义转弯权重的迪杰斯特拉算法迭代器
 *
 * @param <V> the graph vertex type
 * @param <E> the graph edge type
 */
class TurnCostDijkstraClosestFirstIterator<V, E> implements Iterator<V>
{

    /**
     * The underlying graph to traverse.
     */
    private final Graph<V, E> graph;

    /**
     * Priority queue of vertices ordered by their current distance.
     */
    private final FibHeap<QueueEntry> heap;

    /**
     * Maintains a 1-to-1 mapping between graph vertices and heap elements.
     */
    private final Map<V, FibNode<QueueEntry>> seen;

    /**
     * Source vertex.
     */
    private final V source;

    // used for abort iteration when radius is reached
    private final double radius;

    // 转弯代价因子
    private double turnFactor;
    // 全返代价因子
    private double fullbackTheta;

    // 机器车头方向弧度值
    private double theta;

    // 满载/空载状态
    private boolean isEmpty;

    /**
     * 记录转弯受限的路口
     */
    private final Set<V> turnover;

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public Map<V, FibNode<QueueEntry>> getSeen() {
        return seen;
    }

    public TurnCostDijkstraClosestFirstIterator(Graph<V, E> graph, V source)
    {
        this(graph, source, Double.POSITIVE_INFINITY);
    }

    /**
     * Constructor.
     * 
     * @param graph
     *            the graph to be iterated.
     * @param source
     *            the source vertex.
     * @param radius
     *            the search radius centered at the source vertex.
     */
    public TurnCostDijkstraClosestFirstIterator(Graph<V, E> graph, V source, double radius)
    {
        this.graph = Objects.requireNonNull(graph, "Graph cannot be null");

        this.source = Objects.requireNonNull(source, "Sourve vertex cannot be null");

        if (radius < 0) {
            throw new IllegalArgumentException("Radius must be non-negative");
        }
        this.radius = radius;

        heap = new FibHeap<>();
        seen = new HashMap<>();
        turnover = new HashSet<>();

        // The source starts at distance 0 with a null incoming edge. The null edge tells
        // calculateTurnCost to compare against the robot heading theta instead of a previous edge.
        updateDistance(source, null, 0D, new ArrayList<>(), new ArrayList<>());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // stop if the queue is empty; if radius being reached, clear the queue and stop
        if (heap.isEmpty()) {
            return false;
        }

        FibNode<QueueEntry> vNode = heap.min();

        double vDistance = vNode.getKey();

        // Keys leave the heap in ascending order, so once the minimum exceeds the radius nothing
        // else fits within it. Clearing the heap keeps later calls returning false.
        if (radius < vDistance) {
            heap.clear();
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#next()
     */
    @Override
    public V next()
    {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        FibNode<QueueEntry> vNode = heap.min();
        V v = vNode.getData().v;
        // 上一条边
        E lastEdge = vNode.getData().e;
        List<V> vList = vNode.getData().vList;
        List<E> eList = vNode.getData().eList;
        // This is set false when the vertex meets its first forbidden turn. The vertex then stays
        // queued instead of being settled.
        boolean flag = true;

        // settle this vertex
        double vDistance = vNode.getKey();

        // examine all outgoing edges of v
        Set<E> es = graph.outgoingEdgesOf(v);
        for (E e : es) {
            V u = Graphs.getOppositeVertex(graph, e, v);
            // vi表示路径中的当前节点
            V vi = vList.get(vList.size() - 1);
            // 如果u已在路径中，则不添加
            // 如果边为禁行边，则不添加
            if (CollectionUtils.containAll(vList, Lists.newArrayList(vi, u)) || forbid(e)) {
                continue;
            }
            double eWeight = graph.getEdgeWeight(e);
            double turnWight = calculateTurnCost(lastEdge, e, !isEmpty);
            // -1 marks a forbidden turn from the incoming edge. Only the first such hit per vertex
            // keeps the vertex queued. Later hits just skip the edge, because the vertex is
            // already in turnover.
            if (turnWight == -1) {
                if (!turnover.contains(v)) {
                    flag = false;
                    turnover.add(v);
                }
                continue;
            }
            if (eWeight < 0) {
                throw new IllegalArgumentException("Negative edge weight not allowed");
            }

            // The new cost adds edge weight and turn cost, e.g. 5 + 3 + (π/2 × 2 ≈ 3.14) ≈ 11.14.
            updateDistance(u, e, vDistance + eWeight + turnWight, vList, eList);
        }
        if (flag) {
            heap.removeMin();
        } else {
            // The node is re-keyed to infinity instead of removed. A later path arriving at any
            // finite cost then replaces its incoming edge and path, and the blocked turns get
            // rechecked.
            heap.update(vNode, Double.POSITIVE_INFINITY);
        }

        return v;
    }

    /**
     * 如果下一个节点有转弯方向限制，则判断与上一个边的方向并设置权重
     * @param e1 上一条边，起始节点时为null
     * @param e2 当前边
     * @return 转弯代价，受限时返回-1
     */
    private double calculateTurnCost(E e1, E e2, boolean isPresent)
    {
        // Edges that are not Edge instances add no turn cost and are never refused.
        if (e2 instanceof Edge) {
            //　下一个边的行驶状态
            Integer navigationMode2 = ((Edge) e2).getEdgePo().getNavigationMode();
            // A missing mode counts as 0, so the heading equals the edge angle.
            if (navigationMode2 == null) {
                navigationMode2 = 0;
            }
            // 没有前一个边，则为起始节点
            if (e1 == null) {
                V startSource = graph.getEdgeSource(e2);
                if (!(startSource instanceof GraphVertex)) {
                    return 0;
                }
                //　起始节点的可否倒车配置
                VertexPo startVertex = ((GraphVertex) startSource).getVertexPo();
                // Reversing is forbidden here when the flag is 1, or when it is 2 and the robot is
                // loaded. && binds before ||.
                if (startVertex.getForbiddenBack() != null && (startVertex.getForbiddenBack() == 1 || startVertex.getForbiddenBack() == 2 && isPresent)) {
                    // 计算当前边角度
                    double theta2 = getTheta(((Edge) e2).getAngle(), navigationMode2);
                    double r = FlatUtils.getAngle(theta2, this.theta);
                    // A heading change beyond fullbackTheta is refused. While fullbackTheta is
                    // left at 0, any difference above 0 is refused.
                    if (r > this.fullbackTheta) {
                        return -1;
                    }
                }
                return 0;
            }
            // 获取起点顶点 存在getEdgeSource返回为String类型的时候
            V tempGraph = graph.getEdgeSource(e1);
            // The source may not be a GraphVertex. In that case no turn cost applies and no
            // restriction is checked.
            if (!(tempGraph instanceof GraphVertex)) {
                return 0;
            }
            VertexPo startVertex1 = ((GraphVertex) tempGraph).getVertexPo();
            // 获得柱终点
            VertexPo endVertex1 = ((GraphVertex) graph.getEdgeTarget(e1)).getVertexPo();
            // 获得线段起点
            VertexPo startVertex2 = ((GraphVertex) graph.getEdgeSource(e2)).getVertexPo();
            //　获得线段终点
            VertexPo endVertex2 = ((GraphVertex) graph.getEdgeTarget(e2)).getVertexPo();
            // 当前边起点禁止倒车时，判断前后两条边的车头角度差
            if (startVertex2.getForbiddenBack() != null && (startVertex2.getForbiddenBack() == 1 || startVertex2.getForbiddenBack() == 2 && isPresent)) {
                //　上一个边的行驶状态
                Integer navigationMode1 = ((Edge) e1).getEdgePo().getNavigationMode();
                if (navigationMode1 == null) {
                    navigationMode1 = 0;
                }
                // 计算前一个边的车头角度
                double theta1 = getTheta(((Edge) e1).getAngle(), navigationMode1);
                // 计算当前边角度
                double theta2 = getTheta(((Edge) e2).getAngle(), navigationMode2);
                double r = FlatUtils.getAngle(theta1, theta2);
                if (r > this.fullbackTheta) {
                    return -1;
                }
            }

            // The turn angle in radians is multiplied by turnFactor, e.g. a right-angle turn with
            // factor 2 costs π/2 × 2 ≈ 3.14.
            return getTheta(startVertex1, endVertex1, startVertex2, endVertex2) * turnFactor;
        }
        return 0;
    }

    /**
     * 核对车头必须朝向
     * @param theta 边角度值
     * @param navigationMode 边行驶方向
     * @return 车头角度
     */
    private double getTheta(double theta, int navigationMode) {
        // Mode 1 reverses the heading, and modes 3 and 4 rotate it a quarter turn either way. Any
        // other mode keeps the edge angle. The sum is not wrapped into a fixed range.
        if (navigationMode == 0) {
            return theta;
        } else if (navigationMode == 1) {
            return Math.PI + theta;
        } else if (navigationMode == 3) {
            return (Math.PI / 2) + theta;
        } else if (navigationMode == 4) {
            return theta - (Math.PI / 2);
        }
        return theta;
    }

    /**
     * 计算转弯角
     * @return 两条线段方向的夹角绝对值
     */
    private double getTheta(VertexPo startVertex1, VertexPo endVertex1, VertexPo startVertex2, VertexPo endVertex2) {
        //获得两点，创造向量
        double angel1 = Math.atan2((endVertex1.getY() - startVertex1.getY()), (endVertex1.getX() - startVertex1.getX()));
        double angel2 = Math.atan2((endVertex2.getY() - startVertex2.getY()), (endVertex2.getX() - startVertex2.getX()));
        // atan2(sin, cos) wraps the difference into [-π, π], so abs gives [0, π]. For example,
        // 170° and -170° differ by 340°, which wraps to -20°, giving 20°.
        double cos = angel1 - angel2;
        return Math.abs(Math.atan2(Math.sin(cos), Math.cos(cos)));
    }

    /**
     * 判断边是否行驶方向受限
     * @param e 待判断的边
     * @return 受限时返回true
     */
    private boolean forbid(E e) {
        if (e instanceof Edge) {
            EdgePo edgePo = ((Edge) e).getEdgePo();
            Integer forbiddenEmpty = edgePo.getForbiddenEmpty();
            // Flag value 1 closes the edge to an empty robot; forbiddenFull 1 closes it to a
            // loaded one.
            if (forbiddenEmpty != null && forbiddenEmpty == 1 && isEmpty) {
                return true;
            }
            Integer forbiddenFull = edgePo.getForbiddenFull();
            if (forbiddenFull != null && forbiddenFull == 1 && !isEmpty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the single-source paths built from the computed shortest-path
     * distances and their corresponding predecessors.
     * 
     * @return the single-source paths
     */
    public ShortestPathAlgorithm.SingleSourcePaths<V, E> getPaths()
    {
        return new TreeSingleSourcePathsImpl<>(graph, source, getDistanceAndPredecessorMap());
    }

    /**
     * Generates a map of shortest-path distances and their corresponding
     * predecessors from the vertex set already visited. The method will produce
     * correct results only the main search loop is completed, i.e. the
     * iteration has reached an end or the radius already during the search, or
     * the algorithm was executed on an unweighted graph.
     * 
     * @return a map of shortest-path distances and their corresponding
     *         predecessors
     */
    public Map<V, Pair<Double, E>> getDistanceAndPredecessorMap()
    {
        Map<V, Pair<Double, E>> distanceAndPredecessorMap = new HashMap<>();

        for (FibNode<QueueEntry> vNode : seen.values()) {
            double vDistance = vNode.getKey();

            // Vertices keyed beyond the radius are left out, including any left at infinite key
            // when the radius is finite.
            if (radius < vDistance) {
                continue;
            }

            V v = vNode.getData().v;
            distanceAndPredecessorMap.put(v, Pair.of(vDistance, (vNode.getData()).e));
        }

        return distanceAndPredecessorMap;
    }

    // update the distance of v, from seen to unseen
    private void updateDistance(V v, E e, double distance, List<V> vList, List<E> eList)
    {
        FibNode<QueueEntry> node = seen.get(v);
        // Fresh copies give each vertex its own path, so extending one vertex never alters the
        // path stored at its predecessor.
        List<V> newVList = new ArrayList<>(vList);
        newVList.add(v);
        List<E> newEList = new ArrayList<>(eList);
        // Only the source has a null edge, so a path always holds one more vertex than edges.
        if (e != null) newEList.add(e);
        if (node == null) {
            node = new FibNode<>(new QueueEntry(e, v, newVList, newEList), distance);
            heap.insert(node);
            seen.put(v, node);
        } else if (distance < node.getKey())
        {
            heap.update(node, distance);
            node.getData().e = e;
            node.getData().vList = newVList;
            node.getData().eList = newEList;
        }
    }

    public void setTurnFactor(double turnFactor) {
        this.turnFactor = turnFactor;
    }

    public void setFullbackTheta(double fullbackTheta) {
        this.fullbackTheta = fullbackTheta;
    }

    // stores entries in the priority queue
    class QueueEntry
    {
        /**
         * e is the last edge into v. It serves as the predecessor and as the previous edge for
         * turn cost.
         */
        E e;
        V v;
        List<V> vList;
        List<E> eList;

        public QueueEntry(E e, V v, List<V> vList, List<E> eList) {
            this.e = e;
            this.v = v;
            this.vList = vList;
            this.eList = eList;
        }

    }
}
