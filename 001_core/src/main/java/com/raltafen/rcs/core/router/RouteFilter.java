/*
 * Hook for route computation: filterVertex decides whether a vertex stays, and filterEdge gives an
 * edge's weight.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;

public interface RouteFilter {
    /**
     * 顶点过滤器
     * @return true 保留，false 过滤
     */
    default boolean filterVertex(Vertex vertex) {
        return true;
    }

    /**
     * 边过滤器
     * @return 该边的权重
     */
    default double filterEdge(Edge edge) {
        EdgePo edgePo = edge.getEdgePo();
        // Weight is cost times distance, e.g. cost 2 over distance 5 gives 10.
        return edge.getCost() * edgePo.getDistance();
    }
}
