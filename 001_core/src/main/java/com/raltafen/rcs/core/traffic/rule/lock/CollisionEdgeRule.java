/*
 * Blocks locking when the edges an AMR would drive into its new check points overlap other AMRs or
 * other robots' locked points and edges, at priority 12. passRule only stores the traffic info and
 * returns the doNextRule flag, so it must run before doRule, which reads that stored info and
 * clears doNextRule on a collision. checkEdgeCollision picks the incoming route edge of each check
 * point, and check samples that edge's coordinates for this robot, testing each sample first
 * against nearby AMRs through isCollisionWithAmr and getNearAmr, then against locked edge and
 * point lists. A hit writes the conflict into the shared dead-lock conflict point and fail-lock
 * info.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;
import com.raltafen.rcs.core.utils.TrafficUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证边碰撞
 * priority： 12
 */
public class CollisionEdgeRule extends AbstractTrafficRule {

	/**
	 * Set by passRule and read by every other method; it holds the last info passed in.
	 */
	private CurTrafficInfo curTrafficInfo;
	private Logger log = LoggerFactory.getLogger(getClass());

	public CollisionEdgeRule() {
		setPriority(12);
	}

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		this.curTrafficInfo = curTrafficInfo;
		return curTrafficInfo.isDoNextRule();
	}


	@Override
	public void doRule() {
		curTrafficInfo.setDoNextRule(!checkEdgeCollision());
	}


	private boolean checkEdgeCollision() {
		AbstractAmr amr = curTrafficInfo.getTrafficAmr().getAbstractAmr();

		Route route = amr.getRoute();
		List<Vertex> allVertexes = route.getAllVertexes();
		List<Edge> allEdges = route.getAllEdges();

		// index is the traffic AMR's own counter and routeIndex is the route's position; both must
		// be 0 for the single-point skip below.
		int index = curTrafficInfo.getTrafficAmr().getCurrentIndex().get();
		int routeIndex = route.getIndex();
		List<Vertex> checkPoints = curTrafficInfo.getCheckPoints();
		int checkPointSize = checkPoints.size();
		log.info("index:{},route index:{},check points size :{}", index, routeIndex, checkPointSize);
		// 如果规划的点只存在一个，比如在R1执行，桨叶在R2地图执行，则索引都是0，如果按照正常逻辑会验证点R1-R2这条边是否碰撞，这样就会造成误判
		// so  当check point 点只存在一个情况下，就不进行验证
		// 这样不就不存在了，误判，因为点进行了，验证唯一点也不存在冲突，且边上之前也进行验证，不存在下验证边的情况
		if (index == 0 && routeIndex == 0 && checkPointSize == 1) {
			return false;
		}

		for (Vertex vertex : checkPoints) {
			//当前验证点跳过
			if (vertex.getId().equals(allVertexes.get(routeIndex).getId())) {
				continue;
			}
			int edgeIndex = allVertexes.indexOf(vertex);
			//如果当前点索引小于1 ，说明没有边
			if (edgeIndex < 1) {
				continue;
			}
			// Edge k joins vertex k to vertex k+1, so the edge into the vertex at position 3 is
			// edge 2.
			Edge edge = allEdges.get(edgeIndex - 1);
			// Returns at the first colliding edge, so later check points are not examined.
			if (check(edge, vertex)) {
				return true;
			}
		}
		return false;
	}

	private boolean check(Edge edge, Vertex vertex) {
		TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
		Long mapId = trafficAmr.getMapId();
		String robotId = trafficAmr.getRobotId();
		List<Coordinate> coordinates = edge.getAmrEdgeInfo(robotId).getCoordinates();
		ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges = curTrafficInfo.getAreaLockedEdges();
		// Creates an empty edge map for this map id when absent, so the get calls below never
		// return null; the new map is written into the shared traffic info.
		if (!areaLockedEdges.containsKey(mapId)) {
			ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>> lockEdges = new ConcurrentHashMap<>();
			areaLockedEdges.put(mapId, lockEdges);
		}
		List<LockedPoint> allCheckPoints = new ArrayList<>();

		// 已经锁定的点
		List<LockedPoint> mapLockedPoints = curTrafficInfo.getAreaLockedPoints()
				.values()
				.stream()
				.filter(lp -> lp.getVertex().getVertexPo().getMapId().equals(mapId)
						&& !lp.getRobotId().equals(robotId))
				.collect(Collectors.toList());
		boolean isArcEdge = edge.getAmrEdgeInfo(robotId).isArcAccessible();
		Scale amrScale = trafficAmr.getScale();
		boolean isStationEdge = edge.isStationEdge();
		// Each coordinate sampled along this robot's edge becomes a probe shape.
		for (Coordinate coordinate : coordinates) {
			LockedPoint lockedPoint;
			//step edge is station edge, cal collision with station point
			if (isStationEdge) {
				// On station edges the probe carries a new vertex with only its type set to WORK;
				// on other edges its vertex is null.
				VertexPo vertexPo = new VertexPo();
				vertexPo.setType(VertexTypeEnum.WORK.getStatus());
				Vertex v = new Vertex(vertexPo);
				lockedPoint = new LockedPoint(mapId, v, robotId);
			} else {
				lockedPoint = new LockedPoint(mapId, null, robotId);
			}

			if (isArcEdge) {
				// Arc edges enlarge the AMR footprint by ARC_EXPANSION_MULTIPLE, matching the
				// scaling in CollisionVertexRule.
				Scale scale = new Scale(amrScale, ProgramConstant.ARC_EXPANSION_MULTIPLE);
				// Start and end angle are both the sample's theta, so the probe covers a single
				// heading.
				lockedPoint.setLockPointShape(coordinate.getX(), coordinate.getY(), coordinate.getTheta(), coordinate.getTheta(), scale);
			} else {
				lockedPoint.setLockPointShape(coordinate.getX(), coordinate.getY(), coordinate.getTheta(), coordinate.getTheta(), amrScale);
			}

			//check to locked amr
			if (isCollisionWithAmr(lockedPoint, vertex)) {
				return true;
			}

			//check to locked mvp
			// With no edge lists on this map, the locked points are checked with an empty edge list.
			Collection<List<LockedPoint>> lockedEdgeLists = areaLockedEdges.get(mapId).isEmpty() ? List.of(List.of()) : areaLockedEdges.get(mapId).values();
			for (List<LockedPoint> coordinateList : lockedEdgeLists) {
				// For each locked-edge list the check set is rebuilt from that list plus all
				// locked points, then cleared.
				List<LockedPoint> edgeLockedPoints = coordinateList.stream().filter(lp -> !lp.getRobotId().equals(robotId)).collect(Collectors.toList());
				// Edge points of this robot itself are dropped.
				allCheckPoints.addAll(edgeLockedPoints);
				//add locked point
				allCheckPoints.addAll(mapLockedPoints);
				for (LockedPoint c : allCheckPoints) {
					if (collision.checkCollision(lockedPoint, c)) {
						log.info("lock point: {}, collision point: {}", lockedPoint, c);
						log.info("amr [{}] lock point {} failed , cas collision with edge of:{}", robotId, vertex.getVertexPo().getCode(), c.getRobotId());
						// Records the vertex being locked and the conflicting robot for dead-lock
						// handling before returning.
						curTrafficInfo.getDeadLockConflictPoint().setValues(vertex.getCreateCode(), c.getRobotId(), LockPointFailReason.COLLISION_WITH_EDGE);
						//酌情参与死锁检测
						TrafficUtil.setFailLockPoint(curTrafficInfo, c.getRobotId());
						return true;
					}
				}
				allCheckPoints.clear();

			}
		}
		return false;
	}

	// 验证锁点和车的碰撞
	private boolean isCollisionWithAmr(LockedPoint checkPoint, Vertex vertex) {
		TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
		List<AbstractAmr> nearAmrList = getNearAmr(trafficAmr, checkPoint);
		for (AbstractAmr abstractAmr : nearAmrList) {
			// AMRs for which algGraph gives no initial location are skipped.
			Vertex initLocation = algGraph.getInitLocation(abstractAmr);
			if (null == initLocation) {
				continue;
			}
			// 创建amr的冲突锁点
			LockedPoint lockPointTest = new LockedPoint(abstractAmr.getMapId(), initLocation, abstractAmr.getId());

			// The other AMR is modelled at its current coordinate with its own scale and a single
			// heading.
			lockPointTest.setLockPointShape(abstractAmr.getCoordinate().getX(), abstractAmr.getCoordinate().getY(),
					abstractAmr.getCoordinate().getTheta(), abstractAmr.getCoordinate().getTheta(), abstractAmr.getScale());
			boolean isCollision = collision.checkCollision(checkPoint, lockPointTest);

			if (isCollision) {
				log.info("amr [{}] lock point {} failed , cas collision with amr [{}]", trafficAmr.getRobotId(), vertex.getVertexPo().getCode(), abstractAmr.getId());
				log.info("checkPoint:{},lockedPointTest:{}", checkPoint, lockPointTest);
				// The conflict is keyed by the probe's vertex code, not by the other AMR's
				// location.
				curTrafficInfo.getDeadLockConflictPoint().setValues(checkPoint.getVertexCode(), abstractAmr.getId(), LockPointFailReason.COLLISION_WITH_AMR);
				//酌情参与死锁检测
                TrafficUtil.setFailLockPoint(curTrafficInfo,abstractAmr.getId());
                return true;
			}
		}
		return false;
	}

	// 获取amr临近amr
	private List<AbstractAmr> getNearAmr(TrafficAmr trafficAmr, LockedPoint lockedPoint) {
		List<AbstractAmr> nearAmrList = new ArrayList<>();

		// Candidates are all AMRs of the same area; null AMRs, this robot, and AMRs with no map or
		// another map are excluded.
		List<AbstractAmr> amrList = fleetManager.getAmrList(trafficAmr.getAreaId());
		for (AbstractAmr amr : amrList) {
			if (amr != null && !amr.getId().equals(trafficAmr.getRobotId()) && amr.getMapId() != null
					&& amr.getMapId().equals(lockedPoint.getMapId())) {
				double x = amr.getCoordinate().getX() - lockedPoint.getCoordinate().getX();
				double y = amr.getCoordinate().getY() - lockedPoint.getCoordinate().getY();
				// Inclusive 6.0 radius around the probe centre: an AMR offset by (3, 4) is at
				// distance 5 and is kept.
				if (Math.sqrt((x * x) + (y * y)) <= 6.0) {
					nearAmrList.add(amr);
				}
			}
		}
		return nearAmrList;
	}

}
