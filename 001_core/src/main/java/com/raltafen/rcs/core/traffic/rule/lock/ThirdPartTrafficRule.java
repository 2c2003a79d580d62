/*
 * Asks applyThirdTraffic to approve every check point and writes the result into the continue
 * flag. passRule keeps the info and returns that flag. doRule reads the stored field, so passRule
 * must run first.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartTrafficRule extends AbstractTrafficRule {
    private Logger log = LoggerFactory.getLogger(getClass());
    private CurTrafficInfo curTrafficInfo;

    public ThirdPartTrafficRule() {
        super();
        this.setPriority(11);
    }

    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        this.curTrafficInfo = curTrafficInfo;
        return curTrafficInfo.isDoNextRule();
    }

    @Override
    public void doRule() {
        curTrafficInfo.setDoNextRule(checkThirdPartTraffic());
    }

    /**
     * 检查第三方交通管制是否放行所有检查点
     *
     * @return 是否可以放行
     */
    private boolean checkThirdPartTraffic() {
        List<Vertex> checkPoints = curTrafficInfo.getCheckPoints();
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        // The robot's name, not its id, is passed on.
        String robotName = trafficAmr.getAbstractAmr().getName();
        Long mapId = trafficAmr.getMapId();
        // Stops at the first refused point, so later points are not asked; an empty list passes.
        for (Vertex checkPoint : checkPoints) {
            if (!applyThirdTraffic(robotName, mapId, checkPoint.getCreateCode())) {
                return false;
            }
        }
        return true;
    }
}
