package com.raltafen.rcs.core.router.algorithm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.interfaces.ShortestPathAlgorithm;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;

public class TurnCostDijkstraShortestPath<V, E> extends BaseShortestPathAlgorithm<V, E> {
    /**
     * Cut-off radius to limit execution to paths within the radius.
     */
    private final double radius;
    /**
     * turnFactor and fullbackTheta stay 0 until their setters are called.
     */
    private double turnFactor;
    private double fullbackTheta;

    public TurnCostDijkstraShortestPath(Graph<V, E> graph)
    {
        this(graph, Double.POSITIVE_INFINITY);
    }

    /**
     * Creates a shortest path algorithm for the specified graph.
     *
     * @param graph  the input graph.
     * @param radius the cut-off radius to limit execution to paths within the radius.
     */
    public TurnCostDijkstraShortestPath(Graph<V, E> graph, double radius)
    {
        super(graph);

        if (radius < 0) {
            throw new IllegalArgumentException("Radius must be non-negative");
        }
        this.radius = radius;
    }

    @Override
    public GraphPath<V, E> getPath(V source, V sink) {
        // This always returns null; the turn-aware search runs only through the four-argument
        // overload.
        return null;
    }

    /**
     * 重写迪杰斯特拉算法，增加车头角度值以及车辆状态作为转弯权重因子计算以及禁行等逻辑的判断
     * @param source 起点
     * @param sink 终点
     * @param theta 车头方向弧度值
     * @param isEmpty 是否空载
     * @return 路径，找不到时返回null
     */
    public Path<V,E> getPath(V source, V sink, double theta, boolean isEmpty)
    {
        if (!graph.containsVertex(source)) {
            throw new IllegalArgumentException("Graph must contain the source vertex!");
        }
        if (!graph.containsVertex(sink)) {
            throw new IllegalArgumentException("Graph must contain the sink vertex!");
        }

        // trivial case, source = sink
        if (source.equals(sink)) {
            return new Path<V,E>() {
                @Override
                public List<V> getVList() {
                    List<V> objects = new ArrayList<>();
                    objects.add(source);
                    return objects;
                }

                @Override
                public List<E> getEList() {
                    return new ArrayList<>();
                }
            };
        }        
        

        TurnCostDijkstraClosestFirstIterator<V, E> it = new TurnCostDijkstraClosestFirstIterator<>(
            graph, source, radius);
        // Settings can follow construction because the constructor only queues the source; turn
        // costs are first computed in next().
        it.setTurnFactor(turnFactor);
        it.setTheta(theta);
        it.setEmpty(isEmpty);
        it.setFullbackTheta(fullbackTheta);

        while (it.hasNext()) {
            V vertex = it.next();
            // The path comes from the sink's node at the moment next() first returns it. The lists
            // returned are that node's own, not copies.
            if (vertex.equals(sink)) {
                Map<V, FibNode<TurnCostDijkstraClosestFirstIterator<V, E>.QueueEntry>> seen = it.getSeen();
                FibNode<TurnCostDijkstraClosestFirstIterator<V, E>.QueueEntry> queueEntryFibNode = seen.get(vertex);
                return new Path<V,E>() {
                    @Override
                    public List<V> getVList() {
                        return queueEntryFibNode.getData().vList;
                    }

                    @Override
                    public List<E> getEList() {
                        return queueEntryFibNode.getData().eList;
                    }
                };
            }
            
        }
        // no path found
        return null;
    }

    @Override
    public ShortestPathAlgorithm.SingleSourcePaths<V, E> getPaths(V source)
    {
        if (!graph.containsVertex(source)) {
            throw new IllegalArgumentException("Graph must contain the source vertex!");
        }

        TurnCostDijkstraClosestFirstIterator<V, E> it = new TurnCostDijkstraClosestFirstIterator<>(
            graph, source, radius);
        // Only turnFactor is passed on here. Theta, load state and fullbackTheta keep their
        // defaults of 0, not empty, and 0.
        it.setTurnFactor(turnFactor);

        while (it.hasNext()) {
            it.next();
        }

        return it.getPaths();
    }

    /**
     * Returns a shortest path from the source vertex &lt;code&gt;source&lt;
     * /code&gt; to the sink vertex &lt;code&gt;sink&lt;/code&gt;, or
     * &lt;code&gt;null&lt;/code&gt; if no path exists.
     *
     * @param graph  graph to path against
     * @param source path source
     * @param sink   path sink
     * @param <V>    the graph vertex type
     * @param <E>    the graph edge type
     * @return a representation of the path
     */
    public static <V, E> GraphPath<V, E> findPathBetween(Graph<V, E> graph, V source, V sink)
    {
        // This uses JGraphT's plain Dijkstra, so turn costs, headings and restrictions do not
        // apply.
        DijkstraShortestPath<V, E> d = new DijkstraShortestPath<>(graph);
        return d.getPath(source, sink);
    }

    public void setTurnFactor(double turnFactor) {
        this.turnFactor = turnFactor;
    }

    public void setFullbackTheta(double fullbackTheta) {
        this.fullbackTheta = fullbackTheta;
    }
}
