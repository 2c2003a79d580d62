/*
 * Entry point for traffic control: each call takes the AMR's area id, gets that area's lock or
 * release traffic object from TrafficFactory and delegates to it. Failures in the factory or the
 * rules are caught and logged, and the caller gets an empty collection or nothing instead of an
 * exception; only getLockPointTraffic lets its exception through. Lock, release and map-update
 * calls are synchronized on this manager, so they run one at a time, while the read methods are
 * not. idleTrafficAmr pairs idle AMRs recorded on dead-lock conflict points with the AMR whose
 * conflict names them.
 */
package com.raltafen.rcs.core.traffic;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.traffic.algorithm.AlgGraph;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.passageway.PassageWayManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交通管理
 */
public class TrafficManager implements ITrafficStrategy {

    @Resource
    private Graph graph;
    @Resource
    private AlgGraph algGraph;
    @Resource
    private FleetManager fleetManager;
    @Resource
    private PassageWayManager passageWayManager;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 锁定点
     *
     * @param abstractAmr abstractAmr
     * @return 成功锁定的交通点Code值
     */
    @Override
    public synchronized List<String> lockPoints(AbstractAmr abstractAmr) {
        if (null == abstractAmr) {
            return new ArrayList<>();
        }
        // A disabled AMR gets an empty list without the rule chain running, so it locks nothing
        // new.
        if (!abstractAmr.isEnable()) {
            log.info("amr [{}] can not lock point cas amr isn`t enable:" ,abstractAmr.getId());
            return new ArrayList<>();
        }
        try {
            // The factory builds the area's rule set on first use, so the first lock for an area
            // also pays for the package scan.
            return TrafficFactory.getLockPointTraffic(abstractAmr.getAreaId()).getLockedPoints(abstractAmr);
        } catch (Exception e) {
            log.error("amr [{}] lock point error", abstractAmr.getId(), e);
            return new ArrayList<>();
        }
    }

    /**
     * 释放所有点
     *
     * @param abstractAmr AMR
     */
    @Override
    public synchronized void releaseAllLockedPointsOfAmr(AbstractAmr abstractAmr) {
        if (null == abstractAmr) {
            return;
        }
        try {
            // Unlike lockPoints and releaseOtherLockedPoints, this method has no enable check, so
            // a disabled AMR is still passed to the release traffic.
            TrafficFactory.getReleasePointTraffic(abstractAmr.getAreaId()).releaseAllLockedPointsOfAmr(abstractAmr);
        } catch (Exception e) {
            log.error("amr [{}] release all locked point error", abstractAmr.getId(), e);
        }

    }

    /**
     * 释放除自身之外所有的占用交通
     *
     * @param abstractAmr AMR
     */
    @Override
    public synchronized void releaseOtherLockedPoints(AbstractAmr abstractAmr) {
        if (null == abstractAmr) {
            return;
        }
        if (!abstractAmr.isEnable()){
            log.info("amr [{}] can not lock release other point, cas amr isn`t enable:" ,abstractAmr.getId());
            return;
        }
        try {
            TrafficFactory.getReleasePointTraffic(abstractAmr.getAreaId()).releaseOtherLockedPoints(abstractAmr);
        } catch (Exception e) {
            log.error("amr [{}] release other locked point error", abstractAmr.getId(), e);
        }
    }

    /**
     * 获取AMR 占用的交通点
     *
     * @param abstractAmr amr
     * @return 占用的交通点Code
     */
    @Override
    public HashSet<String> getLockedPointsOfAmr(AbstractAmr abstractAmr) {
        if (null == abstractAmr) {
            return new HashSet<>();
        }
        try {
            return TrafficFactory.getLockPointTraffic(abstractAmr.getAreaId()).getLockedPointsOfAmr(abstractAmr);
        } catch (Exception e) {
            log.error("amr [{}] get locked point error", abstractAmr.getId(), e);
            return new HashSet<>();
        }
    }

    @Override
    public HashSet<String> getLockedPointCodeOfAmr(AbstractAmr abstractAmr) {
        if (null == abstractAmr) {
            return new HashSet<>();
        }
        try {
            return TrafficFactory.getLockPointTraffic(abstractAmr.getAreaId()).getLockedPointCodeOfAmr(abstractAmr);
        } catch (Exception e) {
            log.error("amr [{}] get locked point error", abstractAmr.getId(), e);
            return new HashSet<>();
        }
    }

