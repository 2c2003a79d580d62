/*
 * Finds stretches where the requesting robot and another robot in its area pass the same points in
 * opposite directions, and blocks the request when a check point lies on a stretch the other robot
 * already holds locks on. passRule caches the shared CurTrafficInfo and its area lock map in
 * fields for doRule to use. doRule first stores the conflict segments for each other robot on
 * CurTrafficInfo, then tests the check points against them.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.utils.TrafficUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 判断与其他agv是否存在相遇的冲突线路
 */
public class ConflictRouteRule extends AbstractTrafficRule {

	{
		setPriority(15);
	}

	private Logger log = LoggerFactory.getLogger(getClass());
	private CurTrafficInfo curTrafficInfo;
	private ConcurrentHashMap<Long, LockedPoint> areaLockedPoints;

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		this.curTrafficInfo = curTrafficInfo;
		areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
		return curTrafficInfo.isDoNextRule();
	}

	@Override
	public void doRule() {
		// The conflict map must be stored first, because isInConflictRoute reads it back from
		// curTrafficInfo rather than taking it as an argument.
		curTrafficInfo.setAmrConflictRoute(getConflictRouteByOtherAgv(curTrafficInfo.getTrafficAmr().getAbstractAmr()));
		curTrafficInfo.setDoNextRule(!isInConflictRoute(curTrafficInfo));
	}

	/**
	 * @description: 将要检测的点是否在与其他车的冲突线路中
	 * @param: [curTrafficInfo]
	 * @return: boolean
	 */
	private boolean isInConflictRoute(CurTrafficInfo curTrafficInfo) {
		Long mapId = curTrafficInfo.getTrafficAmr().getMapId();
		List<Vertex> checkPoints = curTrafficInfo.getCheckPoints();
		String robotId = curTrafficInfo.getTrafficAmr().getRobotId();
		for (Map.Entry<String, List<HashSet<String>>> entry : curTrafficInfo.getAmrConflictRoute().entrySet()) {
			String agv = entry.getKey();
			List<HashSet<String>> routList = entry.getValue();
			for (HashSet<String> route : routList) {
				for (Vertex point : checkPoints) {
					log.info("amr [{}] conflict route with point:{}", robotId, point.getVertexPo().getCode());
					// A segment only blocks when that other robot holds an area lock on one of its
					// points; for each code, the first matching lock found decides.
					if (route.contains(point.getCreateCode())) {
						for (String p : route) {
							Vertex.get(mapId, p);
							LockedPoint otherLockedPoint = areaLockedPoints.values().stream().filter(lockedPoint -> {
								Vertex v = lockedPoint.getVertex();
								if (null == v) {
									return false;
								}
								return v.getCreateCode().equals(p);
							}).findFirst().orElse(null);
							if (null != otherLockedPoint) {
								if (otherLockedPoint.getRobotId().equals(agv)) {
									// The first hit records IN_CONFLICT_ROUTE with the check
									// point's code and the blocking robot, then ends the whole
									// scan.
									curTrafficInfo.getDeadLockConflictPoint().setValues(point.getCreateCode(), agv, LockPointFailReason.IN_CONFLICT_ROUTE);
									TrafficUtil.setFailLockPoint(curTrafficInfo, agv);

									return true;
								}
							}
						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * 获取与其他车的冲突路段
	 * 
	 * @param abstractAmr 请求路线的车
	 * @return 其他车id与冲突路段列表
	 */
	private HashMap<String, List<HashSet<String>>> getConflictRouteByOtherAgv(AbstractAmr abstractAmr) {
		HashMap<String, List<HashSet<String>>> conflictMap = new HashMap<>();
		List<AbstractAmr> amrList = fleetManager.getAmrList(abstractAmr.getAreaId());
		for (AbstractAmr amr : amrList) {
			List<String> otherPathList = getUnFinishRouteOfAmr(amr);
			if (amr.getId().equals(abstractAmr.getId()) || otherPathList.size() <= 0) {
				log.info("amr[{}] check conflict with amr [{}] ,but not find un finished path ", abstractAmr.getId(),
						amr.getId());
				continue;
			}
			// Only robots with at least one shared segment get an entry, so an empty map blocks
			// nothing.
			List<HashSet<String>> collisionList = getConflictRoute(getUnFinishRouteOfAmr(abstractAmr), otherPathList);
			if (collisionList.size() > 0) {
				conflictMap.put(amr.getId(), collisionList);
				log.info("amr[{}] has conflict path with {} ,and the conflict path is:{}", abstractAmr.getId(), amr.getId(), collisionList.toString());
			}
		}
		return conflictMap;
	}

	/**
	 * @param routeApply    请求行驶的路径
	 * @param routeChecking 正在占用的路径
	 * @return 冲突路段列表
	 */
	private List<HashSet<String>> getConflictRoute(List<String> routeApply, List<String> routeChecking) {
		// 冲突路段列表
		List<HashSet<String>> conflictRouteList = new ArrayList<>();
		// equalNum 每匹配到一个路段 equalNum+1 当routeChecking与routeApply不匹配时 equalNum归零
		int equalNum = 0;
		// lastNumber keeps equalNum from the previous apply point; if an apply point adds no
		// match, the two stay equal and the run is dropped.
		int lastNumber = 0;
		// 初始化正在占用的路径迭代器
		int checkingIndex = routeChecking.size() - 1;
		// routeApply is walked forward while routeChecking is walked backward, so a run of equal
		// codes means the robots cross those points in opposite order. Example: apply [A,B,C] and
		// checking [C,B,X]: B matches at checking index 1, then C matches at index 0, equalNum
		// reaches 2 and {B,C} is recorded.
		int applyIndex = 0;
		for (; applyIndex < routeApply.size(); applyIndex++) {
			for (; checkingIndex >= 0; checkingIndex--) {
				// 轮询路径 两个列表路径比较 String判断
				String applyPoint = routeApply.get(applyIndex);
				String checkPoint = routeChecking.get(checkingIndex);
				// 当路径匹配时，equalNum+1 否则归零
				if (equalNum > 0) {
					if (applyPoint.equals(checkPoint)) {
						equalNum++;
						break;
					} else {
						lastNumber = 0;
						equalNum = 0;
						applyIndex--;
					}
				} else {
					if (applyPoint.equals(checkPoint)) {
						equalNum++;
						break;
					}
				}

			}
			// lastNumber 用于判断是否为连续匹配路径
			// 当lastNumber与equalNum相等时 则路径不是连续匹配
			if (lastNumber == equalNum) {
				equalNum = 0;
				lastNumber = 0;
			} else {
				lastNumber = equalNum;
				checkingIndex--;
			}
			if (equalNum == 0) {
				checkingIndex = routeChecking.size() - 1;
			} else {
				// A run becomes a segment once two points match; each further match adds its point
				// to the latest set, so a single shared point never counts.
				if (equalNum == 2) {
					HashSet<String> collisionRouteSet = new HashSet<>();
					collisionRouteSet.add(routeApply.get(applyIndex - 1));
					collisionRouteSet.add(routeApply.get(applyIndex));
					conflictRouteList.add(collisionRouteSet);
				} else if (equalNum > 2) {
					conflictRouteList.get(conflictRouteList.size() - 1).add(routeApply.get(applyIndex));
				}
			}
		}
		return conflictRouteList;
	}

}
