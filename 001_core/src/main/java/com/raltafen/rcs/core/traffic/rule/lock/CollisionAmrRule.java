/*
 * A traffic rule with priority 6 that refuses a candidate lock point when another AMR on the same
 * map stands close enough to overlap it. passRule stores the shared traffic context and lets
 * doRule run only while its doNextRule flag is still true. doRule then clears that flag on a
 * collision so later rules stop. The conflict found is recorded in the context's dead-lock
 * conflict point.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockPointFailReason;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollisionAmrRule extends AbstractTrafficRule {

	private Logger log = LoggerFactory.getLogger(getClass());

	private CurTrafficInfo curTrafficInfo;
	
	public CollisionAmrRule() {
		this.setPriority(6);
	}

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		this.curTrafficInfo = curTrafficInfo;
		
		return curTrafficInfo.isDoNextRule();
	}

	@Override
	public void doRule() {
		
		curTrafficInfo.setDoNextRule(!isCollisionWithAmr(curTrafficInfo));
	}

	private boolean isCollisionWithAmr(CurTrafficInfo curTrafficInfo) {
		TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
		int index = trafficAmr.getCurrentIndex().get();
		for (Vertex testVertex : curTrafficInfo.getCheckPoints()) {
			List<AbstractAmr> nearAmrList = getNearAmr(trafficAmr, testVertex);

			log.info("amr[{}] need check collision with near amr:{} when lock point:{}",trafficAmr.getRobotId(),nearAmrList.stream().map(AbstractAmr::getId).collect(Collectors.toList()),testVertex.getCreateCode());
			LockedPoint lockPoint=new LockedPoint(testVertex.getVertexPo().getMapId(),testVertex,trafficAmr.getRobotId());
			// The candidate shape sits at the check vertex, with heading angles taken from the
			// path entry at the AMR's current index, which is the same entry for every check
			// point.
			lockPoint.setLockPointShape(testVertex.getVertexPo().getX(),testVertex.getVertexPo().getY(),algGraph.getLastPointAngle(trafficAmr, trafficAmr.getAllPath().get(index)),algGraph.getNextPointAngle(trafficAmr, trafficAmr.getAllPath().get(index)),trafficAmr.getScale());
			for(AbstractAmr abstractAmr : nearAmrList){
				//vertex未设定
				LockedPoint lockPointTest = new LockedPoint(abstractAmr.getMapId(), null, abstractAmr.getId());
				// Other AMRs are modelled at their live pose, using their current theta for both
				// angles.
				lockPointTest.setLockPointShape(abstractAmr.getCoordinate().getX(),abstractAmr.getCoordinate().getY(),abstractAmr.getCoordinate().getTheta(),abstractAmr.getCoordinate().getTheta(),abstractAmr.getScale());
				boolean isCollision = collision.checkCollision(lockPoint, lockPointTest);

				if (isCollision) {
					log.info("amr [{}] lock point {} failed , cas collision with amr [{}]",trafficAmr.getRobotId(),testVertex.getCreateCode(),abstractAmr.getId());
					
					// The first collision stops the search and is the only one recorded.
					curTrafficInfo.getDeadLockConflictPoint().setValues(lockPoint.getVertexCode(),abstractAmr.getId(), LockPointFailReason.COLLISION_WITH_AMR);
					return true;
				}
			}
		}

		return false;
	}

	private List<AbstractAmr>  getNearAmr(TrafficAmr trafficAmr,Vertex testVertex){
		List<AbstractAmr> nearAmrList=new ArrayList<>();
		List<AbstractAmr> amrList=fleetManager.getAmrList(trafficAmr.getAreaId());
		for(AbstractAmr amr : amrList){
			// Skips null entries, the AMR itself, and AMRs with no map or on a different map from
			// the vertex.
			if(amr != null && !amr.getId().equals(trafficAmr.getRobotId())
					&& null != amr.getMapId()
					&& amr.getMapId().equals(testVertex.getVertexPo().getMapId())){
				double x=amr.getCoordinate().getX()-testVertex.getVertexPo().getX();
				double y=amr.getCoordinate().getY()-testVertex.getVertexPo().getY();
				double distance=Math.sqrt(x*x+y*y);
				// Euclidean distance in map coordinates, inclusive: offsets of 3 and 4 give 5 and
				// are kept, while offsets of 6 and 1 give about 6.08 and are dropped.
				if(distance<=6){
					nearAmrList.add(amr);
				}
			}
		}

		return nearAmrList;
	}

}
