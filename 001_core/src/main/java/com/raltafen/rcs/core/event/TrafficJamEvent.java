/*
 * Traffic event that carries a HashMap from Long keys to lists of Edge. The getter returns the
 * same map object, so a change made by one listener is seen by the listeners after it.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.traffic.TrafficIdentity;

import java.util.HashMap;
import java.util.List;

/**
 * 交通拥堵事件
 *
 */
public class TrafficJamEvent extends TrafficEvent{

    private final HashMap<Long, List<Edge>> busyRoad;

    public TrafficJamEvent(TrafficIdentity identity, HashMap<Long, List<Edge>> busyRoad) {
        super(identity);
        this.busyRoad = busyRoad;
    }

    public HashMap<Long, List<Edge>> getBusyRoad() {
        return busyRoad;
    }
}
