/*
 * Lock-side traffic for one area. getLockedPoints runs the registered rule chain for an AMR and
 * stores the result in curTrafficInfo, which the query methods here then read. The queries filter
 * the shared locked-point map by robot id and return vertex codes, create codes, or the codes that
 * also lie on the AMR's current route. Before any run has produced traffic info, curTrafficInfo is
 * null and each of the three queries returns an empty collection.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.traffic.model.FailLockPoint;
import com.raltafen.rcs.core.traffic.model.LockedPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 锁定点交通
 *
 */
public class LockPointTraffic extends AbstractTraffic {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 锁定点
     * @param abstractAmr abstractAmr
     * @return 成功锁定的交通点Code值
     */
    List<String> getLockedPoints(AbstractAmr abstractAmr) {
        long startLockTime = System.currentTimeMillis();
        // The result of finishRule replaces curTrafficInfo even when it is null, so a run with no
        // result also empties what the query methods below see.
        curTrafficInfo = finishRule(abstractAmr);
        if (null == curTrafficInfo) {
            return new ArrayList<>();
        }
        log.info("lock time duration:{}", System.currentTimeMillis() - startLockTime);
        // The duration is logged only for a run that produced traffic info. The returned list
        // holds the vertex code of each locked point in that info.
        return curTrafficInfo.getLockedPoints().stream().map(LockedPoint::getVertexCode).collect(Collectors.toList());
    }

    /**
     * 获取AMR 占用的交通点
     * @param abstractAmr amr
     * @return 占用的交通点Code
     */
    HashSet<String> getLockedPointsOfAmr(AbstractAmr abstractAmr) {
        return getAmrLockedPoint(abstractAmr, false);
    }

    HashSet<String> getLockedPointCodeOfAmr(AbstractAmr abstractAmr) {
        return getAmrLockedPoint(abstractAmr, true);
    }

    /**
     * Collects the locked points whose robot id matches this AMR. When mustCreteCode is true, the
     * vertex's create code is used instead of the locked point's own vertex code. The final
     * HashSet drops duplicates.
     */
    private HashSet<String> getAmrLockedPoint(AbstractAmr abstractAmr, boolean mustCreteCode) {
        List<String> robotLockedPoints = new ArrayList<>();
        if (null == curTrafficInfo) {
            return new HashSet<>();
        }
        Long mapId = abstractAmr.getMapId();
        String robotId = abstractAmr.getId();
        ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
        // A null map id, or a missing or empty locked-point map, each return an empty set.
        if (null == mapId || areaLockedPoints == null || areaLockedPoints.isEmpty()) {
            log.warn("amrId [{}], get locked point but mapId is null", robotId);
            return new HashSet<>();
        }
        if (mustCreteCode) {
            areaLockedPoints.values().stream().filter(lockedPoint -> lockedPoint.getRobotId().equals(robotId)).
                    forEach(lockedPoint -> robotLockedPoints.add(lockedPoint.getVertex().getCreateCode()));
        } else {
            areaLockedPoints.values().stream().filter(lockedPoint -> lockedPoint.getRobotId().equals(robotId)).
                    forEach(lockedPoint -> {
                        robotLockedPoints.add(lockedPoint.getVertexCode());
                    });
        }
        return new HashSet<>(robotLockedPoints);
    }

    /**
     * 获取AMR正在走的路径上占用的交通
     * @param abstractAmr amr
     * @return AMR 占用的锁定的路径
     */
    List<String> getLockedPointOfAmrRoad(AbstractAmr abstractAmr) {
        if (null == curTrafficInfo) {
            return new ArrayList<>();
        }
        Long mapId = abstractAmr.getMapId();
        String robotId = abstractAmr.getId();
        Route route = abstractAmr.getRoute();
        if (null == route || null == mapId) {
            return new ArrayList<>();
        }
        // Route vertices are compared by their VertexPo code.
        List<String> pathList = abstractAmr.getRoute().getAllVertexes().stream().map(vertex -> vertex.getVertexPo().getCode())
                .collect(Collectors.toList());
        if (pathList.size() == 0) {
            return new ArrayList<>();
        }

        List<String> robotLockedPoints = new ArrayList<>();
        ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = curTrafficInfo.getAreaLockedPoints();
        if (!areaLockedPoints.isEmpty()) {
            areaLockedPoints.values().stream().filter(lockedPoint -> lockedPoint.getRobotId().equals(robotId))
                    .forEach(lockedPoint -> robotLockedPoints.add(lockedPoint.getVertexCode()));
            // The result follows route order, not lock order. For example, route A,B,C,D with this
            // AMR holding C and A gives [A, C]; locks that are off the route are dropped.
            return pathList.stream().filter(robotLockedPoints::contains).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    /**
     * Exposes the dead-lock conflict map held by this traffic object; TrafficManager reads it by
     * robot id.
     */
    public ConcurrentHashMap<String, DeadLockConflictPoint> getDeadLockConflictPoint(){
        return deadLockConflictPoint;
    }

    public ConcurrentHashMap<String, FailLockPoint> getFailLockPoints() {
        return failLockPoints;
    }
}
