/*
 * Builds and caches one lock and one release traffic object per area id, each holding the rules
 * found by scanning a fixed package. Every traffic object it creates is handed the same static
 * maps for locked points, locked edges, dead-lock conflicts and failed locks. Lock and release
 * objects across all areas therefore read and write one shared state. Clearing an area's cache
 * discards only the traffic objects and their rule instances; the shared maps keep their entries.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.traffic.model.FailLockPoint;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.utils.ScanUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 交通工厂
 *
 */
public class TrafficFactory {
    private static final String LOCK_RULE_PACKAGE = "com.raltafen.rcs.core.traffic.rule.lock";
    private static final String RELEASE_RULE_PACKAGE = "com.raltafen.rcs.core.traffic.rule.release";

    /**
     * These maps are passed by reference to every traffic object built in createTraffic, which is
     * how all areas share one state.
     */
    private static ConcurrentHashMap<Long, LockedPoint> areaLockedPoints = new ConcurrentHashMap<>();                                            //区域锁点
    private static ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>>
            areaLockedEdges = new ConcurrentHashMap<>();                                       //区域锁边
    private static ConcurrentHashMap<String, DeadLockConflictPoint> deadLockConflictPoint = new ConcurrentHashMap<>();                        //死锁点
    private static ConcurrentHashMap<String, FailLockPoint> failLockPoints = new ConcurrentHashMap<>();                                //冲突的点
    private static ConcurrentHashMap<Long, AbstractTraffic> lockPointTrafficCache = new ConcurrentHashMap<>();                          //锁规则
    private static ConcurrentHashMap<Long, AbstractTraffic> releasePointTrafficCache = new ConcurrentHashMap<>();                       //释放规则

    static ConcurrentHashMap<String, DeadLockConflictPoint> getDeadLockConflictPoint() {
        return deadLockConflictPoint;
    }

    static LockPointTraffic getLockPointTraffic(Long areaId) throws Exception {
        if (lockPointTrafficCache.containsKey(areaId)) {
            // The cast holds because this cache is filled only by createTraffic with the lock
            // package, which builds a LockPointTraffic.
            return (LockPointTraffic) lockPointTrafficCache.get(areaId);
        }
        AbstractTraffic abstractTraffic = createTraffic(LOCK_RULE_PACKAGE);
        lockPointTrafficCache.put(areaId, abstractTraffic);
        return (LockPointTraffic) abstractTraffic;
    }

    static ReleasePointTraffic getReleasePointTraffic(Long areaId) throws Exception {
        if (releasePointTrafficCache.containsKey(areaId)) {
            return (ReleasePointTraffic) releasePointTrafficCache.get(areaId);
        }
        AbstractTraffic abstractTraffic = createTraffic(RELEASE_RULE_PACKAGE);
        releasePointTrafficCache.put(areaId, abstractTraffic);
        return (ReleasePointTraffic) abstractTraffic;
    }


    @SuppressWarnings("unchecked")
    private static AbstractTraffic createTraffic(String rulePackage) throws Exception {
        AbstractTraffic abstractTraffic;
        if (LOCK_RULE_PACKAGE.equals(rulePackage)) {
            abstractTraffic = new LockPointTraffic();
        } else {
            abstractTraffic = new ReleasePointTraffic();
        }
        abstractTraffic.setAreaLockedPoints(areaLockedPoints);
        abstractTraffic.setDeadLockConflictPoint(deadLockConflictPoint);
        abstractTraffic.setFailLockPoints(failLockPoints);
        abstractTraffic.setAreaLockedEdges(areaLockedEdges);
        List<Class<AbstractTrafficRule>> rules = ScanUtil.getSubClasses(AbstractTrafficRule.class, rulePackage);
        for (Class<AbstractTrafficRule> rule : rules) {
            abstractTraffic.registerRule(rule.newInstance());
        }
        return abstractTraffic;
    }

    static void clearTrafficCache(Long areaId) {
        // The next getLockPointTraffic or getReleasePointTraffic call for the area builds new
        // objects with new rule instances.
        releasePointTrafficCache.remove(areaId);
        lockPointTrafficCache.remove(areaId);
    }

    static ConcurrentHashMap<Long, LockedPoint> getAreaLockedPoints() {
        return areaLockedPoints;
    }
}
