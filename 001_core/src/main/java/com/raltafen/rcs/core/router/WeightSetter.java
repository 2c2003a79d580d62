/*
 * Stores, reads and releases a weight attached to each edge.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.graph.Edge;

public interface WeightSetter {
    void setWeight(Edge edge, Double weight);
    Double getWeight(Edge edge);
    void releaseWeight(Edge edge);
}
