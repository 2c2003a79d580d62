/*
 * Base for traffic-control events: it returns the TrafficIdentity given at construction as the
 * source, and Broadcaster routes all of its subclasses by that type.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.traffic.TrafficIdentity;

/**
 * 交通管制事件
 *
 */
public class TrafficEvent extends WithTime implements RCSEvent<TrafficIdentity> {


    private final TrafficIdentity trafficIdentity;

    public TrafficEvent(TrafficIdentity trafficIdentity) {
        this.trafficIdentity = trafficIdentity;
    }

    @Override
    public TrafficIdentity getSource() {
        return trafficIdentity;
    }
}
