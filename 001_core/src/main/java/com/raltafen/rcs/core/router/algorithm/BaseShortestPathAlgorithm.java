package com.raltafen.rcs.core.router.algorithm;

import java.util.Objects;

import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.interfaces.ShortestPathAlgorithm;

/**
 * 最短路径算法基类, 持有图并由getPath得出路径权重.
 *
 * @param <V> the graph vertex type
 * @param <E> the graph edge type
 */
public abstract class BaseShortestPathAlgorithm<V, E> implements ShortestPathAlgorithm<V, E>
{

    /**
     * The underlying graph.
     */
    protected final Graph<V, E> graph;

    public BaseShortestPathAlgorithm(Graph<V, E> graph)
    {
        this.graph = Objects.requireNonNull(graph, "Graph is null");
    }

    /**
     * 路径的权重, 无路径时为正无穷
     */
    @Override
    public double getPathWeight(V source, V sink)
    {
        GraphPath<V, E> path = getPath(source, sink);
        if (path == null) {
            return Double.POSITIVE_INFINITY;
        }
        return path.getWeight();
    }
}
