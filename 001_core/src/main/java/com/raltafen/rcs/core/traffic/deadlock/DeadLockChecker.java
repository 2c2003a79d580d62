/*
 * Detects deadlocks among waiting robots and picks one robot per deadlock to step aside.
 * checkCycle builds a wait-for graph with an edge from each waiting robot to the waiting robot
 * that occupies its conflict point, and finds simple cycles with Tarjan's algorithm. For each
 * cycle, checkDeadLock collects forward avoid points from a breadth-first search over the map's
 * outgoing edges and backward points from BackManager. findBestAvoidPair then chooses the robot
 * whose point is cheapest to its order target. Three unsynchronized maps persist across calls
 * (recent avoid points, robots already chosen to yield, last-seen locations), so successive calls
 * rotate the yielding robot and avoid reusing points.
 */
package com.raltafen.rcs.core.traffic.deadlock;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.algorithm.AlgGraph;
import com.raltafen.rcs.core.traffic.algorithm.Collision;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.traffic.model.DeadLockCycle;
import com.raltafen.rcs.core.traffic.model.FailLockPoint;
import com.raltafen.rcs.core.traffic.model.LockedPoint;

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
import java.util.concurrent.ConcurrentHashMap;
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

	@Resource
	private Graph graph;

	@Resource
	BackManager backManager;

	@Resource
	Collision collision;

	@Resource
	ITrafficStrategy iTrafficStrategy;

	/*
	 * 每台机器人最近使用过的避让点
	 */
	private HashMap<String, Queue<String>> hasSolvedAvoidPoint = new HashMap<>();

	/*
	 * 记录已选为避让的机器人及其所在的环
	 */
	private HashMap<String, List<String>> deadLockRecord = new HashMap<>();

	/*
	 * 记录机器人位置，用来判断死锁是否发生移动
	 */
	private HashMap<String, String> recordLocation = new HashMap<>();

	/**
	 * 检查死锁
	 * 为每个死锁环找到避让点和回退点
	 */
	public List<DeadLockCycle> checkDeadLock() {
		// Returns null both when no cycle exists and when every cycle was skipped, never an empty
		// list; otherwise it returns one DeadLockCycle per cycle that got an avoid point.
		long startTime = System.currentTimeMillis();

		// 校验是否出现死锁
		List<List<String>> cycles = checkCycle();
		// A null result means checkCycle has already reset or pruned the records, so there is
		// nothing left to do here.
		if (null == cycles || cycles.isEmpty()) {
			return null;
		}
		log.warn("find the dead lock amr:{}", cycles.toString());

		List<DeadLockCycle> avoidPoints = new ArrayList<>();
		// Each robot has at most one outgoing edge in the wait-for graph, so no robot belongs to
		// two cycles and the cycles can be handled independently.
		cycles.forEach(list -> {
			// 收集环内等待中的机器人，有机器人不在等待则跳过该环
			List<AbstractAmr> deadAmrs = new ArrayList<>(list.size());
			for (String robotId : list) {
				AbstractAmr abstractAmr = fleetManager.getAmr(robotId);
				// A robot that is no longer waiting means the cycle is already breaking up, so the
				// whole cycle is skipped; return only leaves this lambda, and the next cycle is
				// still processed.
				if (abstractAmr.isInWaiting()) {
					deadAmrs.add(abstractAmr);
					// The robot's current location is added to its recent-point queue, so the
					// forward search below never offers a robot its own spot; this also gives
					// every dead robot a queue, which findAvoidPointOfAmr requires.
					setHasSolvedAvoidPoint(robotId, abstractAmr.getCoordinate().getLocation());
				} else {
					// Robots earlier in the list already had their location queued, so the history
					// of every member is dropped, not only the non-waiting one.
					list.forEach(s -> {
						hasSolvedAvoidPoint.remove(s);
					});
					return;
				}
			}

			// 查找前方避让点
			HashMap<String, Pair<Long, String>> avoidPairs = findAvoidPoints(deadAmrs);

			// 判断回退点
			HashMap<String, Pair<Long, String>> backAvoidPairs = backManager.checkDeadlockBackRoutes(deadAmrs, hasSolvedAvoidPoint);
			// putAll replaces same-key entries, so a robot's back point overrides its forward
			// point.
			if (null != backAvoidPairs && backAvoidPairs.size() != 0) {
				avoidPairs.putAll(backAvoidPairs);
			}

			// 最佳避让点
			log.warn("find avoid points:{}", avoidPairs);
			// allowRetry is true here so that findBestAvoidPair may rebuild the candidates once if
			// every robot in the cycle has already yielded.
			Pair<String, VertexPo> bestAvoidPair = findBestAvoidPair(avoidPairs, list, deadAmrs, true);
			log.info("find best avoid point : {}", bestAvoidPair);

			// 如果没有找到避让点，清理该环的记录
			if (null == bestAvoidPair) {
				// Clearing both records lets the next call treat this cycle as new.
				for (String amrId : list) {
					hasSolvedAvoidPoint.remove(amrId);
					deadLockRecord.remove(amrId);
				}
				return;
			}

			// 将避让释放的点返回给回退路径，避免运行到不安全的地方
			List<Pair<String, List<VertexPo>>> backRoutes = backManager.getBackRoutes();

			// After this loop, only the chosen robot keeps an entry in the returned back-route
			// list, and each other robot's failed-lock occupied list gets the chosen robot's
			// back-route points set to false.
			String bestAmr = bestAvoidPair.getKey();
			Long areaId = fleetManager.getAmr(bestAmr).getAreaId();
			// Any exception in the loop is only logged; the remaining robots are then skipped, but
			// the cycle is still added to the result below.
			try{
				ConcurrentHashMap<String, FailLockPoint> failLockPoints = iTrafficStrategy.getLockPointTraffic(areaId).getFailLockPoints();
				for (String amr : list) {
					if (!amr.equals(bestAmr)) {
						backRoutes.removeIf(backRoute -> backRoute.getKey().equals(amr));

						FailLockPoint failLockPoint = failLockPoints.get(amr);
						if (failLockPoint != null && backManager.isContainAmr(bestAmr)) {
							Set<String> backRouteByAmrId = backManager.getBackRouteByAmrId(bestAmr);
							for (String routePoint : backRouteByAmrId) {
								failLockPoint.getOccupiedList().put(routePoint, false);
							}
						}
					}else {
						// 一辆机器人通行的情况下，不检测冲突点
						failLockPoints.get(bestAmr).getOccupiedList().clear();
					}
				}
			}catch (Exception e){
				log.info("get lock point traffic of areaId[{}] error",areaId);
			}

			// The DeadLockCycle pairs the chosen robot and its avoid vertex with the full list of
			// robot ids in the cycle.
			avoidPoints.add(new DeadLockCycle(bestAvoidPair, list));
		});
		log.warn("check dead lock duration：{}", System.currentTimeMillis() - startTime);
		// Callers must handle null here, because an empty result is turned into null.
		return avoidPoints.size() != 0 ? avoidPoints : null;
	}

	/**
	 * 找到环路
	 */
	private List<List<String>> checkCycle() {
		// A null list from the fleet manager is treated as nothing to check.
		List<AbstractAmr> waitingAmrs = fleetManager.getAmrInWaiting();
		if(null == waitingAmrs){
			return null;
		}
		// With a minimum of 1, the branch runs only when no robot is waiting; all three records
		// are then wiped, since no deadlock can still be in progress.
		int minCycleSize = 1;
		if (waitingAmrs.size() < minCycleSize) { // 凑不成环
			this.deadLockRecord.clear();
			this.hasSolvedAvoidPoint.clear();
			this.recordLocation.clear();
			return null;
		}

		// SimpleDirectedGraph rejects self-loops, which is why the equality check below guards
		// addEdge.
		SimpleDirectedGraph<String, DefaultWeightedEdge> graph = new SimpleDirectedGraph<>(DefaultWeightedEdge.class);
		waitingAmrs.forEach(amr -> {
			if(null == amr){
				return;
			}
			String robotId = amr.getId();
			DeadLockConflictPoint conflictPoint = null;
			try {
				conflictPoint = iTrafficStrategy.getLockPointTraffic(amr.getAreaId())
						.getDeadLockConflictPoint().get(robotId);
			}catch(Exception e){
				log.error("get conflict point error :{}",robotId);
			}
			// Robots with no known conflict owner are left out of the graph, so they can never be
			// part of a cycle.
			if(null == conflictPoint || null == conflictPoint.getOccupiedRobotId()){
				log.warn("amr [{}] dead check ,can not find conflict point .",robotId);
				return;
			}
			String conflictRobotId = conflictPoint.getOccupiedRobotId();
			AbstractAmr conflictAmr = fleetManager.getAmr(conflictRobotId);
			if(null == conflictAmr){
				log.warn("conflict amr [{}] is null",conflictRobotId);
				return;
			}
			// Only waiting-on-waiting edges are added; a robot blocked by a moving robot will be
			// freed by that movement and is not deadlocked.
			boolean isWaiting = conflictAmr.isInWaiting();
			if (!isWaiting) {
				// 与非等待状态机器人冲突，不需要处理
				log.warn("amr [{}] is not waiting state, do not check dead lock.", conflictRobotId);
				return;
			}
			if (!StringUtils.isNotEmpty(conflictRobotId)) {
				log.warn("amr [{}] dead check ,can not find conflict point.", robotId);
				return;
			}
			// Vertices are added before the edge because addEdge needs both endpoints to exist in
			// the graph.
			if (!robotId.equals(conflictRobotId)) {
				// 保证入环
				graph.addVertex(robotId);
				graph.addVertex(conflictRobotId);

				log.warn("add loop amr edge :{}(current point：{}) --> {}(current point：{})",
						robotId,amr.getCoordinate().getLocation(),
						conflictRobotId,conflictAmr.getCoordinate().getLocation());

				graph.addEdge(robotId, conflictRobotId);
			} else {
				log.error(" loops not allowed,add edge:{} --> {}", robotId, conflictRobotId);
			}
		});
		// Example: edges A→B and B→A give [A, B]; edges A→B, B→C and C→A give one three-robot
		// cycle; A→B alone gives no cycle.
		TarjanSimpleCycles<String, DefaultWeightedEdge> simpleCycles = new TarjanSimpleCycles<>(graph);
		List<List<String>> cycles = simpleCycles.findSimpleCycles();
		if (cycles.size() == 0) {
			log.warn("can not find dead lock.");
			// 死锁处理完成，清理已经处理的死锁记录
			clearSolvedLock();
			return null;
		}

		return cycles;
	}

	/**
	 * 判断相同的环是不是没有移动
	 * @param cycle 环
	 * @return 唯一发生移动且已有死锁记录的机器人，否则为 null
	 */
	private String isSameCycle(List<String> cycle) {
		// Robots not yet in recordLocation count as moved. Example: in cycle [A, B, C] where only
		// A was chosen earlier and only A changed location, the method returns A. If A and B were
		// both chosen and both moved, the records of the whole cycle are dropped and null is
		// returned. If nothing moved, it returns null and leaves the records unchanged.
		boolean isSameCycle = true;
		List<String> amrIds = new ArrayList<>();

		for (String amrId : cycle) {
			String location = fleetManager.getAmr(amrId).getCoordinate().getLocation();

			if (this.recordLocation.containsKey(amrId) &&
					this.recordLocation.get(amrId).equals(location)) {
				continue;
			}

			// The location is stored before the check below, so a robot counts as moved only once
			// per new location.
			this.recordLocation.put(amrId, location);
			isSameCycle = false;

			if (this.deadLockRecord.containsKey(amrId)) {
				amrIds.add(amrId);
			}
		}

		// 如果该环有机器人移动了位置
		if (!isSameCycle) {
			if (amrIds.size() > 1) { // 多个已记录的机器人移动，清理该环记录
				for (String s : cycle) {
					this.deadLockRecord.remove(s);
					this.hasSolvedAvoidPoint.remove(s);
				}
			}else if (amrIds.size() == 1){
				return amrIds.get(0);
			}
		}
		return null;
	}

	/**
	 * @param avoidPairs 所有避让的机器人和避让配对
	 * @param cycle      本次环内机器人
	 * @param allAmrs    环内死锁机器人
	 * @param allowRetry 是否允许重新选择一次
	 * @return 最佳避让对
	 */
	private Pair<String, VertexPo> findBestAvoidPair(HashMap<String, Pair<Long, String>> avoidPairs, List<String> cycle, List<AbstractAmr> allAmrs, boolean allowRetry) {
		double minCost = Double.MAX_VALUE;
		Pair<String, VertexPo> bestPair = null;

		// 如果环内仅有一个已记录的机器人移动，继续让其避让
		String hasMovedAmr = isSameCycle(cycle);
		// A previously chosen robot that has since moved keeps yielding, provided it has a usable
		// point; this avoids switching robots mid-manoeuvre.
		if (null != hasMovedAmr && null != avoidPairs.get(hasMovedAmr)) {
			Pair<Long, String> pair = avoidPairs.get(hasMovedAmr);
			if (pair.getValue() != null) { // 防止未查询到符合条件的避让点，例如机器人面前没有路径点
				bestPair = new Pair<>(hasMovedAmr, algGraph.getGraph().getTopologyMap(pair.getKey()).getVertex(pair.getValue()).getVertexPo());
				setHasSolvedAvoidPoint(hasMovedAmr, bestPair.getValue().getCode());
				return bestPair;
			}
		}

		// Cost is algGraph's cost from the avoid vertex to the robot's route target, and the
		// lowest cost wins. Ties keep the first entry in HashMap iteration order, and entries with
		// no avoid point are skipped.
		for (Map.Entry<String, Pair<Long, String>> entry : avoidPairs.entrySet()) {
			String robotId = entry.getKey();
			Pair<Long, String> vertexPair = entry.getValue();
			if (null == vertexPair || null == vertexPair.getValue()) {
				continue;
			}
			Long mapId = vertexPair.getKey();
			String avoidSpotCode = vertexPair.getValue();
			String orderTarget = fleetManager.getAmr(robotId).getRoute().getTarget().getCreateCode();
			double cost = algGraph.costOfTwoVertex(mapId, avoidSpotCode, orderTarget);
			if (cost < minCost) {
				minCost = cost;
				bestPair = new Pair<>(robotId, algGraph.getGraph().getTopologyMap(mapId).getVertex(avoidSpotCode).getVertexPo());
			}
		}

		if (null != bestPair) {
			String findBestRobotId = bestPair.getKey();
			// 如果最佳索引机器人已经在上次死锁配对记录中，那么就选择未删除的次选最佳
			if (this.deadLockRecord.containsKey(findBestRobotId)) {
				// 选择环内尚未记录的机器人
				List<String> tempCycle = new ArrayList<>(cycle);
				tempCycle.removeAll(this.deadLockRecord.keySet());
				if (tempCycle.size() != 0) {
					for (String robotId : tempCycle) {
						// Each robot tried is recorded even when it has no point, so later rounds
						// skip it too.
						this.deadLockRecord.put(robotId, cycle);

						String newAvoidPoint = avoidPairs.get(robotId).getValue();
						if (null != newAvoidPoint) {
							Long mapId = avoidPairs.get(robotId).getKey();
							return new Pair<>(robotId, algGraph.getGraph().getTopologyMap(mapId).getVertex(newAvoidPoint).getVertexPo());
						}
					}
				}

				// 如果原来的避让点也在已避让record中，说明所有的机器人应该都在让，以防万一，遇到这种情况全部让这一圈机器人全部让，清理缓存重新选择一遍
				log.error("all the dead locked amr is resigned");

				// 最后一次反馈避让点，防止重复选择已经避让过的点
				setHasSolvedAvoidPoint(findBestRobotId, bestPair.getValue().getCode());
				for (String s : cycle) {
					this.deadLockRecord.remove(s);
				}

				// The candidates are rebuilt after clearing the cycle's records. The nested call
				// passes allowRetry false, so recursion goes at most one level deep; without a
				// retry, bestPair stays the pair computed above.
				avoidPairs = findAvoidPoints(allAmrs);
				// 全部让下，需要重新找下最后的回退避让点，不使用前面的结果
				HashMap<String, Pair<Long, String>> backAvoidPairs = backManager.checkDeadlockBackRoutes(allAmrs, hasSolvedAvoidPoint);
				if (null != backAvoidPairs && backAvoidPairs.size() != 0) {
					avoidPairs.putAll(backAvoidPairs);
				}

				if (allowRetry) {
					bestPair = findBestAvoidPair(avoidPairs, cycle, allAmrs, false);
				}

				if (null == bestPair) {
					return null;
				}

				// The chosen robot is accepted only if it is a member of this cycle; on success it
				// is recorded as yielding, otherwise null is returned.
				if (cycle.contains(bestPair.getKey())) {
					this.deadLockRecord.put(bestPair.getKey(), cycle);
					return bestPair;
				} else {
					return null;
				}

			} else {
				// On a first-time choice, the robot is recorded as yielding with its cycle, and
				// its point is added to its recent-point history.
				this.deadLockRecord.put(findBestRobotId, cycle);

				setHasSolvedAvoidPoint(findBestRobotId, bestPair.getValue().getCode());
			}
		}

		return bestPair;
	}

	/**
	 * 记录机器人最近使用过的避让点，最多保留3个
	 */
	private void setHasSolvedAvoidPoint(String amrId, String pointCode) {
		// This is a FIFO capped at 3 entries, and duplicates are allowed. Example: adding p1, p2,
		// p3 and then p4 leaves p2, p3, p4.
		Queue<String> queue = this.hasSolvedAvoidPoint.get(amrId);
		if (queue != null) {
			queue.add(pointCode);
			if (queue.size() > 3) {
				queue.poll();
			}
		} else {
			this.hasSolvedAvoidPoint.put(amrId, new LinkedList<>());
			this.hasSolvedAvoidPoint.get(amrId).add(pointCode);
		}
	}

	/**
	 * 获取需要避让点
	 */
	private HashMap<String, Pair<Long, String>> findAvoidPoints(List<AbstractAmr> deadAmrs) {

		HashMap<String, Pair<Long, String>> allAmrAvoidPoints = new HashMap<>(deadAmrs.size());

		// More than two robots in the cycle switches the path rule used in findAvoidPointOfAmr
		// from other robots' paths to the robot's own path.
		boolean isMoreRingSize = deadAmrs.size() > 2;
		deadAmrs.forEach(abstractAmr -> {
			if (null == abstractAmr || null == abstractAmr.getRoute()) {
				return;
			}

			Route route = abstractAmr.getRoute();
			// The search starts from the children of the robot's current route vertex, filtered by
			// its load state.
			Vertex vertex = route.getAllVertexes().get(route.getIndex());
			String robotId = abstractAmr.getId();
			Long mapId = abstractAmr.getMapId();
			String currentLocation = vertex.getCreateCode();
			// 初始化下一节点
			Queue<String> vertexChildren = new LinkedList<>();
			addVertexChildren(mapId, abstractAmr, currentLocation, vertexChildren);

			// 已检查的点集合
			HashSet<String> visitedVertex = new HashSet<>();
			// 其他机器人任务路劲
			Collection<List<String>> otherAmrRoads = otherAmrRoads(deadAmrs, robotId);
			// 其他机器人当前点
			List<String> othersPoint = otherAmrCurrentPoints(deadAmrs, robotId);

			// 其他机器人锁点
			List<LockedPoint> otherAmrLockedPoints = otherAmrLockedPoints(deadAmrs, robotId);

			// 遍历路径获取避让点
			String avoidPoint = findAvoidPointOfAmr(otherAmrRoads, abstractAmr, isMoreRingSize, vertexChildren, visitedVertex, othersPoint, this.hasSolvedAvoidPoint, otherAmrLockedPoints);
			// The avoid point may be null when the search runs out of vertices; findBestAvoidPair
			// skips such entries.
			allAmrAvoidPoints.put(robotId, new Pair<>(mapId, avoidPoint));
		});

		return allAmrAvoidPoints;
	}

	/**
	 * 遍历任务链路，获取避让点
	 * 1. 避让点不能是站点、其他机器人当前点、本车当前点、冲突点或已使用过的避让点
	 * 2. 两辆机器人成环时，避让点不在其他机器人规划路径中
	 * 3. 多辆机器人成环时，避让点不在本机器人规划路径中
	 */
	private String findAvoidPointOfAmr(Collection<List<String>> otherAmrRoads,
									   AbstractAmr amr,
									   boolean isMoreRingSize,
									   Queue<String> vertexChildren,
									   HashSet<String> visitedVertices,
									   List<String> othersPoint,
									   HashMap<String, Queue<String>> solvedAvoidPoint,
									   List<LockedPoint> otherAmrLockedPoints) {

		// This is a breadth-first search written as recursion: each call polls one vertex from the
		// queue, so the recursion depth equals the number of vertices polled. It returns the first
		// acceptable vertex, which is the one the fewest hops away.
		if (null == vertexChildren || vertexChildren.size() == 0) {
			return null;
		}

		Long mapId = amr.getMapId();
		Long areaId = amr.getAreaId();
		String amrId = amr.getId();
		// The code of the robot's current vertex, so the search never returns the spot the robot
		// already occupies.
		String currentPoint = amr.getRoute().getAllVertexes().get(amr.getRoute().getIndex()).getCreateCode();

		List<String> amrRoad = amr.getCompleteTask().getUnfinishedVertexes().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
		String vertexCode = vertexChildren.poll();

		if (null == vertexCode) {
			return null;
		}
		// 只遍历没有遍历过的点，将点都添加进容器中，广度优先
		if (visitedVertices.contains(vertexCode)) {
			return findAvoidPointOfAmr(otherAmrRoads, amr, isMoreRingSize, vertexChildren, visitedVertices, othersPoint, solvedAvoidPoint, otherAmrLockedPoints);
		}
		visitedVertices.add(vertexCode);
		// Requires a queue for amrId in solvedAvoidPoint; checkDeadLock creates one for every
		// waiting robot before searching.
		boolean hasSolvedRobot = solvedAvoidPoint.get(amrId).contains(vertexCode);
		boolean isTargetInPath = amrRoad.contains(vertexCode);  // 目标节点是否在本车路劲中
		boolean isInOthersCurrentPoint = othersPoint.contains(vertexCode); // 目标节点是否是其他机器人当前点
		// Any vertex type other than ROUTE or REST counts as a station.
		boolean isStationPoint = (algGraph.getVertexType(mapId, vertexCode) != VertexTypeEnum.ROUTE.getStatus() && algGraph.getVertexType(mapId, vertexCode) != VertexTypeEnum.REST.getStatus()); // 目标节点是否是站点
		boolean isCurrentPoint = currentPoint.equals(vertexCode);
		boolean isTargetInOtherPath = false;

		// 目标点在任意机器人路劲内，跳出循环
		for (List<String> road : otherAmrRoads) {
			isTargetInOtherPath = road.contains(vertexCode);
			if (isTargetInOtherPath) {
				break;
			}
		}

		// 判断目标点是否是冲突点
		boolean isConflict = false;
		try{
			isConflict = iTrafficStrategy.getLockPointTraffic(areaId)
					.getDeadLockConflictPoint()
					.values().stream()
					.map(DeadLockConflictPoint::getLockedPoint)
					.collect(Collectors.toList())
					.contains(vertexCode);
		}catch (Exception e){
			log.error("get dead vertex code is conflict point :{}",vertexCode);
		}

		// 必须遍历下一个点的情况
		boolean mustContinueCondition = isStationPoint || isInOthersCurrentPoint || isCurrentPoint || isConflict || hasSolvedRobot;
		// 判断当前点是否可以作为避让点
		boolean continueSearch = mustContinueCondition || (isMoreRingSize ? isTargetInPath : isTargetInOtherPath);
		// 判断是否将该点的孩子节点加入容器中
		boolean continueAddVertex = continueSearch && (!isInOthersCurrentPoint && !isStationPoint && !isCurrentPoint);

		log.warn("robotId:{}(traverse vertex code：{}), -- isMoreRingSize:{},isTargetInPath:{},isTargetInOtherPath:{},isInOthersCurrentPoint:{},isStationPoint:{},continueSearch:{},continueAddVertex:{},hasSolvedRobot:{},isCurrentPoint:{}, isConflict:{}",
				amrId, vertexCode, isMoreRingSize, isTargetInPath, isTargetInOtherPath, isInOthersCurrentPoint, isStationPoint, continueSearch, continueAddVertex, hasSolvedRobot, isCurrentPoint, isConflict);

		if (continueAddVertex) {
			addVertexChildren(mapId, amr, vertexCode, vertexChildren);
		}else if (!continueSearch) {
			log.info("robotId:{} find avoid point : {}", amrId, vertexCode);
			return vertexCode;
		}
		// 继续搜索下一个点
		return findAvoidPointOfAmr(otherAmrRoads, amr, isMoreRingSize, vertexChildren, visitedVertices, othersPoint, solvedAvoidPoint, otherAmrLockedPoints);
	}

	/**
	 * 获取其他机器人的路径点
	 */
	private List<List<String>> otherAmrRoads(List<AbstractAmr> allAmrs, String robotId) {
		// Builds, for each other robot in the list, the codes of the vertices on its unfinished
		// task.
		List<List<String>> amrRoads = new ArrayList<>(allAmrs.size());
		allAmrs.stream().filter(abstractAmr -> !abstractAmr.getId().equals(robotId)).forEach(abstractAmr -> {
			List<String> amrRoad = abstractAmr.getCompleteTask().getUnfinishedVertexes()
					.stream()
					.map(Vertex::getCreateCode)
					.collect(Collectors.toList());
			amrRoads.add(amrRoad);
		});
		return amrRoads;
	}

	/**
	 * 获取其他机器人的当前点
	 */
	private List<String> otherAmrCurrentPoints(List<AbstractAmr> allAmrs, String robotId) {
		// Builds the current route-vertex codes of all robots except robotId.
		return allAmrs.stream().filter(abstractAmr -> !abstractAmr.getId().equals(robotId)).map(abstractAmr ->
				abstractAmr.getRoute().getAllVertexes().get(abstractAmr.getRoute().getIndex()).getCreateCode()
		).collect(Collectors.toList());
	}

	/**
	 * 获取锁点名单
	 */
	private List<LockedPoint> otherAmrLockedPoints(List<AbstractAmr> allAmrs, String robotId){
		// A locked point is added once for each robot in the list whose id matches its owner,
		// excluding robotId.
		List<LockedPoint> lockedPointList = new ArrayList<>();
		ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = iTrafficStrategy.getAreaLockedPoints();
		for (LockedPoint lockedPoint : areaLockedPoints.values()) {
			for (AbstractAmr amr : allAmrs) {
				if(lockedPoint.getRobotId().equals(amr.getId()) && !lockedPoint.getRobotId().equals(robotId)){
					lockedPointList.add(lockedPoint);
				}
			}
		}
		return lockedPointList;
	}

	/**
	 * 清理上次死锁成功的机器人锁数据
	 */
	private void clearSolvedLock() {
		// Each recorded robot is checked on its own, even though robots chosen in the same cycle
		// share one cycle list.
		Iterator<Map.Entry<String, List<String>>> iterator = deadLockRecord.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> next = iterator.next();
			List<String> recordCycle = new ArrayList<>(next.getValue());
			int solvedRobotSize = 0;
			for (String s : recordCycle) {
				AbstractAmr recordAmr = this.fleetManager.getAmr(s);
				if (null == recordAmr || !recordAmr.isInWaiting()) {
					log.warn("loop ring【{}】 not in waiting state {}", recordCycle, s);
					solvedRobotSize++;
				}
			}
			log.warn("loop amr size：{}", solvedRobotSize);
			// Example: for cycle [A, B, C] with A recorded, if B and C have left waiting, the
			// history of A, B and C is dropped and A's record is removed. If only B has left
			// waiting, everything is kept.
			if (solvedRobotSize >= 2) { // 至少两台机器人已离开等待状态，认为死锁已解除
				next.getValue().forEach(solvedRobotId -> {
					this.hasSolvedAvoidPoint.remove(solvedRobotId);
				});

				iterator.remove();
			}
		}
	}

	/**
	 * 添加点的连接点
	 */
	private void addVertexChildren(Long mapId, AbstractAmr abstractAmr, String vertexCode, Queue<String> vertexChildren) {
		// Present materials mean the robot is loaded; an edge is skipped when its flag forbids
		// travel in the robot's current load state.
		boolean present = abstractAmr.getMaterials().isPresent();
		DefaultDirectedWeightedGraph<String, DefaultWeightedEdge> g = algGraph.getAlgorithmGraph(mapId);
		Set<DefaultWeightedEdge> outgoingEdges = g.outgoingEdgesOf(vertexCode);
		for (DefaultWeightedEdge edge : outgoingEdges) {
			String edgeTarget = g.getEdgeTarget(edge);
			// Adjacency comes from algGraph's weighted graph, but the forbid flags are read from
			// the topology map for the same edge.
			Edge graphEdge = this.graph.getTopologyMap(abstractAmr.getMapId()).getEdge(vertexCode, edgeTarget);
			Integer forbiddenEmpty = graphEdge.getEdgePo().getForbiddenEmpty();
			Integer forbiddenFull = graphEdge.getEdgePo().getForbiddenFull();
			if ((present && forbiddenFull == 1) || (!present && forbiddenEmpty == 1)) {
				continue;
			}
			vertexChildren.add(edgeTarget);
		}
	}

}
