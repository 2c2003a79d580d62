/*
 * Carries the four point-to-point maps built by pruning from the parser to WayData. Each from-map
 * entry, pruned point to first incoming neighbor, is written together with its reverse in the
 * matching to-map.
 */
package com.raltafen.rcs.core.traffic.passageway;

import java.util.HashMap;

public class RelationNode {

    private HashMap<String, String> fromNodes;
    private HashMap<String, String> stationFromNodes;
    private HashMap<String, String> stationToNodes;
    private HashMap<String, String> toNodes;

    /**
     * Parameter order is from, to, station from, station to, which differs from the field order;
     * the maps are stored, not copied.
     */
    public RelationNode(HashMap<String, String> fromNodes, HashMap<String, String> toNodes, HashMap<String, String> stationFromNodes, HashMap<String, String> stationToNodes) {
        this.fromNodes = fromNodes;
        this.toNodes = toNodes;
        this.stationFromNodes = stationFromNodes;
        this.stationToNodes = stationToNodes;
    }

    public HashMap<String, String> getFromNodes() {
        return fromNodes;
    }

    public HashMap<String, String> getStationFromNodes() {
        return stationFromNodes;
    }

    public HashMap<String, String> getStationToNodes() {
        return stationToNodes;
    }

    public HashMap<String, String> getToNodes() {
        return toNodes;
    }
}
