/*
 * Chooses and checks rest stations for AMRs from stored station data, live fleet positions and
 * route lengths from the detour route calculator. getBestRestStation prefers the station set in
 * the AMR's rest config. Otherwise it falls back to getNearRestStation, which ranks free stations
 * of the AMR's area by route length, first on its current map and then on the area's other maps. A
 * station is full when AMRs standing on it or driving to it with a discardable task use up its
 * vertex count. Callers can also reserve station ids through occupiedRestStationIds.
 */
package com.raltafen.rcs.core.rest.service;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.rest.AmrRestConfig;
import com.raltafen.rcs.core.rest.AmrRestStation;
import com.raltafen.rcs.core.router.DetoursRouteCalculator;
import com.raltafen.rcs.core.task.DiscardableRunningTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.model.TaskPo;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AmrRestService {

    private static final Logger logger = LoggerFactory.getLogger(AmrRestService.class);
    @Autowired
    private DetoursRouteCalculator detoursRouteCalculator;
    @Autowired
    private Graph graph;
    @Autowired
    private FleetManager fleetManager;


    /**
     * Returns the configured station when the config names one, that station has stored data, and
     * it is not full. Every other case falls through to the nearest free station, which may be
     * null. The occupied ids are checked only in that fallback.
     */
    public AmrRestStation getBestRestStation(AmrRestConfig amrRestConfig, AbstractAmr amr, List<Long> occupiedRestStationIds){
        AmrRestStation bestRestStation = null;

        if (amrRestConfig.getAmrRestConfigPo() != null && amrRestConfig.getAmrRestConfigPo().getRestStationId() != null){
            bestRestStation = AmrRestStation.get(amrRestConfig.getAmrRestConfigPo().getRestStationId());

            if (bestRestStation.getAmrRestStationPo() != null && !newOtherAtVertex(amr, bestRestStation.parseRestVertex())){
                return bestRestStation;
            }
        }

        return getNearRestStation(amr, occupiedRestStationIds);
    }

    /**
     * Returns the qualifying station with the shortest route from the AMR's coordinate to its
     * first vertex, or null if none qualifies. A station qualifies when it is not full and its
     * vertex count exceeds the number of times its id appears in occupiedRestStationIds.
     */
    private AmrRestStation getNearRestStation(AbstractAmr amr, List<Long> occupiedRestStationIds) {
        List<AmrRestStation> areaAllAmrRestStations = getAreaAllAmrRestStations(amr.getAreaId());
        List<AmrRestStation> currMapRestStation = areaAllAmrRestStations.stream()
                .filter(amrRestStation -> {
                    // Stations on the AMR's current map are tried first. The area's other maps are
                    // considered only when none here qualifies.
                    if (amrRestStation.getMapId() == amr.getMapId()){
                        LinkedList<Vertex> vertices = amrRestStation.parseRestVertex();
                        if (!newOtherAtVertex(amr, vertices) && newAllowWithAmrRestStation(amr, vertices, amrRestStation.getAmrRestStationPo().getId(), occupiedRestStationIds)){
                            return true;
                        }
                    }
                    return false;
                })
                .collect(Collectors.toList()) ;

        AmrRestStation nearRestStation = currMapRestStation.stream()
                .min(Comparator.comparingDouble(
                        restStation -> {
                            LinkedList<Vertex> vertices = restStation.parseRestVertex();
                            try {
                                double totalLength = detoursRouteCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), amr.getCoordinate(), restStation.getMapId(), vertices.getFirst().getVertexPo().getCode(), true).getTotalLength();
                                logger.info("amrRestStation choice current map min length [{}],station id [{}]",totalLength, restStation.getAmrRestStationPo().getId());

                                return totalLength;
                            } catch (RouteCalculateException e) {
                                logger.error("amrRestStation choice, detoursRouteCalculator error" + e.getMessage());
                                // A failed route ranks the station last instead of excluding it,
                                // so the station is still returned when it is the only candidate.
                                return Double.MAX_VALUE;
                            }
                        }
                )).orElse(null);
        if (nearRestStation == null){
            List<AmrRestStation> unCurrMapRestStation = areaAllAmrRestStations.stream()
                    .filter(amrRestStation -> {
                        if (amrRestStation.getMapId() != amr.getMapId()){
                            LinkedList<Vertex> vertices = amrRestStation.parseRestVertex();
                            if (!newOtherAtVertex(amr, vertices) && newAllowWithAmrRestStation(amr, vertices, amrRestStation.getAmrRestStationPo().getId(), occupiedRestStationIds)){
                                return true;
                            }
                        }
                        return false;
                    })
                    .collect(Collectors.toList()) ;
            nearRestStation = unCurrMapRestStation.stream()
                    .min(Comparator.comparingDouble(
                            restStation -> {
                                LinkedList<Vertex> vertices = restStation.parseRestVertex();
                                // The full and capacity checks run again while ranking, so a
                                // station whose fleet state changed since filtering scores
                                // Double.MAX_VALUE.
                                if (!newOtherAtVertex(amr, vertices) && newAllowWithAmrRestStation(amr, vertices, restStation.getAmrRestStationPo().getId(), occupiedRestStationIds)){
                                    try {
                                        return detoursRouteCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), amr.getCoordinate(), restStation.getMapId(), vertices.getFirst().getVertexPo().getCode(), true).getTotalLength();
                                    } catch (RouteCalculateException e) {
                                        logger.error("amrRestStation choice, detoursRouteCalculator error" + e.getMessage());
                                        return Double.MAX_VALUE;
                                    }
                                }
                                return Double.MAX_VALUE;
                            }
                    )).orElse(null);
        }
        logger.info("amr [{}] choice best restStation [{}]", amr.getId(), JSONObject.toJSONString(nearRestStation));

        return nearRestStation;
    }

    /**
     * Keeps the stations whose map id belongs to one of the area's topology maps, so stations of
     * other areas are never returned.
     */
    public List<AmrRestStation> getAreaAllAmrRestStations(long areaId){
        Area area = Area.get(areaId);
        List<Long> mapIds = area.getTopologyMapPos().stream().map(TopologyMapPo::getId).collect(Collectors.toList());
        List<AmrRestStation> all = AmrRestStation.getAll();
        return all.stream().filter(amrRestStation -> mapIds.contains( amrRestStation.getMapId())).collect(Collectors.toList());
    }

    public boolean atAnyRestStation(AbstractAmr amr){
        boolean isAtRestStation = false;
        List<AmrRestStation> areaAllAmrRestStations = getAreaAllAmrRestStations(amr.getAreaId());
        for (AmrRestStation amrRestStation:areaAllAmrRestStations){
            LinkedList<Vertex> vertices = amrRestStation.parseRestVertex();
            // Stations without vertices are skipped because newIsAtVertex reports true for an
            // empty list, which would place every AMR at such a station.
            if (CollectionUtils.isEmpty(vertices)) {
                continue;
            }
            if (newIsAtVertex(amr, vertices)){
                return true;
            }
        }
        return isAtRestStation;
    }

    /**
     * An empty vertex list counts as a match. Otherwise the AMR must be in the area of the first
     * vertex's map, and its smallest distance to any vertex must be below 0.3. Distances of 0.5
     * and 0.2 give a minimum of 0.2 and so true.
     */
    public boolean newIsAtVertex(AbstractAmr amr, List<Vertex> vertices){
        if (CollectionUtils.isEmpty(vertices)){
            return true;
        }
        Long restVertexAreaId = graph.getTopologyMap(vertices.get(0).getVertexPo().getMapId()).getMapPo().getAreaId();
        if (!amr.getAreaId().equals(restVertexAreaId)){
            return false;
        }
        double distance = Double.MAX_VALUE;
        for (Vertex vertex : vertices) {
            double vertexDistance = amr.getCoordinate().calculateDistance(vertex.getVertexPo());
            if (vertexDistance < distance){
                distance = vertexDistance;
            }
        }
        return distance < 0.3;
    }

    /**
     * Capacity is the vertex count. With two vertices, one occurrence of the station id in the
     * occupied list leaves room, and two make the station unavailable.
     */
    private boolean newAllowWithAmrRestStation(AbstractAmr amr, List<Vertex> vertices, Long restStationId, List<Long> occupiedRestStationIds){
        int restStationCapacity = vertices.size();

        int occupiedCount = (int)occupiedRestStationIds.stream().filter(aLong -> aLong.equals(restStationId)).count();
        if (restStationCapacity > occupiedCount){
            return true;
        }
        return false;
    }

    /**
     * Each other online AMR that stands on the station, or whose discardable task ends at one of
     * its vertices, uses one slot. An AMR standing there is not counted again for its task. With
     * two vertices, one parked AMR plus one driving there leaves zero, so the station is full. An
     * empty vertex list counts as full.
     */
    private boolean newOtherAtVertex(AbstractAmr amr, List<Vertex> restVertices){

        if (restVertices.size() == 0){
            return true;
        }
        // 剩余容量 <= 0 时返回 true，表示休息站已满
        int restStationCapacity = restVertices.size();

        List<AbstractAmr> amrs = fleetManager.getOnlineAmr();
        for (AbstractAmr abstractAmr:amrs){
            // The requesting AMR is skipped, so its own position or task never lowers the capacity
            // it sees.
            if (abstractAmr.getId().equals(amr.getId())) {
                continue;
            }
            if (newIsAtVertex(abstractAmr, restVertices)){
                restStationCapacity -= 1;
                continue;
            }
            RunningTask runningTask = abstractAmr.getRunningTask();
            if (runningTask instanceof DiscardableRunningTask){
                TaskPo taskPo = runningTask.getTask().getTaskPo();
                // The task's end point code is resolved to a vertex through the task's map, and
                // vertices are matched by id.
                Vertex goVertex = graph.getTopologyMap(taskPo.getMapId()).getVertex(taskPo.getEndPointCode());
                if (restVertices.stream().anyMatch(vertex -> vertex.getVertexPo().getId().equals(goVertex.getVertexPo().getId()))){
                    restStationCapacity -= 1;
                }
            }
        }
        return restStationCapacity <= 0;
    }


}
