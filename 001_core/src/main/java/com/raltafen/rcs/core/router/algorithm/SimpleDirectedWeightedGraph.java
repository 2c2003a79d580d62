/*
 * Extends JGraphT's simple directed weighted graph so that a new edge attaches to the vertex
 * instances already stored in the graph, not to equal but distinct argument objects.
 */
package com.raltafen.rcs.core.router.algorithm;

import java.util.Set;

import org.jgrapht.EdgeFactory;

public class SimpleDirectedWeightedGraph<V, E> extends org.jgrapht.graph.SimpleDirectedWeightedGraph<V, E> {
    public SimpleDirectedWeightedGraph(EdgeFactory<V,E> ef) {
        super(ef);
    }

    public SimpleDirectedWeightedGraph(Class<? extends E> edgeClass) {
        super(edgeClass);
    }

    /**
     * 添加边时使用图中与参数equals相等的已有顶点实例
     * @param sourceVertex source vertex of the edge.
     * @param targetVertex target vertex of the edge.
     */
    @Override
    public boolean addEdge(V sourceVertex, V targetVertex, E e) {
        Set<V> vs = vertexSet();
        int count  = 0;
        for (V v:vs) {
            if (v.equals(sourceVertex)) {
                sourceVertex = v;
                count++;
            }
            if (v.equals(targetVertex)) {
                targetVertex = v;
                count++;
            }
            // Stops scanning once both ends are matched. If source equals target, a single
            // matching vertex counts twice and ends the scan at once.
            if (count==2) {
                break;
            }
        }
        return super.addEdge(sourceVertex,targetVertex,e);
    }
}
