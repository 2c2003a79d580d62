/*
 * Serves passageway queries per map by building a PassageWayCollection from PassageWayParser on
 * first use and caching it by map id. Every public query goes through getPassageWayCollection, so
 * a map is parsed again only after clearCache drops its entry. stationSmallEnterPoint combines
 * three things into one set of points: the entry walk, the exit walk and, when a program-wide
 * switch is on, the station group.
 */
package com.raltafen.rcs.core.traffic.passageway;

import com.raltafen.rcs.core.base.ProgramConstant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 通道管理类
 */
@Component
public class PassageWayManager {

    @Resource
    private PassageWayParser passageWayParser;

    /**
     * Plain HashMap keyed by map id; entries stay until clearCache removes them.
     */
    private HashMap<Long, PassageWayCollection> passageWayCache = new HashMap<>();

    private PassageWayCollection getPassageWayCollection(Long mapId) {
        // The collection is cached only after the parse returns, so a parse that throws leaves
        // nothing cached and is retried on the next call.
        if (!passageWayCache.containsKey(mapId)) {
            PassageWayCollection passageWayCollection = new PassageWayCollection(passageWayParser.parse(mapId));
            passageWayCache.put(mapId, passageWayCollection);
            return passageWayCollection;
        }

        return passageWayCache.get(mapId);
    }

    /**
     * 清除地图相关通道缓存
     */
    public void clearCache(Long mapId) {
        // The next query for this map runs the parser again against the current graph.
        passageWayCache.remove(mapId);
    }


    /**
     * 获取骨干网节点编号列表
     */
    public Set<String> getBackboneVertex(Long mapId) {
        return getPassageWayCollection(mapId).getBackboneVertex();
    }


    /**
     * 获取元素上的所有通道
     *
     * @param vertexCode 顶点编号
     */
    public List<PassageWay> getPassageWayOfSpecialCode(Long mapId, String vertexCode) {
        return getPassageWayCollection(mapId).get(vertexCode);
    }


    /**
     * 获取通道
     */
    public PassageWay getPassageWay(Long mapId, String vertexCode1, String vertexCode2) {
        // Tries the two codes joined by '/' in the given order, then reversed, and returns the
        // first passageway of whichever lookup finds any. get never returns null, so these checks
        // only matter for the empty case.
        List<PassageWay> passageWays = getPassageWayCollection(mapId).get(vertexCode1 + "/" + vertexCode2);
        if (passageWays != null && passageWays.size() > 0)
            return passageWays.get(0);

        passageWays = getPassageWayCollection(mapId).get(vertexCode2 + "/" + vertexCode1);
        if (passageWays != null && passageWays.size() > 0)
            return passageWays.get(0);
        return null;
    }

    /**
     * 获得通道，无论这个SPECIAL_CODE是工作站还是转接点
     */
    public List<PassageWay> getPassageWay(Long mapId, String specialCode) {
        List<PassageWay> passageWays = this.getPassageWayOfSpecialCode(mapId, specialCode);
        // No passageway matches the code directly, so the code is mapped to the point where its
        // branch joins the looped graph and the lookup repeats. That point is the code itself when
        // it has no entry, so the second lookup can also come back empty.
        if (passageWays == null || passageWays.size() <= 0) {
            String passageWayElement = getPassageWayCollection(mapId).getStationPassageWayElement(specialCode);
            if (passageWayElement == null)
                return null;
            passageWays = this.getPassageWayOfSpecialCode(mapId, passageWayElement);
        }
        return passageWays;
    }

    /**
     * 获取站点的大通道
     */
    public String stationBigEnterPoint(Long mapId, String station) {
        return getPassageWayCollection(mapId).getStationPassageWayElement(station);
    }

    /**
     * 获取站点的进入点
     */
    public String stationEnterPoint(Long mapId, String station) {
        return getPassageWayCollection(mapId).getStationEnterFrom(station);
    }

    /**
     * 获取工作站在大通道中的所有工作站的列表
     */
    public HashSet<String> stationBelongList(Long mapId, String station) {
        HashSet<String> belongStationList = getPassageWayCollection(mapId).getBelongStationList(station);
        // Copies the parsed set so callers can change the result freely, and turns null into an
        // empty set.
        return belongStationList == null ? new HashSet<>() : new HashSet<>(belongStationList);
    }

    /**
     * 获取工作站的入侵点
     */
    public HashSet<String> stationSmallEnterPoint(Long mapId, String station) {

        // Both walks fill the passed set in place and return it, so the result collects entry-side
        // points, then exit-side points.
        HashSet<String> result = new HashSet<>();
        //首先获取通道入口
        result.addAll(getPassageWayCollection(mapId).getStationFromEnterPoint(station, result));

        //获取骨干网出口
        result.addAll(getPassageWayCollection(mapId).getStationToEnterPoint(station, result));

        // When the switch is on, the point's whole station group is held too. A point with no
        // group is added by itself and returned at once.
        if (ProgramConstant.OCCUPIED_PASSAGE_WAY_ALONE) {
            HashSet<String> belongStationList = getPassageWayCollection(mapId).getBelongStationList(station);
            if (null == belongStationList) {
                result.add(station);
                return result;
            }

            result.addAll(belongStationList);
        }

        return result;
    }

}
