/*
 * Records that a robot failed to lock its check points, storing the failure under the robot's id
 * in the traffic info's failure map.
 */
package com.raltafen.rcs.core.utils;

import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.FailLockPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class TrafficUtil {

	public static void setFailLockPoint(CurTrafficInfo curTrafficInfo, String occupiedRobot) {
		TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
		ConcurrentHashMap<String, FailLockPoint> failLockPoints = curTrafficInfo.getFailLockPoints();
		List<String> checkPoints = curTrafficInfo.getCheckPoints().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
		// If an entry exists and is blocked by the same occupying robot, only its unlock points
		// are refreshed. Otherwise the entry is replaced, and the new entry takes its occupier
		// from the deadlock conflict point, not from occupiedRobot.
		if (failLockPoints.containsKey(trafficAmr.getRobotId())) {
			FailLockPoint oldFailLockPoint = failLockPoints.get(trafficAmr.getRobotId());
			if (oldFailLockPoint.getOccupiedRobotId().equals(occupiedRobot)) {
				oldFailLockPoint.setUnLockPoint(checkPoints);
				return;
			}
		}
		curTrafficInfo.getFailLockPoints().put(trafficAmr.getRobotId(),
				new FailLockPoint(
						trafficAmr.getRobotId(), checkPoints, curTrafficInfo.getDeadLockConflictPoint().getOccupiedRobotId()));
	}

}
