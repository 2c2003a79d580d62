/*
 * Decides whether an AMR may go on to lock the points proposed in the current traffic info, at
 * priority 5. passRule chains three checks with short-circuit evaluation: beforeCheck validates
 * the AMR and its route and rejects when every unrun vertex is already locked, lockDistanceCheck
 * caps the length spanned by the new locked points, and the shared doNextRule flag must still be
 * set. doRule does nothing, so the result reaches the caller only through passRule's return value.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.traffic.AbstractTrafficRule;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.LockedPoint;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * while lock points, if still have ungo points, not apply this point
 * priority : 5
 */
public class BeforeLockedRule extends AbstractTrafficRule {

	private Logger log = LoggerFactory.getLogger(getClass());

	public BeforeLockedRule() {
		setPriority(5);
	}

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		AbstractAmr abstractAmr = curTrafficInfo.getTrafficAmr().getAbstractAmr();
		List<Vertex> newLockedVertex = curTrafficInfo.getLockedPoints().stream().map(LockedPoint::getVertex).collect(Collectors.toList());
		return beforeCheck(curTrafficInfo) &&
				lockDistanceCheck(abstractAmr, newLockedVertex) &&
				curTrafficInfo.isDoNextRule();
	}

	@Override
	public void doRule() {
		
	}


	/**
	 * check before lock ,
	 * 1 , check is need to lock , when the are points not go ,return true
	 * @param curTrafficInfo  curTrafficInfo
	 * @return true or false
	 */
	private boolean beforeCheck(CurTrafficInfo curTrafficInfo) {
		// checkAmr runs first because every line below dereferences the AMR and its route.
		if (!checkAmr(curTrafficInfo.getTrafficAmr().getAbstractAmr())) {
			return false;
		}
		AbstractAmr abstractAmr = curTrafficInfo.getTrafficAmr().getAbstractAmr();
		String robotId = abstractAmr.getId();
		Route route = abstractAmr.getRoute();
		List<Vertex> allPathRoad = route.getAllVertexes();
		int currentIndex = abstractAmr.getRoute().getIndex();
		// The sublist starts at the current index, so it includes the vertex the AMR is on; with 6
		// route vertices and index 2 it holds 4 unrun vertices.
		List<Vertex> unRunRoad = allPathRoad.subList(currentIndex, allPathRoad.size());

		String currentPoint = route.getAllVertexes().get(currentIndex).getCreateCode();
		if (currentIndex > 0) {
			if (!allPathRoad.get(currentIndex).getCreateCode().equals(currentPoint)) {
				log.error("amr[{}] current point:[{}] is not on road", robotId, currentPoint);
				return false;
			}
			// At the last vertex of a route with more than one vertex there is nothing left to
			// lock.
			if (currentIndex == allPathRoad.size() - 1) {
				return false;
			}
			log.info("amr[{}], un run road:{}|{}", robotId, allPathRoad.get(currentIndex).getVertexPo().getCode(), unRunRoad.stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toList()));
		}

		log.info("un run road size:{},locked point size:{}", unRunRoad.size(), curTrafficInfo.getLockedPoints().size());
		// Equal sizes mean the locked points already cover the whole unrun road; with 4 unrun
		// vertices and 4 locked points this returns false and locking stops.
		return unRunRoad.size() != curTrafficInfo.getLockedPoints().size();

	}

	/**
	 * check lock point total distance
	 * @param abstractAmr          abstractAmr
	 * @param newLockedVertex      newLockedVertex
	 * @return boolean boolean
	 */
	private boolean lockDistanceCheck(AbstractAmr abstractAmr, List<Vertex> newLockedVertex) {
		double length = 0.0;
		double EX_LENGTH = ProgramConstant.LOCK_POINT_TOTAL_LENGTH;
		boolean firstPoint = true;
		int currentIndex = abstractAmr.getRoute().getIndex();
		// With zero or one new locked vertex the loop is skipped, length stays 0.0 and the result
		// depends only on the two constants.
		if (newLockedVertex.size() > 1) {
			//from  current point to  new lock point
			for (int i = currentIndex; i < newLockedVertex.size() + currentIndex - 1; i++) {
				if (firstPoint) {
					double currentX = abstractAmr.getCoordinate().getX();
					double currentY = abstractAmr.getCoordinate().getY();
					Vertex endVer = newLockedVertex.get(1);
					// The first leg is a straight line from the AMR's live coordinate to the
					// second locked vertex, not a stored edge length.
					length += Math.sqrt(
							Math.pow(endVer.getVertexPo().getX() - currentX, 2)
									+ Math.pow(endVer.getVertexPo().getY() - currentY, 2));
					firstPoint = false;
					// If this first leg alone exceeds the allowed total, the limit is raised to
					// the leg itself, so a far first point does not on its own block locking.
					if (length > ProgramConstant.LOCK_POINT_TOTAL_LENGTH) {
						EX_LENGTH = length;
					}
				} else {
					// Later legs add the stored distance of route edge i.
					double addLength = abstractAmr.getRoute().getAllEdges().get(i).getEdgePo().getDistance();
					length += addLength;
				}
			}
		}
		// TRAFFIC_TAIL_CUT_DISTANCE is slack added on top of the limit.
		return (length <= (EX_LENGTH + ProgramConstant.TRAFFIC_TAIL_CUT_DISTANCE));
	}


	private boolean checkAmr(AbstractAmr abstractAmr) {
		if (abstractAmr == null) {
			log.error("Amr is null when lock points");
			return false;
		}
		// Permission is judged from the task id and task state the AMR last reported.
		if (!abstractAmr.allowedToApplyResources(abstractAmr.getReportFullTaskId(), abstractAmr.getReportedTaskState())) {
			log.info("amr[{}] not allowed apply resource", abstractAmr.getId());
			return false;
		}

		if (null == abstractAmr.getRoute()) {
			log.info("amr[{}] route is null , can not lock point", abstractAmr.getId());
			return false;
		}
		return true;
	}


}
