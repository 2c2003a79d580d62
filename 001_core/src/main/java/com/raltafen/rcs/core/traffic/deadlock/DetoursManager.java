/*
 * Every five seconds, after the previous run ends, this finds the vehicles in an exception state
 * and blocks the incoming edges of each vertex they lock in the route filter. It then checks every
 * other online vehicle that has a route. If that vehicle must back away, or its route meets those
 * locked lines, it gets its own exception edges and its current motion is cancelled. When no
 * vehicle is in exception, the filter's exception edges are cleared instead. The bean exists only
 * when the property detours-manager-switch is "true".
 */
package com.raltafen.rcs.core.traffic.deadlock;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.TrafficRouteFilter;
import com.raltafen.rcs.core.traffic.model.LockedPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@ConditionalOnProperty(name = "detours-manager-switch", havingValue = "true")
@EnableScheduling
public class DetoursManager {

    @Resource
    CheckExceptionLines checkExceptionLines;

    @Resource
    FleetManager fleetManager;

    @Resource
    Graph graph;

    @Resource
    TrafficRouteFilter trafficRouteFilter;

    @Resource
    BackManager backManager;

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * fixedDelay means the next run starts five seconds after this one returns, so runs never
     * overlap.
     */
    @Scheduled(fixedDelay = 5 * 1000)
    public void doDetours() {

        // 异常车
        List<String> exceptionVehicles = fleetManager.getExceptionAmrs().stream().map(e -> String.valueOf(e.getId())).collect(Collectors.toList());

        // With no exception vehicles left, any edges blocked by an earlier run are dropped so
        // routing is no longer restricted.
        if (CollectionUtils.isEmpty(exceptionVehicles)) {
            trafficRouteFilter.clearExceptionEdge();
            return;
        }

        logger.info("exception amr : {}", exceptionVehicles);

        // 获得当前异常车锁定的线路
        HashMap<String, List<LockedPoint>> exceptionCarList = checkExceptionLines.getExceptionCarById(exceptionVehicles);
        // 找出异常车锁住的线
        List<Edge> exceptionVehicleEdge = new ArrayList<>();
        for (String exceptionVehicle : exceptionVehicles) {

            // Each vehicle's own map is used, because vertex codes are looked up in that map's
            // topology.
            Long mapId = fleetManager.getAmr(exceptionVehicle).getMapId();

            List<LockedPoint> lockedPointList = exceptionCarList.get(exceptionVehicle);
            if (CollectionUtils.isEmpty(lockedPointList)) continue;

            for (LockedPoint lockedPoint : lockedPointList) {
                // All edges entering a locked vertex are collected, so any route through that
                // vertex is filtered out.
                List<Edge> importByVertex = graph.getTopologyMap(mapId).getImportByVertex(lockedPoint.getVertexCode());

                exceptionVehicleEdge.addAll(importByVertex);
            }
        }

        trafficRouteFilter.addExceptionVehicleEdge(exceptionVehicleEdge);

        // 筛选除了异常车之外的车的路线, 判断是否与异常车路线冲突
        List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();

        for (AbstractAmr abstractAmr : onlineAmr) {
            // An exception vehicle is not a candidate for detours, so its own exception edges are
            // removed instead.
            if (exceptionVehicles.contains(abstractAmr.getId())) {
                trafficRouteFilter.removeExceptionEdge(abstractAmr.getId());
                continue;
            }

            if (abstractAmr.getRoute() == null) continue;

            // 判断这台车是否在回避过程中
            if(trafficRouteFilter.getAvoidFail().containsKey(abstractAmr.getId())) {
                List<String> list = trafficRouteFilter.getAvoidFail().get(abstractAmr.getId());

                // 之前影响这台车规划的车仍全部异常时, 不再处理
                if (exceptionVehicles.containsAll(list)) continue;
                else { // 上一次规划时, 有车没有避让成功, 本次回避前先去除之前的异常车
                    trafficRouteFilter.removeAvoidFail(abstractAmr.getId());
                }
            }

            // 判断该车是否需要避让
            List<Pair<String, VertexPo>> backRoutes = backManager.checkBackRoutes(exceptionVehicles);
            // Only a back route of this vehicle makes it back away.
            if (backRoutes != null) {
                // checkBackRoutes returns entries for all vehicles, so only this vehicle's entries
                // are kept.
                backRoutes.removeIf(backRoute -> !backRoute.getKey().equals(abstractAmr.getId()));
            }

            List<Edge> exceptionLines = new ArrayList<>();

            if (CollectionUtils.isEmpty(backRoutes)) {

                // Conflicting lines are only computed when no back route applies to this vehicle;
                // with a back route the list stays empty.
                exceptionLines = checkExceptionLines.check(abstractAmr.getId(), exceptionVehicles, null);
            }


            if (CollectionUtils.isEmpty(backRoutes) && CollectionUtils.isEmpty(exceptionLines)) continue;


            // 给有影响的车加异常线
            trafficRouteFilter.addExceptionEdge(abstractAmr.getId(), exceptionLines);

            // Cancelling the current motion makes the vehicle plan again with the exception edges
            // now in the filter.
            abstractAmr.cancelOn(true);
        }
    }
}
