/*
 * Runs two Spring jobs, each repeating 2000 ms after its previous run ends, that move AMRs around
 * rest stations using the fleet manager, the traffic strategy and AmrRestService. releaseOfTraffic
 * cancels the discardable task of a waiting AMR that already stands on a station when the vertices
 * ahead of it are all taken. restAndTrafficAmrBackStation sends idle AMRs named by the traffic
 * strategy to a vertex of their best station. Both jobs use isFrontOfTheFull to test whether the
 * vertices before an AMR are occupied.
 */
package com.raltafen.rcs.core.rest;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.rest.service.AmrRestService;
import com.raltafen.rcs.core.task.DiscardableRunningTask;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class TimeRestJobExtend extends TimeRestJob {

    private static final Logger logger = LoggerFactory.getLogger(TimeRestJobExtend.class);

    @Resource
    private FleetManager fleetManager;
    @Resource
    private ITrafficStrategy iTrafficStrategy;
    @Resource
    private AmrRestService amrRestService;

    @Scheduled(fixedDelay = 2000L)
    public void releaseOfTraffic(){
        List<AbstractAmr> amrs = fleetManager.getOnlineAmr();
        amrs = amrs.stream().filter(AbstractAmr::isInWaiting).collect(Collectors.toList());

        amrs.forEach(abstractAmr -> {
            List<AmrRestStation> areaAllAmrRestStations = amrRestService.getAreaAllAmrRestStations(abstractAmr.getAreaId());
            areaAllAmrRestStations.forEach(amrRestStation -> {
                LinkedList<Vertex> vertices = amrRestStation.parseRestVertex();
                boolean newIsAtVertex = amrRestService.newIsAtVertex(abstractAmr, vertices);
                if (newIsAtVertex){
                    // Cancel only when all three hold: the task is discardable, it targets the
                    // station's first vertex, and every vertex before the AMR's position is held
                    // by an online AMR on the same map.
                    if (abstractAmr.getRunningTask() instanceof DiscardableRunningTask
                            && abstractAmr.getRunningTask().getTarget().equals(vertices.getFirst())
                            && isFrontOfTheFull(abstractAmr, vertices)
                    ){
                        abstractAmr.getRunningTask().cancel(false,true,true);
                    }
                }
            });
        });

    }

    /**
     * Returns true when each vertex code before the AMR's location in the list matches some online
     * AMR's location on the same map. For codes A, B, C with the AMR at C, it needs AMRs at A and
     * B. An AMR at the first code gives an empty prefix and so true. An empty location, or one
     * outside the list, gives false.
     */
    private boolean isFrontOfTheFull(AbstractAmr abstractAmr, List<Vertex> vertices) {
        String location = abstractAmr.getCoordinate().getLocation();
        if (StringUtils.isNotEmpty(location)){
            List<String> strings = vertices.stream().map(vertex -> vertex.getVertexPo().getCode()).collect(Collectors.toList());
            if (strings.contains(location)){
                strings = strings.subList(0,strings.indexOf(location));      //取当前位置之前的点
                List<String> collect = fleetManager.getOnlineAmr().stream()
                        .filter(otherAmr -> otherAmr.getMapId().equals(abstractAmr.getMapId()))
                        .map(AbstractAmr::getCoordinate)
                        .map(Coordinate::getLocation)
                        .collect(Collectors.toList());
                if (collect.containsAll(strings)){
                    return true;
                }
            }
        }
        return false;
    }

    @Scheduled(fixedDelay = 2000L)
    public void restAndTrafficAmrBackStation(){
        List<AreaPo> allPo = Area.getAllPo();
        // Merged across all areas, so if one AMR key comes back for several areas, the later
        // area's pair replaces the earlier one.
        Map<AbstractAmr, AbstractAmr> abstractAmrMap = new HashMap<>();
        allPo.forEach(areaPo -> {
            Map<AbstractAmr, AbstractAmr> amrMap = iTrafficStrategy.idleTrafficAmr( areaPo.getId());
            amrMap = amrMap.entrySet().stream().filter(e -> !e.getKey().isRecharging()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            abstractAmrMap.putAll(amrMap);
        });

        abstractAmrMap.forEach((k,v) -> {
            // The empty occupied-id list means capacity is limited only by AMRs on or driving to a
            // station's vertices. Stations picked earlier in this loop are not reserved.
            AmrRestStation bestRestStation = amrRestService.getBestRestStation(AmrRestConfig.get(k.getId()), k, Lists.newArrayList());
            if (bestRestStation != null){
                LinkedList<Vertex> vertices = bestRestStation.parseRestVertex();
                // When k already stands on the station, its paired AMR v decides the vertex. If v
                // runs a discardable task, k goes to the first vertex unless the vertices ahead
                // are full. In that case k goes to the last vertex only when v targets it. In
                // every other case k goes to the last vertex.
                if (amrRestService.newIsAtVertex(k, vertices)){
                    if (v.getRunningTask() instanceof DiscardableRunningTask){
                        if (!isFrontOfTheFull(k, vertices)){
                            k.rest(vertices.getFirst());
                        } else if (v.getRunningTask().getTarget().equals(vertices.getLast())){
                            k.rest(vertices.getLast());
                        }
                    }else {
                        k.rest(vertices.getLast());
                    }

                }else {
                    // When k is away from the station, it is sent only if it has no running task.
                    // The emptiness check keeps getFirst from throwing.
                    if (k.getRunningTask() == null && !vertices.isEmpty()){
                        k.rest(vertices.getFirst());
                    }
                }
            }
        });
    }
}
