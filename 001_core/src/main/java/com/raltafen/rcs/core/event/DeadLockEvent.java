/*
 * Traffic event for a deadlock. Besides the traffic identity, it carries a list of pairs, each a
 * String with a VertexPo. The list is stored and returned as the same object that was passed in.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.traffic.TrafficIdentity;

import java.util.List;

/**
 * 交通管制产生死锁事件
 *
 */
public class DeadLockEvent extends TrafficEvent{


    private final List<Pair<String,VertexPo>> relieveDeadlockAvoidPoints;

    public DeadLockEvent(TrafficIdentity identity, List<Pair<String,VertexPo>> relieveDeadlockAvoidPoints) {
        super(identity);
        this.relieveDeadlockAvoidPoints = relieveDeadlockAvoidPoints;
    }

    public List<Pair<String,VertexPo>> getRelieveDeadlockAvoidPoints() {
        return relieveDeadlockAvoidPoints;
    }
}
