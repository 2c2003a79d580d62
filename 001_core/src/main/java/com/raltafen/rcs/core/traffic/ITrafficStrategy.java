package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.traffic.model.LockedPoint;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 交通管理策略
 *
 */
public interface ITrafficStrategy {
    /**
     * 给AMR锁交通
     * @param abstractAmr amr
     * @return 锁成功AMR所锁的点号集合
     */
    List<String> lockPoints(AbstractAmr abstractAmr);

    /**
     * AMR释放所有锁的交通点
     * @param abstractAmr AMR
     */
    void releaseAllLockedPointsOfAmr(AbstractAmr abstractAmr);

    /**
     * AMR释放除自己占用之外的点
     */
    void releaseOtherLockedPoints(AbstractAmr abstractAmr);

    /**
     * 获取AMR 自身占用的锁点
     * @param abstractAmr abstractAmr
     * @return AMR_ID 自身占用的点
     */
    HashSet<String> getLockedPointsOfAmr(AbstractAmr abstractAmr);


    /**
     * 获取AMR 自身占用的点编号
     * @param abstractAmr abstractAmr
     * @return AMR_ID 自身占用的点
     */
    HashSet<String> getLockedPointCodeOfAmr(AbstractAmr abstractAmr);

    /**
     * 当地图改变时。更新地图
     * @param mapId 地图id
     */
    void updateTrafficMap(Long mapId);

    /**
     * Maps each idle AMR that occupies a deadlock conflict point to one AMR that is waiting on it,
     * within the given area.
     */
    Map<AbstractAmr, AbstractAmr> idleTrafficAmr(Long area);

    ConcurrentHashMap<Long, LockedPoint> getAreaLockedPoints();

    ConcurrentHashMap<String, DeadLockConflictPoint> getDeadLockConflictPoint();

    /**
     * Declared to throw because an area's traffic is built on first request by scanning and
     * instantiating rule classes.
     */
    LockPointTraffic getLockPointTraffic(Long areaId) throws Exception;
}
