/*
 * Final locking step: turns each pending check point into a locked-point footprint and moves it
 * from checkPoints into lockedPoints. passRule keeps the traffic info and returns its continue
 * flag. doRule reads the field that passRule set, so passRule must run first.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SummaryRule extends AbstractTrafficRule {
    private CurTrafficInfo curTrafficInfo;

    public SummaryRule() {
        super();
        this.setPriority(50);
    }

    private Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        this.curTrafficInfo = curTrafficInfo;
        return curTrafficInfo.isDoNextRule();
    }

    /**
     * 锁定checkPoints中尚未锁定的点
     */
    @Override
    public void doRule() {
        // An explicit iterator is used so that newly locked points can be removed from checkPoints
        // while it is walked.
        Iterator<Vertex> iterator = curTrafficInfo.getCheckPoints().iterator();
        while (iterator.hasNext()) {
            Vertex vertex = iterator.next();
            TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
            Long mapId = trafficAmr.getMapId();
            String robotId = trafficAmr.getRobotId();
            List<Vertex> allVertexes = trafficAmr.getRoute().getAllVertexes();
            List<Edge> allEdges = trafficAmr.getRoute().getAllEdges();
            Scale scale = trafficAmr.getScale();
            // Position of the first occurrence on the route; the edge at the same index is taken
            // as the one leaving it. Example: with 5 vertices and 4 edges, index 2 uses edge 2,
            // and index 4 is last and keeps the plain scale.
            int index = allVertexes.indexOf(vertex);
            if (index != allVertexes.size() - 1) {
                //不是最后一个点，取当前点出发的edge
                Edge edge = allEdges.get(index);
                // If that edge may be driven as an arc, the footprint is enlarged by
                // ProgramConstant.ARC_EXPANSION_MULTIPLE.
                boolean arcAccessible = edge.getAmrEdgeInfo(robotId).isArcAccessible();
                if (arcAccessible) {
                    //弧线可通行时放大车身
                    scale = new Scale(trafficAmr.getScale(), ProgramConstant.ARC_EXPANSION_MULTIPLE);
                }
            }

            LockedPoint lockedPoint = new LockedPoint(mapId, vertex, robotId);
            lockedPoint.setLockPointShape(vertex.getVertexPo().getX(), vertex.getVertexPo().getY(),
                    algGraph.getLastPointAngle(trafficAmr, vertex), algGraph.getNextPointAngle(trafficAmr, vertex), scale);
            // A point already in lockedPoints is neither added nor removed, so it stays in
            // checkPoints and currentIndex does not advance for it.
            if (!curTrafficInfo.getLockedPoints().contains(lockedPoint)) {
                log.info("amr [{}] has locked point {}", robotId, lockedPoint);
                curTrafficInfo.getLockedPoints().add(lockedPoint);
                // currentIndex advances by one for each newly locked point.
                trafficAmr.getCurrentIndex().getAndIncrement();
                iterator.remove();
            }
        }
    }
}
