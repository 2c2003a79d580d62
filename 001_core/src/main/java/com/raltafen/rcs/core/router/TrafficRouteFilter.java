/*
 * Weights edges for routing and raises the weight of edges marked as exceptional, either for one
 * vehicle id or for all vehicles. Callers register edges through addExceptionEdge and
 * addExceptionVehicleEdge, and filterEdge(amrId, edge) consults both lists. A separate per-id list
 * of other ids records mutual-avoidance failures. The mutators and that filterEdge are
 * synchronized on the instance, while the getters hand out the live maps.
 */
package com.raltafen.rcs.core.router;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 交通路由过滤器
 */
@Component
public class TrafficRouteFilter implements RouteFilter {
    /**
     * Exception edges per vehicle id; the lists merge across calls without duplicates.
     */
    private HashMap<String, List<Edge>> exceptionEdge = new HashMap<>();
    /**
     * Exception edges that apply to every vehicle, replaced as a whole on each update.
     */
    private List<Edge> exceptionVehicleEdge = new ArrayList<>();
    //小车互斥异常
    private HashMap<String, List<String>> avoidFail = new HashMap<>();

    @Override
    public boolean filterVertex(Vertex vertex) {
        return true;
    }

    @Override
    public double filterEdge(Edge edge) {
        EdgePo edgePo = edge.getEdgePo();
        return edge.getCost() * edgePo.getDistance();
    }

    public synchronized double filterEdge(String amrId, Edge edge) {
        List<Edge> edges = new ArrayList<>();
        if (exceptionEdge.containsKey(amrId)) {
            edges.addAll(exceptionEdge.get(amrId));
        }
        edges.addAll(exceptionVehicleEdge);

        if (edges.contains(edge)) {
            // An edge in either list gets its cost-times-distance weight multiplied by
            // EXCEPTION_EDGE_WEIGHT.
            return filterEdge(edge) * ProgramConstant.EXCEPTION_EDGE_WEIGHT;
        } else {
            return filterEdge(edge);
        }
    }

    public HashMap<String, List<Edge>> getExceptionEdge() {
        return exceptionEdge;
    }

    public synchronized void removeExceptionEdge(String amrId) {
        exceptionEdge.remove(amrId);
    }

    public synchronized void clearExceptionEdge() {
        exceptionEdge.clear();
        exceptionVehicleEdge.clear();
        avoidFail.clear();
    }

    public synchronized void addExceptionEdge(String amrId, List<Edge> exceptionLines) {
        List<Edge> edges = exceptionEdge.get(amrId);
        if (edges != null) {
            for (Edge exceptionLine : exceptionLines) {
                if (!edges.contains(exceptionLine)) {
                    edges.add(exceptionLine);
                }
            }
        } else {
            // The caller's list itself is stored, so later merges for this id add to that list.
            exceptionEdge.put(amrId, exceptionLines);
        }
    }

    public synchronized void addExceptionVehicleEdge(List<Edge> exceptionLines) {
        // Clears first, so the given lines become the full global set.
        exceptionVehicleEdge.clear();
        exceptionVehicleEdge.addAll(exceptionLines);
    }

    public synchronized void addAvoidFail(String amrId, String exceptionAmr) {
        if (avoidFail.containsKey(amrId)) {
            List<String> list = avoidFail.get(amrId);
            if (!list.contains(exceptionAmr)) {
                avoidFail.get(amrId).add(exceptionAmr);
            }
        } else {
            // The first entry creates a list, and later calls append only ids not yet present.
            avoidFail.put(amrId, Lists.newArrayList(exceptionAmr));
        }
    }

    public synchronized void removeAvoidFail(String amrId) {
        avoidFail.remove(amrId);
    }

    public HashMap<String, List<String>> getAvoidFail() {
        // Returns the live map, so reads through it happen outside the lock.
        return avoidFail;
    }
}
