/*
 * Chooses which points of the robot's path to lock next, and rejects the request when another
 * robot occupies one of them. passRule caches the shared CurTrafficInfo and passes only while the
 * current path index is inside the path and doNextRule is true. lockedCheck takes from
 * lockPointRule the current point plus any follow-on points needed to reach a place the robot may
 * stop, and adds them to checkPoints, which ConflictRouteRule and CrossEquipmentRule also read.
 * Points the robot already holds in the area lock map are granted at once; the rest are checked by
 * getOccupiedRobot against other robots' locks and their block lists.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;
import com.raltafen.rcs.core.utils.TrafficUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 检测申请的路径
 */
public class LockPointsRule extends AbstractTrafficRule {

	{
		setPriority(10);
	}

	private Logger log = LoggerFactory.getLogger(getClass());
	private CurTrafficInfo curTrafficInfo;

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		this.curTrafficInfo = curTrafficInfo;
		// Example: with 5 path points the index may be 0 to 4; at 5 the path is used up and the
		// rule is skipped, as it is for an empty path, where size minus one is -1.
		return curTrafficInfo.getTrafficAmr().getCurrentIndex().get() <= curTrafficInfo.getTrafficAmr().getAllPath().size() - 1
				&& curTrafficInfo.isDoNextRule();
	}

	@Override
	public void doRule() {
		lockedCheck();
	}

	/**
	 * @description: 需要检测的点和锁住哪些节点
	 */
	private void lockedCheck() {

		List<Vertex> allPath = curTrafficInfo.getTrafficAmr().getAllPath();

		int currentIndex = curTrafficInfo.getTrafficAmr().getCurrentIndex().get();
		Vertex checkPoint = allPath.get(currentIndex);
		String checkPointCode = checkPoint.getCreateCode();
		TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
		Long mapId = checkPoint.getVertexPo().getMapId();

		String robotId = curTrafficInfo.getTrafficAmr().getRobotId();
		log.info("amr[{}] current check point:{}", robotId, checkPoint.getVertexPo().getCode());
		// 该车已锁住的点
		HashSet<String> oldLockedPoint = getLockedPointOfAmr(robotId);
		List<Vertex> vertices = lockPointRule(allPath,currentIndex);
		log.info("all need check points:{}", vertices.stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toList()));
		if (vertices.size() == 0) {
			curTrafficInfo.setDoNextRule(false);
			return;
		}
		curTrafficInfo.getCheckPoints().addAll(vertices);
		for (Vertex l : vertices) {
			String code = l.getVertexPo().getCode();
			log.info("amr[{}] apply single point:{}", robotId, code);
			LockedPoint lockedPoint = new LockedPoint(mapId, l, robotId);
			lockedPoint.setLockPointShape(l.getVertexPo().getX(), l.getVertexPo().getY(),
					algGraph.getLastPointAngle(trafficAmr, l), algGraph.getNextPointAngle(trafficAmr, l),
					trafficAmr.getScale());
			// Reuse needs the robot to hold the code and lockedPoints not to contain the point
			// yet, which depends on LockedPoint equality. The point is then granted, the index
			// moves on by one and the point leaves checkPoints.
			if (oldLockedPoint.contains(code) && !curTrafficInfo.getLockedPoints().contains(lockedPoint)) {
				curTrafficInfo.getLockedPoints().add(lockedPoint);
				trafficAmr.getCurrentIndex().getAndIncrement();
				curTrafficInfo.getCheckPoints().remove(l);
				log.info("amr [{}] apply point {} success, add to old locked", trafficAmr.getRobotId(), code);
				continue;
			}

			// A point held by no other robot stays in checkPoints but is not added to lockedPoints
			// here.
			String occupiedRobot = getOccupiedRobot(l, trafficAmr.getRobotId());
			if (null != occupiedRobot) {
				// The failure is recorded against checkPointCode, the point at the current index,
				// together with the occupying robot; the break leaves later points unchecked.
				curTrafficInfo.getDeadLockConflictPoint().setValues(checkPointCode, occupiedRobot, LockPointFailReason.OCCUPIED);
				TrafficUtil.setFailLockPoint(curTrafficInfo, occupiedRobot);
				log.info("amr [{}] lock point :{} fail ,because :{} by amr [{}]", trafficAmr.getRobotId(), code, LockPointFailReason.OCCUPIED, occupiedRobot);
				curTrafficInfo.setDoNextRule(false);
				break;
			}
		}
	}

	private HashSet<String> getLockedPointOfAmr(String robotId) {
		List<String> robotLockedPoints = new ArrayList<>();
		ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
		if (!areaLockedPoints.isEmpty()) {
			// Collects the vertex codes of every area lock held by robotId; the set drops
			// duplicates, and an empty map gives an empty set.
			areaLockedPoints.values().stream().filter(lockedPoint -> lockedPoint.getRobotId().equals(robotId)).forEach(lockedPoint -> robotLockedPoints.add(lockedPoint.getVertexCode()));
			return new HashSet<>(robotLockedPoints);
		}
		return new HashSet<>();
	}

	/**
	 * @param path 活动路径
	 * @param index 当前检测点索引
	 * @return 需要申请锁住的点
	 */
	private List<Vertex> lockPointRule(List<Vertex> path, int index) {
		// index 为 路径中当前要行驶的下一个点的计量
		Vertex currentVertex = path.get(index);
		List<Vertex> resultPoints = new ArrayList<>();
		resultPoints.add(currentVertex);
		// 如果当前检测的点是终点
		if (index == path.size() - 1) {
			return resultPoints;
		}
		// allowPark 0 marks a point where the robot must not stop, and null counts as parkable.
		// The current point starts extension only at exactly 0, while a later point keeps
		// extension going for any value below 1.
		Integer allowPark = currentVertex.getVertexPo().getAllowPark();
		boolean canNotPark = null != allowPark && 0 == allowPark;
		if (canNotPark || currentVertex.isFake() || isOthersEnterPoint(currentVertex)) {
			// 当锁的当前点不可停靠、为假点或者 正在访问入口点时 需要往下多锁住节点
			for (int r = 1; index + r < path.size(); r++) {
				Vertex nextVertex = path.get(index + r);
				resultPoints.add(nextVertex);
				Integer park = nextVertex.getVertexPo().getAllowPark();
				boolean canPark = null == park || 0 < park;
				if (canPark && !nextVertex.isFake() && !isOthersEnterPoint(nextVertex)) {
					break;
				}
			}
		}
		return resultPoints;
	}

	/**
	 * @description: 是否为他车入口点
	 * @param: [vertex]
	 * @return: boolean
	 */
	private boolean isOthersEnterPoint(Vertex vertex) {
		String robotId = curTrafficInfo.getTrafficAmr().getRobotId();
		Long mapId = curTrafficInfo.getTrafficAmr().getMapId();
		AbstractAmr amr = curTrafficInfo.getTrafficAmr().getAbstractAmr();

		List<String> othersEnterPoints = getOthersEnterPoints();
		log.info("amr [{}] add apply point:{} and others enter points is:{}", robotId, vertex.getVertexPo().getCode(), othersEnterPoints);
		if (othersEnterPoints.isEmpty()) {
			return false;
		}
		if (othersEnterPoints.contains(vertex.getCreateCode())) {
			return true;
		}
		for (String otherEnterPoint : othersEnterPoints) {
			Vertex enterVertex = graph.getTopologyMap(mapId).getVertex(otherEnterPoint);
			if (null == enterVertex) {
				continue;
			}
			// Besides an exact code match, the vertex counts when its shape, at its own theta,
			// collides with a shape at the enter vertex spanning 0 to 2π, both at the requesting
			// robot's scale. Enter codes missing from this map's topology are skipped.
			LockedPoint checkLockedPoint = new LockedPoint(mapId, vertex, robotId);
			checkLockedPoint.setLockPointShape(vertex.getVertexPo().getX(), vertex.getVertexPo().getY(),
					vertex.getVertexPo().getTheta(),
					vertex.getVertexPo().getTheta(), amr.getScale());
			LockedPoint enterVertexLockPoint = new LockedPoint(mapId, enterVertex, robotId);
			enterVertexLockPoint.setLockPointShape(enterVertex.getVertexPo().getX(), enterVertex.getVertexPo().getY(),
					0,
					2 * Math.PI, amr.getScale());
			if (collision.checkCollision(checkLockedPoint, enterVertexLockPoint)) {
				log.info("amr {} add will check point {} collision with enter point: {}", robotId, vertex.getVertexPo().getCode(), otherEnterPoint);
				return true;
			}
		}
		return false;
	}
	/**
	 * @description: 获取其他车活动的入口点
	 * @return: java.util.List 其他车的入口点编码
	 */
	private List<String> getOthersEnterPoints() {
		List<AbstractAmr> workAmrs = fleetManager.getAmrList(curTrafficInfo.getTrafficAmr().getAreaId());
		List<String> othersEnterPoints = new ArrayList<>();
		if (workAmrs.isEmpty()){
			return othersEnterPoints;
		}
		String robotId = curTrafficInfo.getTrafficAmr().getRobotId();
		for (AbstractAmr amr: workAmrs){
			if (amr.getId().equals(robotId)){
				continue;
			}
			Long mapId = amr.getMapId();
			String location = amr.getCoordinate().getLocation();
			// A missing location, or one containing FAKE, falls back to algGraph's initial
			// location for that robot; a robot with neither is left out.
			if (!StringUtils.hasLength(location)||location.contains("FAKE")){
				Vertex initLocation = algGraph.getInitLocation(amr);
				if (null==initLocation){
					continue;
				}
				location = initLocation.getCreateCode();
			}
			if (StringUtils.hasLength(location)){
				String amrEnterPoint = passageWayManager.stationEnterPoint(mapId, location);
				// A robot standing on its station's enter point adds nothing, and neither does a
				// location with no enter point.
				if (StringUtils.hasLength(amrEnterPoint) && !amrEnterPoint.equals(location)) {
					othersEnterPoints.add(amrEnterPoint);
				}
			}
		}
		return othersEnterPoints;
	}

	/**
	 * @description: 判断当前测试点是否被占用
	 * @param: [testPointVertex, robotId]
	 * @return: java.lang.String null:无车占用 string:占用该点的车id
	 */
	private String getOccupiedRobot(Vertex testPointVertex, String robotId) {
		ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
		if (areaLockedPoints.isEmpty()) {
			return null;
		}
		Long testPointId = testPointVertex.getId();
		List<LockedPoint> otherAmrLockedPoints = areaLockedPoints.values().stream()
				.filter(lockedPoint -> !lockedPoint.getRobotId().equals(robotId)).collect(Collectors.toList());
		for (LockedPoint otherAmrLockedPoint : otherAmrLockedPoints) {
			Vertex otherAmrLockedVertex = otherAmrLockedPoint.getVertex();
			Long otherAmrLockedVertexId = otherAmrLockedVertex.getId();
			Long otherAmrLockedVertexMapId = otherAmrLockedVertex.getVertexPo().getMapId();
			// A fake locked vertex is replaced by the id of the topology vertex with the same
			// create code, so the block lookup uses a real vertex id.
			if (otherAmrLockedVertex.isFake()) {
				otherAmrLockedVertexId = graph.getTopologyMap(otherAmrLockedVertexMapId).getVertex(otherAmrLockedVertex.getCreateCode()).getId();
			}
			List<List<Long>> blocks = trafficBlockCache.getBlocksByVertex(otherAmrLockedVertexId);
			// Without block lists, only the locked vertex itself is occupied. With them, only
			// membership in a block list counts and the direct id comparison is not made. The
			// first matching robot is returned.
			if (null == blocks) {
				if (testPointId.equals(otherAmrLockedVertexId)) {
					return otherAmrLockedPoint.getRobotId();
				}
				continue;
			}
			for (List<Long> longList : blocks) {
				for (Long id : longList) {
					if (testPointId.equals(id)) {
						String occupiedRobot = otherAmrLockedPoint.getRobotId();
						log.info("amr [{}] lock point [{}] fail , cas locked by [{}] ", robotId, testPointVertex.getVertexPo().getCode(), occupiedRobot);
						return occupiedRobot;
					}
				}
			}

		}
		return null;
	}

}
