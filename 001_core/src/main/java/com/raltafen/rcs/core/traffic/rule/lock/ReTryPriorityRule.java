/*
 * Holds a robot back when another robot has flagged one of its check points for priority retry
 * after failing to lock it. passRule does all the work and doRule does nothing. Unlike the passage
 * and summary rules, passRule here ignores the continue flag and returns its own verdict.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.FailLockPoint;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.utils.TrafficUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReTryPriorityRule extends AbstractTrafficRule {
    public ReTryPriorityRule() {
        this.setPriority(40);
    }

    Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    /**
     * 检查点位是否被其它锁点失败的车辆标记为需要优先重试
     */
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        ConcurrentHashMap<String, FailLockPoint> failLockPointConcurrentHashMap = curTrafficInfo.getFailLockPoints();
        List<Vertex> checkPoints = curTrafficInfo.getCheckPoints();
        String robotId = curTrafficInfo.getTrafficAmr().getAbstractAmr().getId();
        for (Vertex checkPoint : checkPoints) {
            // Collects, per check point, the records whose occupiedRobotId is this robot and whose
            // occupiedList holds the check point's code.
            List<FailLockPoint> allLockSamePointVehicles = new ArrayList<>();
            for (Map.Entry<String, FailLockPoint> entry : failLockPointConcurrentHashMap.entrySet()) {
                if (entry.getValue().getOccupiedRobotId().equals(robotId)) {
                    if (entry.getValue().getOccupiedList().containsKey(checkPoint.getCreateCode())) {
                        allLockSamePointVehicles.add(entry.getValue());
                    }
                }
            }
            if (allLockSamePointVehicles.size() == 0) {
                //点位没有相关的锁点失败记录，继续检查下一个点
                continue;
            } else if (allLockSamePointVehicles.size() == 1 && allLockSamePointVehicles.get(0).getAmrId().equals(robotId)) {
                //只有自己的记录，不需要考虑重试
                continue;
            }
            logger.info("amr[{}] need consider vehicle list:{} ", robotId, allLockSamePointVehicles);
            //记录中有需要优先重试的车辆，则暂缓；否则放行
            boolean retryPriority = false;
            String failLockAmrId = null;
            // Example: robot B failed on point P because of this robot A and flagged P true, so
            // A's check of P returns false naming B. A null or false flag does not block.
            for (FailLockPoint failLockPoint : allLockSamePointVehicles) {
                Boolean bool = failLockPoint.getOccupiedList().get(checkPoint.getCreateCode());
                if (bool != null && bool) {
                    failLockAmrId = failLockPoint.getAmrId();
                    retryPriority = true;
                    logger.info("amr[{}] lock point[{}] fail, case retry priority by amr[{}], and fail lock point:{}", robotId, checkPoint.getVertexPo().getCode(), failLockAmrId, failLockPoint);
                    break;
                }
            }
            // Returns at the first check point held for a retry-priority robot; otherwise later check
            // points are examined.
            if (retryPriority) {
                // Records the point, the retry-priority robot and COLLISION_WITH_EDGE as the
                // conflict before refusing.
                curTrafficInfo.getDeadLockConflictPoint().setValues(checkPoint.getCreateCode(), failLockAmrId, LockPointFailReason.COLLISION_WITH_EDGE);
                TrafficUtil.setFailLockPoint(curTrafficInfo, failLockAmrId);
                return false;
            }
        }
        // Also reached with an empty checkPoints list or an empty record map.
        return true;
    }

    @Override
    public void doRule() {
        // The verdict comes entirely from passRule.
        return;
    }


}
