/*
 * Only logs each check point of the current robot and neither blocks it nor changes the continue
 * flag. passRule keeps the info and returns that flag, and doRule reads the stored field.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafficBlockRule extends AbstractTrafficRule {
    private CurTrafficInfo curTrafficInfo;

    public TrafficBlockRule() {
        super();
        this.setPriority(45);
    }

    private Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        this.curTrafficInfo = curTrafficInfo;
        return curTrafficInfo.isDoNextRule();
    }

    @Override
    public void doRule() {
        recordBlockVertex();
    }


    /**
     * 记录检查的点位
     */
    private void recordBlockVertex() {
        // Nothing is locked, removed or recorded as a conflict here.
        List<Vertex> checkPoints = curTrafficInfo.getCheckPoints();
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        for (Vertex vertex : checkPoints) {
            log.info("amr[{}] check record block vertex with point:{}", trafficAmr.getRobotId(), vertex.getVertexPo().getCode());
        }
    }
}
