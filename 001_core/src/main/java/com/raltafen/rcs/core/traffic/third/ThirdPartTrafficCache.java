/*
 * Spring bean that keeps two in-memory indexes per map: point to zone, and point to the device
 * holding the zone's third-party grant. It is filled from the database once properties are set and
 * can be reloaded through syncThirdPartTrafficConf. DefaultThirdTraffic asks shouldApply before
 * requesting a grant and calls recordThirdTraffic after success. For release it asks
 * shouldRelease, which compares the zone's points with the points the traffic strategy reports as
 * locked by the AMR, then calls releaseRecord once the service confirms.
 */
package com.raltafen.rcs.core.traffic.third;

import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.model.ThirdPartTrafficPo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 三方流量管制缓存
 */
@Component
public class ThirdPartTrafficCache implements InitializingBean {
    // mapId -> <点位,所在的交通>
    //            ->点位：不做重复判断;
    private ConcurrentHashMap<Long, ConcurrentHashMap<String, ThirdPartTraffic>> thirdPartTrafficConf = new ConcurrentHashMap<>();
    //三方流量管制申请记录 mapId point device
    private ConcurrentHashMap<Long, ConcurrentHashMap<String, String>> occupiedRecord = new ConcurrentHashMap<>();
    /**
     * Used only to resolve the device name into an AMR for the locked-point lookup in
     * shouldRelease.
     */
    @Resource
    private FleetManager fleetManager;
    @Resource
    private ITrafficStrategy iTrafficStrategy;
    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void afterPropertiesSet() throws Exception {
        syncThirdPartTrafficConf();
    }

    public void syncThirdPartTrafficConf() {
        // Occupation records are kept across reloads. The reload creates only missing per-map
        // occupiedRecord maps, and the stored occupy device is just logged.
        final ConcurrentHashMap<Long, ConcurrentHashMap<String, ThirdPartTraffic>> newConf = new ConcurrentHashMap<>();
        // Rows without a traffic code are skipped entirely, so a map whose rows all lack one gets
        // no entry in either index. A point bound to two zones maps to the row loaded last.
        try {
            List<ThirdPartTraffic> thirdPartTraffics = ThirdPartTraffic.selectAll();
            for (ThirdPartTraffic thirdPartTraffic : thirdPartTraffics) {
                ThirdPartTrafficPo thirdPartTrafficPo = thirdPartTraffic.getThirdPartTrafficPo();
                Long mapId = thirdPartTrafficPo.getMapId();
                String trafficCode = thirdPartTrafficPo.getTrafficCode();
                if (!StringUtils.hasLength(trafficCode)) {
                    continue;
                }
                if (!newConf.containsKey(mapId)) {
                    ConcurrentHashMap<String, ThirdPartTraffic> point2trafficCode = new ConcurrentHashMap<>(16);
                    newConf.put(mapId, point2trafficCode);
                }
                if (!occupiedRecord.containsKey(mapId)) {
                    ConcurrentHashMap<String, String> trafficCode2deviceCode = new ConcurrentHashMap<>(16);
                    occupiedRecord.put(mapId, trafficCode2deviceCode);
                }
                List<String> boundPoints = thirdPartTraffic.parseBoundPoints();
                // A null result, from empty or unparsable bound points, still leaves the map's
                // entries in place but adds no points for the zone.
                if (boundPoints != null) {
                    boundPoints.forEach(point -> {
                        newConf.get(mapId).put(point, thirdPartTraffic);
                    });
                }
                log.info("load map [{}] third part traffic traffic code:{}-> bound points:{},occupy device:{}",
                        mapId, trafficCode, thirdPartTrafficPo.getBoundPoints(), thirdPartTrafficPo.getOccupyDevice());
            }
            // putAll replaces each reloaded map's point index, and retainAll then drops maps that
            // no longer have rows. Occupation maps of dropped maps are removed too, while those of
            // kept maps survive unchanged.
            thirdPartTrafficConf.putAll(newConf);
            thirdPartTrafficConf.keySet().retainAll(newConf.keySet());
            occupiedRecord.keySet().retainAll(newConf.keySet());
        } catch (Exception e) {
            // Any failure stops the load, and the previously loaded cache stays in place.
            log.error("sync third part traffic bound points cache error", e);
        }
    }

    /**
     * Returns the zone wrapper for the point, or null when the map or the point is unknown.
     */
    public ThirdPartTraffic getTrafficCodeOfThirdPart(Long mapId, String vertexCode) {
        if (thirdPartTrafficConf.containsKey(mapId)) {
            return thirdPartTrafficConf.get(mapId).get(vertexCode);
        }
        return null;
    }

