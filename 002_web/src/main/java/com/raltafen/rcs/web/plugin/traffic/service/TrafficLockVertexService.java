/*
 * Looks up an AMR in FleetManager by the string form of its id, then has the traffic strategy list
 * its locked points, release them all, or report its deadlock conflict point. Each method does its
 * own lookup and no state is kept between calls.
 */
package com.raltafen.rcs.web.plugin.traffic.service;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;

import java.util.HashSet;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TrafficLockVertexService {

    @Resource
    FleetManager fleetManager;

    @Resource
    ITrafficStrategy iTrafficStrategy;

    public BaseResponse<HashSet<String>> findLockVertex(Long amrId) {
        // String.valueOf turns a null amrId into the key "null".
        AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
        HashSet<String> lockedPointsOfAmr = iTrafficStrategy.getLockedPointsOfAmr(amr);
        return BaseResponse.buildSuccessfulResponse(lockedPointsOfAmr);
    }

    public BaseResponse releaseLockVertex(Long amrId) {
        AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
        iTrafficStrategy.releaseAllLockedPointsOfAmr(amr);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    public BaseResponse<DeadLockConflictPoint> getTrafficInfo(Long amrId) {
        AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
        // A conflict point is only reported for an AMR in waiting; any other AMR gets a failure
        // response.
        if (!amr.isInWaiting())
            return BaseResponse.buildFailedResponse("AMR not in waiting");
        // The conflict map is keyed by the AMR id string; a waiting AMR with no entry gets a
        // success response with null data.
        DeadLockConflictPoint deadLockConflictPoint = iTrafficStrategy.getDeadLockConflictPoint().getOrDefault(String.valueOf(amrId), null);
        return BaseResponse.buildSuccessfulResponse(deadLockConflictPoint);
    }

}
