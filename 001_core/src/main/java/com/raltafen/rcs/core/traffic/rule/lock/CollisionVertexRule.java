/*
 * Blocks locking when the footprint of an AMR at any of its check points overlaps a point already
 * locked by another robot nearby, at priority 25. As in the edge rule, passRule stores the traffic
 * info and returns the doNextRule flag, and doRule then clears that flag when isCollision finds a
 * hit. For each check point, getNearLockedPoint gathers other robots' locked points within 6.0,
 * either by direct distance or through traffic blocks; isCollision shapes the check point with the
 * angles of the route legs around it and tests each nearby point for obstacle clearance and shape
 * overlap.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;
import com.raltafen.rcs.core.utils.TrafficUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证点碰撞
 */
public class CollisionVertexRule extends AbstractTrafficRule {
	/**
	 * Stored by passRule and read by doRule and getNearLockedPoint, so passRule must run first.
	 */
	private CurTrafficInfo curTrafficInfo;

	public CollisionVertexRule() {
		setPriority(25);
	}

	private Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		this.curTrafficInfo = curTrafficInfo;
		return curTrafficInfo.isDoNextRule();
	}

	@Override
	public void doRule() {
		curTrafficInfo.setDoNextRule(!isCollision(curTrafficInfo));
	}

	/**
	 * 碰撞检测，这个地方是个大循环，如果查询到碰撞告警出来
	 *
	 * @param curTrafficInfo curTrafficInfo
	 * @return boolean boolean
	 */
	private boolean isCollision(CurTrafficInfo curTrafficInfo) {
		TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
		String robotId = trafficAmr.getRobotId();
		List<Vertex> allVertexes = trafficAmr.getRoute().getAllVertexes();
		List<Edge> allEdges = trafficAmr.getRoute().getAllEdges();

		log.info("amr[{}] unRunPath is : {}", curTrafficInfo.getTrafficAmr().getAbstractAmr().getId(), curTrafficInfo.getTrafficAmr().getUnRunPath().stream().map(e -> e.getVertexPo().getCode())
				.collect(Collectors.toList()));

		for (Vertex vertex : curTrafficInfo.getCheckPoints()) {
			//获取在该点（vertex）附近的已经被锁住的点，用于判断碰撞
			List<LockedPoint> nearLockedPoints = getNearLockedPoint(robotId, vertex);

			// A check point with no nearby locked points is skipped; the loop goes on to the next
			// one.
			if (nearLockedPoints.size() == 0) {
				log.info("amr [{}] near locked points is null, do not check collision", robotId);
				continue;
			} else {
				log.info("amr[{}] need check collision with near points:{} when lock point:{}",
						robotId,
						nearLockedPoints.stream().map(v -> v.getVertex().getVertexPo().getCode()).collect(Collectors.toList()),
						vertex.getVertexPo().getCode());
			}


			// 锁点尺寸，圆弧边需要放大
			Scale scale = trafficAmr.getScale();
			// 终点判断
			int index = allVertexes.indexOf(vertex);
			// The vertex at position i leaves by edge i; the last vertex has no outgoing edge and
			// keeps the plain scale.
			if (index != allVertexes.size() - 1) {
				Edge edge = allEdges.get(index);
				// The arc flag is read per robot; an arc outgoing edge enlarges the footprint by
				// ARC_EXPANSION_MULTIPLE.
				if (edge.getAmrEdgeInfo(robotId).isArcAccessible()) {
					scale = new Scale(trafficAmr.getScale(), ProgramConstant.ARC_EXPANSION_MULTIPLE);
				}
			}
			//封装成 LockedPoint对象，用于检测碰撞
			LockedPoint lockPoint = new LockedPoint(vertex.getVertexPo().getMapId(), vertex, robotId);
			// The shape spans from the angle arriving at the vertex to the angle leaving it, both
			// taken from algGraph, so a turning point covers both headings.
			lockPoint.setLockPointShape(
					vertex.getVertexPo().getX(),
					vertex.getVertexPo().getY(),
					algGraph.getLastPointAngle(trafficAmr, vertex),
					algGraph.getNextPointAngle(trafficAmr, vertex),
					scale);
			log.info("amr[{}] lock point name:{},lastAngle:{},nextAngle:{},Scale:{}, X:{}, Y:{}",
					robotId,
					lockPoint.getVertexCode(),
					lockPoint.getLastTheta(),
					lockPoint.getNextTheta(),
					lockPoint.getScale().toString(),
					lockPoint.getCoordinate().getX(),
					lockPoint.getCoordinate().getY());
			// Collision detection judgment
			for (LockedPoint lockedPoint : nearLockedPoints) {
				// add collision check between AMR and obstacle
				if (trafficAmr.isObstacle()) {
					// Check the distance between the points
					double avoidObstacle = lockedPoint.getLockRadius() + trafficAmr.getAvoidRadius();
					// For an obstacle-flagged AMR a plain circle test runs first: with lock radius
					// 1.0 and avoid radius 0.5, a centre distance of 1.2 is within 1.5 and counts
					// as a collision.
					double distance = Math.sqrt(Math.pow(vertex.getVertexPo().getX() - lockedPoint.getVertex().getVertexPo().getX(), 2)
							+ Math.pow(vertex.getVertexPo().getY() - lockedPoint.getVertex().getVertexPo().getY(), 2));
					log.info("amr[{}] avoidObstacle:{},distance:{}", robotId, avoidObstacle, distance);
					boolean collision = avoidObstacle >= distance;
					if (collision) {
						// This path returns without setting the dead-lock conflict point or the
						// fail-lock info.
						return true;
					}
				}

				log.info("amr[{}] check collision with amr[{}],point name:{},lastAngle:{},nextAngle:{},Scale:{}, X:{}, Y:{}",
						robotId,
						lockedPoint.getRobotId(),
						lockedPoint.getVertexCode(),
						lockedPoint.getLastTheta(),
						lockedPoint.getNextTheta(),
						lockedPoint.getScale(),
						lockedPoint.getCoordinate().getX(),
						lockedPoint.getCoordinate().getY());
				// When the obstacle test passes or does not apply, the shape check still runs.
				boolean isCollision = collision.checkCollision(lockPoint, lockedPoint);
				if (isCollision) {
					String occupiedRobot = lockedPoint.getRobotId();
					log.info("amr [{}] collision with point :{} ,the point locked by amr [{}]", robotId, lockedPoint.getVertexCode(), occupiedRobot);
					//设置死锁冲突点
					curTrafficInfo.getDeadLockConflictPoint().setValues(vertex.getCreateCode(), occupiedRobot, LockPointFailReason.COLLISION_WITH_LOCKED_POINT);
					//酌情参与死锁检测
					TrafficUtil.setFailLockPoint(curTrafficInfo, occupiedRobot);
					return true;
				}
			}
		}
		return false;
	}

	//获取在该点（vertex）附近的已经被锁住的点，用于判断碰撞
	private List<LockedPoint> getNearLockedPoint(String robotId, Vertex vertex) {
		List<LockedPoint> nearLockedPoints = new ArrayList<>();
		// Collision check 非本机器人的锁点
		List<LockedPoint> otherAmrLockedPoints = curTrafficInfo.getAreaLockedPoints()
				.values()
				.stream()
				.filter(lockedPoint -> !lockedPoint.getRobotId().equals(robotId))
				.collect(Collectors.toList());
		// With no other robot's locked points, the map and block lookups are skipped.
		if (otherAmrLockedPoints.size() == 0) {
			return new ArrayList<>();
		}
		//测试点的场景id
		Long testMapId = vertex.getVertexPo().getMapId();

		for (LockedPoint otherAmrLockedPoint : otherAmrLockedPoints) {
			//其他车辆锁住的点的场景id
			Long otherAmrLockedPointMapId = otherAmrLockedPoint.getVertex().getVertexPo().getMapId();
			//如果 其他车辆锁住的点和这辆车的检测点的所在的场景不同 跳过
			if (!otherAmrLockedPointMapId.equals(testMapId)) {
				continue;
			}
			Vertex otherAmrLockedVertex = otherAmrLockedPoint.getVertex();
			//假点查找真点
			Long otherAmrLockedVertexId = otherAmrLockedVertex.getId();
			if (otherAmrLockedVertex.isFake()) {
				// A fake vertex's id is replaced by the id of the topology-map vertex with the
				// same create code, because blocks are looked up by that id.
				otherAmrLockedVertexId = graph.getTopologyMap(otherAmrLockedPointMapId).getVertex(otherAmrLockedVertex.getCreateCode()).getId();
			}
			//锁住的点 和 检测点 他们所在的区块列表
			List<List<Vertex>> blockVertexes = trafficBlockCache.getBlocksByVertexId(otherAmrLockedVertexId);
			//如果锁住点没有区块 或开关没打开 通过vertex两点距离比，不超过6米就把被锁住的点添加到 附近锁住点集合
			if (null == blockVertexes || !ProgramConstant.OPEN_TRAFFIC_BLOCK_COLLISION_CHECK) {
				double x = otherAmrLockedVertex.getVertexPo().getX() - vertex.getVertexPo().getX();
				double y = otherAmrLockedVertex.getVertexPo().getY() - vertex.getVertexPo().getY();
				// A locked vertex at (0, 6) and a check point at (0, 0) are exactly 6.0 apart and
				// kept; the original locked point, with its own shape, is added.
				if (Math.sqrt(x * x + y * y) <= 6.0) {
					nearLockedPoints.add(otherAmrLockedPoint);
				}
			} else {
				//遍历所有区块
				for (List<Vertex> blockList : blockVertexes) {
					for (Vertex blockVertex : blockList) {
						Long blockVertexMapId = blockVertex.getVertexPo().getMapId();
						if (!blockVertexMapId.equals(testMapId)) {
							continue;
						}
						double x = blockVertex.getVertexPo().getX() - vertex.getVertexPo().getX();
						double y = blockVertex.getVertexPo().getY() - vertex.getVertexPo().getY();
						if (Math.sqrt(x * x + y * y) <= 6.0) {
							//区块内离检测点不超过6米的点，按占用车辆的尺寸和整圈角度范围当作该车的锁点
							String occupiedRobot = otherAmrLockedPoint.getRobotId();
							LockedPoint lp = new LockedPoint(blockVertexMapId, blockVertex, occupiedRobot);
							// With the full 0 to 2π range, a robot that locked any vertex of a
							// block is treated as able to occupy each nearby block vertex in any
							// heading.
							lp.setLockPointShape(blockVertex.getVertexPo().getX(),
									blockVertex.getVertexPo().getY(),
									0,
									Math.PI * 2,
									otherAmrLockedPoint.getScale());
							nearLockedPoints.add(lp);
						}
					}
				}
			}
		}
		return nearLockedPoints;
	}

}