    /**
     * Maps with no occupation map, having had no coded row at the last load, are silently ignored.
     */
    void recordThirdTraffic(Long mapId, String point, String deviceCode) {
        if (occupiedRecord.containsKey(mapId)) {
            occupiedRecord.get(mapId).put(point, deviceCode);
        }
    }
    /**
     * True only when both indexes know the map, the point belongs to a zone whose code equals
     * trafficCode, and this device is not already recorded on the point. Example: point P in zone
     * Z1 with an empty record gives true; once P maps to dev1, dev1 gets false while dev2 still
     * gets true.
     */
    boolean shouldApply(Long mapId, String point, String trafficCode, String deviceCode) {
        if (thirdPartTrafficConf.containsKey(mapId) && occupiedRecord.containsKey(mapId)) {
            if (thirdPartTrafficConf.get(mapId).containsKey(point)) {
                String pointTrafficCode = thirdPartTrafficConf.get(mapId).get(point).getThirdPartTrafficPo().getTrafficCode();
                //1.不是同一个管制类型，不能运行通行
                //2.已申请的情况，不能再次申请
                return trafficCode.equals(pointTrafficCode) && !(occupiedRecord.get(mapId).containsKey(point) && occupiedRecord.get(mapId).get(point).equals(deviceCode));
            } else {
                // A point outside every zone gives false, so apply passes without calling the
                // service.
                return false;
            }
        }
        return false;
    }

    /**
     * Both flags start false. They are set only when the device appears somewhere in the map's
     * records, the point lies in a zone, and the AMR currently locks that very point. count is the
     * number of the zone's points the AMR locks.
     */
    ThirdTrafficReleaseObj shouldRelease(Long mapId, String point, String deviceCode) {
        ThirdTrafficReleaseObj thirdTrafficReleaseObj = new ThirdTrafficReleaseObj();
        if (occupiedRecord.containsKey(mapId)
                && occupiedRecord.get(mapId).containsValue(deviceCode)
                && thirdPartTrafficConf.containsKey(mapId)
                && thirdPartTrafficConf.get(mapId).containsKey(point)) {
            ThirdPartTraffic thirdPartTraffic = thirdPartTrafficConf.get(mapId).get(point);
            List<String> boundPoints = thirdPartTraffic.parseBoundPoints();
            boolean isOccupiedTrafficCode = false;
            HashSet<String> lockedPointsOfAmr = iTrafficStrategy.getLockedPointCodeOfAmr(fleetManager.getAmrByName(deviceCode));
            int count = 0;
            if (!boundPoints.isEmpty()) {
                for (String p : boundPoints) {
                    if (lockedPointsOfAmr.contains(p)) {
                        ++count;
                        if (p.equals(point)) {
                            // 车辆实际锁住了当前点位
                            isOccupiedTrafficCode = true;
                        }
                    }
                }
                if (isOccupiedTrafficCode) {
                    if (count < 2) {
                        // 1.释放管制点，只有占据一个点的情况，才应对应一个释放
                        // 2.释放第三方交通控制
                        thirdTrafficReleaseObj.setShouldReleaseThirdTraffic(true);
                        thirdTrafficReleaseObj.setShouldReleasePoint(true);
                    } else {
                        // 1.释放管制点，开放更多交通
                        thirdTrafficReleaseObj.setShouldReleaseThirdTraffic(false);
                        thirdTrafficReleaseObj.setShouldReleasePoint(true);
                    }
                }
            }
        }
        return  thirdTrafficReleaseObj;
    }

    /**
     * Removes this device's record on every point of the point's zone, not only the given one, and
     * keeps other devices' entries. Removing while iterating is allowed because ConcurrentHashMap
     * iterators never throw ConcurrentModificationException.
     */
    void releaseRecord(Long mapId, String point, String deviceCode) {
        ThirdPartTraffic thirdPartTraffic = thirdPartTrafficConf.get(mapId).get(point);
        if (thirdPartTraffic == null) {
            return;
        }
        List<String> boundPoints = thirdPartTraffic.parseBoundPoints();
        if (occupiedRecord.containsKey(mapId)) {
            ConcurrentHashMap<String, String> map = occupiedRecord.get(mapId);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (boundPoints.contains(entry.getKey())  && deviceCode.equals(entry.getValue())) {
                    map.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Like getTrafficCodeOfThirdPart but returns the row itself, or null when the map or the point
     * is unknown.
     */
    public ThirdPartTrafficPo findThirdTrafficByVertexCode(Long mapId, String vertexCode) {
        if (thirdPartTrafficConf.containsKey(mapId) && thirdPartTrafficConf.get(mapId).containsKey(vertexCode)) {
            return thirdPartTrafficConf.get(mapId).get(vertexCode).getThirdPartTrafficPo();
        }
        return null;
    }

    /**
     * Hands out the live map, and DefaultThirdTraffic.release reads it directly.
     */
    public ConcurrentHashMap<Long, ConcurrentHashMap<String, String>> getOccupiedRecord() {
        return occupiedRecord;
    }

}
