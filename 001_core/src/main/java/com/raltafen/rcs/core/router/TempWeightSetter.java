/*
 * Keeps per-edge weights in an in-memory map until they are released.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.graph.Edge;

import java.util.HashMap;
import java.util.Map;

public class TempWeightSetter implements WeightSetter {
    private final Map<Edge, Double> tempWeight = new HashMap<>();

    @Override
    public void setWeight(Edge edge, Double weight) {
        // A second set for the same edge overwrites the first.
        tempWeight.put(edge, weight);
    }

    @Override
    public Double getWeight(Edge edge) {
        // Null when no weight is held for the edge.
        return tempWeight.get(edge);
    }

    @Override
    public void releaseWeight(Edge edge) {
        tempWeight.remove(edge);
    }
}
