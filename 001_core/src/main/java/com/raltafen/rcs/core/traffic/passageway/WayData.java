/*
 * Bundles what parse produces for PassageWayCollection to take apart: the passageways, the node
 * table and the pruning maps unpacked from a RelationNode. Everything is held by reference, so the
 * collection shares the same maps and nodes.
 */
package com.raltafen.rcs.core.traffic.passageway;

import java.util.HashMap;
import java.util.List;

public class WayData {

    private HashMap<String, String> fromNodes;

    private List<PassageWay> passageWays;

    /**
     * Nodes after pruning and degree refresh, with station sets computed on the full graph.
     */
    private HashMap<String, PassageWayParser.Node> nodes;

    private HashMap<String, String> stationFromNodes;

    private HashMap<String, String> stationToNodes;

    private HashMap<String, String> toNodes;

    /**
     * Package-private, so only code in this package builds it; the four maps are taken from the
     * RelationNode by reference.
     */
    WayData(RelationNode relationNode, List<PassageWay> passageWays, HashMap<String, PassageWayParser.Node> nodes) {
        this.fromNodes = relationNode.getFromNodes();
        this.passageWays = passageWays;
        this.nodes = nodes;
        this.toNodes = relationNode.getToNodes();
        this.stationFromNodes = relationNode.getStationFromNodes();
        this.stationToNodes = relationNode.getStationToNodes();
    }


    public HashMap<String, String> getToNodes() {
        return toNodes;
    }

    public HashMap<String, String> getFromNodes() {
        return fromNodes;
    }

    public List<PassageWay> getPassageWays() {
        return passageWays;
    }

    public HashMap<String, PassageWayParser.Node> getNodes() {
        return nodes;
    }

    public HashMap<String, String> getStationFromNodes() {
        return stationFromNodes;
    }

    public HashMap<String, String> getStationToNodes() {
        return stationToNodes;
    }
}
