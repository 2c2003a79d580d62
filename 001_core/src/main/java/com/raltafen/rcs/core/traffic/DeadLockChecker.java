/*
 * Detects deadlocks among waiting AMRs and picks one robot per deadlock cycle, plus a vertex for
 * it to move aside to. checkDeadLock builds a wait-for graph with an edge from each waiting robot
 * to the waiting robot occupying its conflict point. It then finds simple cycles with Tarjan's
 * algorithm. For each cycle still fully waiting, findAvoidPoints searches outward from every
 * member for a suitable vertex. findBestAvoidPair then chooses one, using the cost to the robot's
 * target and the two maps kept between calls.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.traffic.algorithm.AlgGraph;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jgrapht.alg.cycle.TarjanSimpleCycles;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedGraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DeadLockChecker {
	private Logger log = LoggerFactory.getLogger(getClass());

	@Resource
	private FleetManager fleetManager;

	@Resource
	private AlgGraph algGraph;

	/**
	 * Maps robot id to an avoid vertex code. findAvoidPointOfAmr rejects any vertex found among
	 * its values, and clearSolvedLock removes entries by robot id once their cycle breaks.
	 */
	private HashMap<String, String> hasSolvedAvoidPoint = new HashMap<>();

	/**
	 * Maps robot id to the cycle it was picked to resolve. Repeated detections of the same
	 * deadlock use this to pick a different member each time.
	 */
	private HashMap<String, List<String>> deadLockRecord = new HashMap<>();

	public List<Pair<String, VertexPo>> checkDeadLock() {
		long startTime = System.currentTimeMillis();
		// 从车队管理器中获取所有处于waiting状态的Amr，决定是否进行死锁检测
		List<AbstractAmr> waitingAmrs = fleetManager.getAmrInWaiting();
		// 没有正在等待的AMR，不检测死锁
		if (null == waitingAmrs) {
			return null;
		}

		// 小于规定数量不检测，避免资源浪费
		int minCycleSize = 1;
		// minCycleSize is 1, so this fires only for an empty list. It also resets both records,
		// because no robot is waiting.
		if (waitingAmrs.size() < minCycleSize) {
			deadLockRecord.clear();
			hasSolvedAvoidPoint.clear();
			return null;
		}

		// A simple directed graph allows no self-loops, so a robot blocked by itself is filtered
		// out below rather than added.
		SimpleDirectedGraph<String, DefaultWeightedEdge> graph = new SimpleDirectedGraph<>(DefaultWeightedEdge.class);

		waitingAmrs.forEach(amr -> {
			if (null == amr) {
				return;
			}
			String robotId = amr.getId();

			DeadLockConflictPoint conflictPoint = null;
			try {
				// If looking up the area's lock-point traffic fails, conflictPoint stays null and
				// this robot gets no edge.
				conflictPoint = TrafficFactory.getLockPointTraffic(amr.getAreaId()).getDeadLockConflictPoint().get(robotId);
			} catch (Exception e) {
				log.error("get conflict point error :{}", robotId);
			}

			if (null == conflictPoint || null == conflictPoint.getOccupiedRobotId()) {
				log.warn("amr [{}] dead check ,can not find conflict point .", robotId);
				return;
			}

			String conflictRobotId = conflictPoint.getOccupiedRobotId();
			AbstractAmr conflictAmr = fleetManager.getAmr(conflictRobotId);
			if (null == conflictAmr) {
				log.warn("conflict amr [{}] is null", conflictRobotId);
				return;
			}
			// An edge is added only when the blocker is waiting too; a blocker still moving cannot
			// close a cycle.
			boolean isWaiting = conflictAmr.isInWaiting();
			if (!isWaiting) {
				log.warn("amr [{}] is not waiting state, do not check dead lock.", conflictRobotId);
				return;
			}

			if (StringUtils.isNotEmpty(conflictRobotId)) {
				if (!robotId.equals(conflictRobotId)) {
					graph.addVertex(robotId);
					graph.addVertex(conflictRobotId);
					log.warn("add loop amr edge :{}(current point：{}) --> {}(current point：{})", robotId,
							amr.getCoordinate().getLocation(), conflictRobotId,
							conflictAmr.getCoordinate().getLocation());
					graph.addEdge(robotId, conflictRobotId);
				}else {
					log.error(" loops not allowed,add edge:{} --> {}",robotId, conflictRobotId);
				}
			} else {
				log.warn("amr [{}] dead check ,can not find conflict point.", robotId);
			}

		});

		TarjanSimpleCycles<String, DefaultWeightedEdge> simpleCycles = new TarjanSimpleCycles<>(graph);

		// Each cycle is a list of robot ids, e.g. [A, B] when A waits on B and B waits on A.
		List<List<String>> cycles = simpleCycles.findSimpleCycles();

		if (cycles.size() == 0) {
			log.warn("can not find dead lock.");
			// 无死锁，查看记录，判断是否人为移除错误任务
			clearSolvedLock();
			return null;
		}

		log.warn("find the dead lock amr:{}", cycles.toString());

		List<Pair<String, VertexPo>> avoidPoints = new ArrayList<>();

		cycles.forEach(list -> {

			List<AbstractAmr> deadAmrs = new ArrayList<>(list.size());
			for (String robotId : list) {
				AbstractAmr abstractAmr = fleetManager.getAmr(robotId);
				// If any member has resumed moving, the lambda returns early and this cycle yields
				// no avoid point.
				if (abstractAmr.isInWaiting()) {
					deadAmrs.add(abstractAmr);
				} else {
					// 有不在等待状态的节点说明 有机器人在行动，打破死锁状态
					return;
				}
			}

			// 针对死锁环查找各自的避让拐点
			HashMap<String, Pair<Long, String>> avoidPairs = findAvoidPoints(deadAmrs);
			log.warn("find avoid points:{}", avoidPairs);

			// 找出到任务目标代价最小的避让点
			Pair<String, VertexPo> bestAvoidPair = findBestAvoidPair(avoidPairs, list);
			if (null == bestAvoidPair) {
				return;
			}

			avoidPoints.add(bestAvoidPair);
		});

		log.warn("check dead lock duration：{}", (System.currentTimeMillis() - startTime));
		return avoidPoints.size() != 0 ? avoidPoints : null;
	}

	/**
	 * Picks the robot whose avoid vertex has the lowest graph cost to its route target. If that
	 * robot was already picked for this deadlock, an unrecorded cycle member with an avoid vertex
	 * is chosen instead. When no such member is left, the vertices are banned and detection runs
	 * again.
	 */
	private Pair<String, VertexPo> findBestAvoidPair(HashMap<String, Pair<Long, String>> avoidPairs, List<String> cycle) {
		Set<Map.Entry<String, Pair<Long, String>>> entries = avoidPairs.entrySet();
		double minCost = Double.MAX_VALUE;
		Pair<String, VertexPo> bestPair = null;
		for (Map.Entry<String, Pair<Long, String>> entry : entries) {
			String robotId = entry.getKey();
			Pair<Long, String> vertexPair = entry.getValue();
			// Members with no avoid vertex are skipped. If none has one, the result is null and
			// the cycle gets nothing.
			if (null == vertexPair) {
				continue;
			}
			if (null == vertexPair.getValue()) {
				continue;
			}

			Long mapId = vertexPair.getKey();
			String avoidSpotCode = vertexPair.getValue();
			String orderTarget = fleetManager.getAmr(robotId).getRoute().getTarget().getVertexPo().getCode();

			double cost = algGraph.costOfTwoVertex(mapId, avoidSpotCode, orderTarget);

			// Strict less-than keeps the first of equal costs, and HashMap iteration order decides
			// which entry comes first.
			if (cost < minCost) {
				minCost = cost;
				bestPair = new Pair<>(robotId, algGraph.getGraph().getTopologyMap(mapId).getVertex(avoidSpotCode).getVertexPo());
			}
		}

		if (null != bestPair) {
			String findBestRobotId = bestPair.getKey();
			if (deadLockRecord.containsKey(findBestRobotId)) {
				List<String> tempCycle = new ArrayList<>(cycle);
				// 如果存在差集，移除，不存在直接置空
				tempCycle.removeAll(deadLockRecord.keySet());
				if (tempCycle.size() != 0) {
					for (String robotId : tempCycle) {
						deadLockRecord.put(robotId, cycle);
						String newAvoidPoint = avoidPairs.get(robotId).getValue();
						if (null != newAvoidPoint) {
							Long mapId = avoidPairs.get(robotId).getKey();
							return new Pair<>(robotId, algGraph.getGraph().getTopologyMap(mapId).getVertex(newAvoidPoint).getVertexPo());
						}
					}
				}
				// Reached when no unrecorded member has an avoid vertex. The cycle's current avoid
				// vertices go into hasSolvedAvoidPoint so the next search skips them, and the
				// record is cleared.
				log.error("all the dead locked amr is resigned");
				avoidPairs.forEach((robot, pair) -> {
					hasSolvedAvoidPoint.put(robot, pair.getValue());
				});
				deadLockRecord.clear();
				// This recursive call reruns full detection with the new bans. Only a result whose
				// robot belongs to this cycle is taken and recorded.
				List<Pair<String, VertexPo>> pairs = checkDeadLock();

				if (null == pairs) {
					return null;
				}

				for (Pair<String, VertexPo> p : pairs) {

					log.warn("new check return list：{};cycles = {}", (p != null ? p.getKey() : null), cycle);

					if (null != p && cycle.contains(p.getKey())) {
						deadLockRecord.put(p.getKey(), cycle);
						return p;
					}
				}
				return null;
			}
			// First pick for this robot. Recording it makes a later detection of the same deadlock
			// prefer another member.
			deadLockRecord.put(findBestRobotId, cycle);
		}

		return bestPair;
	}

	/**
	 * @param deadAmrs {@link AbstractAmr} 死锁节点集合
	 */
	private HashMap<String, Pair<Long, String>> findAvoidPoints(List<AbstractAmr> deadAmrs) {
		/**
		 * key --> amrId, value --> avoid point
		 */
		HashMap<String, Pair<Long /* mapId */, String/* code */ >> allAmrAvoidPoints = new HashMap<>(deadAmrs.size());
		// With more than two robots, a candidate is tested against the robot's own remaining path;
		// with two, against the other robot's remaining path.
		boolean isMoreRingSize = deadAmrs.size() > 2;
		deadAmrs.forEach(abstractAmr -> {
			if (null == abstractAmr || null == abstractAmr.getRoute()) {
				return;
			}
			Route route = abstractAmr.getRoute();
			// The search starts from the successors of the vertex at the route's current index,
			// not from the robot's reported location.
			Vertex vertex = route.getAllVertexes().get(route.getIndex());

			String robotId = abstractAmr.getId();
			Long mapId = abstractAmr.getMapId();
			String currentLocation = vertex.getCreateCode();

			Queue<String> vertexChildren = new LinkedList<>();

			DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> g = algGraph.getAlgorithmGraph(mapId);

			Set<DefaultWeightedEdge> outgoingEdges = g.outgoingEdgesOf(currentLocation);
			for (DefaultWeightedEdge edge : outgoingEdges) {
				vertexChildren.add(g.getEdgeTarget(edge));
			}

			HashSet<String> visitedVertex = new HashSet<>();

			Collection<List<String>> otherAmrRoads = otherAmrRoads(deadAmrs, robotId);

			List<String> othersPoint = otherAmrCurrentPoints(deadAmrs, robotId);

			// Each robot gets its own queue and visited set, so the searches do not affect each
			// other. A null result is stored when nothing qualifies.
			String avoidPoint = findAvoidPointOfAmr(otherAmrRoads, abstractAmr, isMoreRingSize, vertexChildren,
					visitedVertex, othersPoint, hasSolvedAvoidPoint);
			allAmrAvoidPoints.put(robotId, new Pair<>(mapId, avoidPoint));
		});
		return allAmrAvoidPoints;
	}

	/**
	 * 查看拐点是否能解除所有机器人的死锁问题
	 *
	 * @param otherAmrRoads  其他机器人的路径
	 * @param amr            起始机器人
	 * @param isMoreRingSize 死锁机器人是否多于两个
	 * @param vertexChildren 待查看拐点
	 * @param visitedVertices 已访问过拐点
	 */
	private String findAvoidPointOfAmr(Collection<List<String>> otherAmrRoads, AbstractAmr amr,
			boolean isMoreRingSize, Queue<String> vertexChildren, HashSet<String> visitedVertices,
			List<String> othersPoint, HashMap<String, String> solvedAvoidPoint) {
		// Runs a breadth-first search one step per call. It polls one vertex and returns it if it
		// qualifies. Otherwise it may enqueue that vertex's successors, then recurses; an empty
		// queue gives null.
		if (vertexChildren == null || vertexChildren.size() == 0) {
			return null;
		}
		Long mapId = amr.getMapId();
		Long areaId = amr.getAreaId();
		String amrId = amr.getId();
		String currentPoint = amr.getRoute().getAllVertexes().get(amr.getRoute().getIndex()).getCreateCode();
		List<String> amrRoad = amr.getRoute().getUnfinishedVertexes().stream().map(Vertex::getCreateCode)
				.collect(Collectors.toList());

		String vertexCode = vertexChildren.poll();
		if (null == vertexCode) {
			return null;
		}
		// A visited vertex is skipped without retesting, which stops cycles in the map graph from
		// looping forever.
		if (visitedVertices.contains(vertexCode)) {
			return findAvoidPointOfAmr(otherAmrRoads, amr, isMoreRingSize, vertexChildren, visitedVertices, othersPoint,
					solvedAvoidPoint);
		}
		visitedVertices.add(vertexCode);

		// A vertex already handed out as an avoid spot in an earlier round is rejected.
		boolean hasSolvedRobot = solvedAvoidPoint.containsValue(vertexCode);
		// 是否在 当前机器人 未经路径点中 (若死锁环多于两辆，需要考虑此条件)
		boolean isTargetInPath = amrRoad.contains(vertexCode);

		// 是否包含在 其他机器人当前拐点 中
		boolean isInOthersCurrentPoint = othersPoint.contains(vertexCode);

		// 不能是站点
		boolean isStationPoint = algGraph.getVertexType(mapId, vertexCode) != VertexTypeEnum.ROUTE.getStatus()
				&& algGraph.getVertexType(mapId, vertexCode) != VertexTypeEnum.REST.getStatus();

		// 不能是当前机器人所在拐点
		boolean isCurrentPoint = currentPoint.equals(vertexCode);
		// 是否在其他机器人未经路径点中
		boolean isTargetInOtherPath = false;
		for (List<String> road : otherAmrRoads) {
			isTargetInOtherPath = road.contains(vertexCode);
			if (isTargetInOtherPath) {
				break;
			}
		}

		// 不能是死锁冲突锁定点
		boolean isConflict = false;
		try {
		    // A lookup failure leaves isConflict false, so the vertex is judged on the other tests
		    // alone.
		    isConflict = TrafficFactory.getLockPointTraffic(areaId).getDeadLockConflictPoint().values().stream().map(DeadLockConflictPoint::getLockedPoint)
				.collect(Collectors.toList()).contains(vertexCode);
		} catch (Exception e) {
			log.error("get dead vertex code is conflict point :{}", vertexCode);
		}

		// A vertex is rejected if it is a station, any other robot's current point, this robot's
		// point, a locked conflict point or an earlier avoid spot. In a two-robot cycle, a vertex
		// on the other robot's remaining path is also rejected. With more robots, a vertex on this
		// robot's own remaining path is rejected instead.
		boolean mustContinueCondition = (isStationPoint) || isInOthersCurrentPoint || isCurrentPoint || isConflict
				|| hasSolvedRobot;
		// 上述条件不成立是继续查找拐点的前提之一
		boolean continueSearch = mustContinueCondition
				|| (isMoreRingSize ? isTargetInPath : isTargetInOtherPath);

		// 继续查找的是，由于变量依赖，此处单独赋值
		boolean continueAddVertex = continueSearch && !isInOthersCurrentPoint && !isStationPoint && !isCurrentPoint;

		log.warn(
				"robotId:{}(traverse vertex code：{}), -- isMoreRingSize:{},isTargetInPath:{},isTargetInOtherPath:{},isInOthersCurrentPoint:{},isStationPoint:{},continueSearch:{},continueAddVertex:{},hasSolvedRobot:{},isCurrentPoint:{}",
				amrId, vertexCode, isMoreRingSize, isTargetInPath, isTargetInOtherPath, isInOthersCurrentPoint,
				isStationPoint, continueSearch, continueAddVertex, hasSolvedRobot, isCurrentPoint);

		DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> g = algGraph.getAlgorithmGraph(mapId);
		Set<DefaultWeightedEdge> outgoingEdges = g.outgoingEdgesOf(vertexCode);
		// A rejected vertex is expanded only if the robot could drive through it. Stations, other
		// robots' positions and its own point are dead ends, while conflict points, earlier avoid
		// spots and path vertices still lead on.
		if (continueAddVertex) {
			for (DefaultWeightedEdge edge : outgoingEdges) {
				vertexChildren.add(g.getEdgeTarget(edge));
			}
		} else {
			// 无需继续查找时，当前拐点即为避让点
			if (!continueSearch) {
				return vertexCode;
			}
		}

		return findAvoidPointOfAmr(otherAmrRoads, amr, isMoreRingSize, vertexChildren, visitedVertices, othersPoint,
				solvedAvoidPoint);

	}

	/**
	 * Collects the remaining vertex codes of every other cycle member, so the avoid spot can be
	 * kept off their paths.
	 */
	private List<List<String>> otherAmrRoads(List<AbstractAmr> allAmrs, String robotId) {
		List<List<String>> amrRoads = new ArrayList<>(allAmrs.size());
		allAmrs.stream().filter(abstractAmr -> !abstractAmr.getId().equals(robotId)).forEach(abstractAmr -> {
			List<String> amrRoad = abstractAmr.getRoute().getUnfinishedVertexes().stream()
					.map(Vertex::getCreateCode).collect(Collectors.toList());
			amrRoads.add(amrRoad);
		});
		return amrRoads;
	}

	/**
	 * Uses each other robot's reported coordinate location, not the vertex at its route index.
	 */
	private List<String> otherAmrCurrentPoints(List<AbstractAmr> allAmrs, String robotId) {
		return allAmrs.stream().filter(abstractAmr -> !abstractAmr.getId().equals(robotId))
				.map(abstractAmr -> abstractAmr.getCoordinate().getLocation()).collect(Collectors.toList());
	}

	/**
	 * Drops a recorded entry once at least two robots of its cycle are no longer waiting or no
	 * longer known. The hasSolvedAvoidPoint entries of those cycle members are freed too. Example:
	 * for [A, B, C] with A and B moving, solvedRobotSize is 2 and the entry goes; with only A
	 * moving it stays.
	 */
	private void clearSolvedLock() {
		Iterator<Map.Entry<String, List<String>>> iterator = deadLockRecord.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> next = iterator.next();
			List<String> recordCycle = new ArrayList<>(next.getValue());
			int solvedRobotSize = 0;
			for (String s : recordCycle) {
				AbstractAmr recordAmr = fleetManager.getAmr(s);
				if (null == recordAmr || !recordAmr.isInWaiting()) {
					log.warn("loop ring【{}】 not in waiting state {}", recordCycle, s);
					solvedRobotSize++;
				}
			}
			log.warn("loop amr size：{}", solvedRobotSize);
			if (solvedRobotSize >= 2) {
				next.getValue().forEach(rs -> {
					hasSolvedAvoidPoint.remove(rs);
				});
				// Removing through the iterator keeps the loop over deadLockRecord valid.
				iterator.remove();
			}
		}
	}
}