    /**
     * 当地图改变时。更新地图
     *
     * @param mapId 地图id
     */
    @Override
    public synchronized  void updateTrafficMap(Long mapId) {
        // Finds the area from the changed map, then drops that area's traffic objects, the map's
        // passage-way cache and its algorithm-graph entry, so the factory builds new traffic
        // objects on the next call.
        Long areaId = graph.getTopologyMap(mapId).getMapPo().getAreaId();
        TrafficFactory.clearTrafficCache(areaId);
        passageWayManager.clearCache(mapId);
        algGraph.getAlgGraphCache().remove(mapId);
    }

    @Override
    public Map<AbstractAmr, AbstractAmr> idleTrafficAmr(Long area) {
        Map<AbstractAmr, AbstractAmr> idleAmr = new HashMap<>();
        List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();
        LockPointTraffic lockPointTraffic;
        try {
            lockPointTraffic = TrafficFactory.getLockPointTraffic(area);
        } catch (Exception e) {
            log.info("Failed to obtain area lockPointTraffic: " + area);
            // Unlike the other methods, a factory failure here returns null, not an empty map.
            return null;
        }


        for (AbstractAmr abstractAmr : onlineAmr){
            // Conflict points are looked up by each online AMR's id; occupiedRobotId is the other
            // robot recorded on that point.
            DeadLockConflictPoint conflictPoint = lockPointTraffic.getDeadLockConflictPoint().get(abstractAmr.getId());
            if(conflictPoint == null || conflictPoint.getOccupiedRobotId() == null){
                continue;
            }

            String occupiedRobotId = conflictPoint.getOccupiedRobotId();
            AbstractAmr occupiedAmr = fleetManager.getAmr(occupiedRobotId);
            // Each idle occupier appears at most once as a key, and an AMR recorded as occupying
            // its own point is skipped. For example, if A and C are both blocked by idle B, only
            // the pair met first in online order, B to A, is kept.
            List<String> collect = idleAmr.keySet().stream().map(AbstractAmr::getId).collect(Collectors.toList());
            if (occupiedAmr.isIdle() && !collect.contains(occupiedRobotId) && !occupiedRobotId.equals(abstractAmr.getId())){
                idleAmr.put(occupiedAmr, abstractAmr);
            }
        }
        return idleAmr;
    }

    /**
     * Parses the text only to check that it is JSON. The parsed object is discarded, and a
     * JSONException is logged with the type rather than thrown.
     */
    private void parseContent(String text, int type) {
            try {
                JSONObject.parseObject(text);
            } catch (JSONException e) {
                log.error("file parse failed:{},type:{}", e.getMessage(), type);
            }

    }

    /**
     * 加载配置文件
     *
     * @param fileName
     * @return
     */
    private String loadClusterConfigFile(String fileName)  {
        // The relative directory resolves against the process working directory; a missing file
        // yields an empty string.
        String dir = "trafficConfig/";
        File file = new File(dir + fileName);
        file.getAbsolutePath();

        BufferedReader reader = null;
        StringBuilder tempString = new StringBuilder();
        if (file.exists()) {
            // 读取文本
            try {
                reader = new BufferedReader(new FileReader(file));
                String s;
                // Lines are joined without separators, and reading stops at the first empty line,
                // so content after a blank line is not returned. A read error is logged, and
                // whatever was read up to that point is returned.
                while ((s = reader.readLine()) != null) {
                    if (s.isEmpty()) {
                        break;
                    }
                    tempString.append(s);
                }
            } catch (Exception e) {
                log.error("file {} load failed", fileName);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                        log.info("file {} load success", fileName);
                    }
                } catch (IOException e) {
                    log.error("file {} close failed", fileName);
                }
            }
        }
        return tempString.toString();

    }

    @Override
    public ConcurrentHashMap<Long, LockedPoint> getAreaLockedPoints() {
        // These three getters return the factory's static shared maps and the area's traffic
        // object as they are; getLockPointTraffic lets its exception through.
        return TrafficFactory.getAreaLockedPoints();
    }

    @Override
    public ConcurrentHashMap<String, DeadLockConflictPoint> getDeadLockConflictPoint() {
        return TrafficFactory.getDeadLockConflictPoint();
    }

    @Override
    public LockPointTraffic getLockPointTraffic(Long areaId) throws Exception {
        return TrafficFactory.getLockPointTraffic(areaId);
    }
}
