/*
 * Base for the pluggable traffic rules. Each concrete rule gets shared domain services through its
 * @DomainInject fields. It decides in passRule whether the current traffic info lets evaluation go
 * on to the next rule, and it acts in doRule. Rules order by ascending priority through compareTo,
 * so a smaller number sorts first. The protected helpers give subclasses two common lookups:
 * whether a vertex is bound to a third-party traffic interface (and asking that interface for
 * access), and which vertex codes an AMR still has ahead of it.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.equipment.EquipmentContainer;
import com.raltafen.rcs.core.equipment.EquipmentTrafficManager;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.service.SpecialVertexService;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.traffic.algorithm.AlgGraph;
import com.raltafen.rcs.core.traffic.algorithm.Collision;
import com.raltafen.rcs.core.traffic.block.TrafficBlockCache;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.ThirdPartTrafficPo;
import com.raltafen.rcs.core.traffic.passageway.PassageWayManager;
import com.raltafen.rcs.core.traffic.third.IThirdTraffic;
import com.raltafen.rcs.core.traffic.third.ThirdPartTrafficCache;
import com.raltafen.rcs.core.traffic.third.ThirdTrafficFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交通规则
 *
 */
public abstract class AbstractTrafficRule extends AutoInjectDomain implements Comparable<AbstractTrafficRule>  {
    @DomainInject
    protected AlgGraph algGraph;
    @DomainInject
    protected Collision collision;
    @DomainInject
    protected FleetManager fleetManager;
    @DomainInject
    protected Graph graph;
    @DomainInject
    protected PassageWayManager passageWayManager;
    @DomainInject
    protected EquipmentContainer equipmentContainer;
    @DomainInject
    protected EquipmentTrafficManager equipmentTrafficManager;
    @DomainInject
    protected TrafficBlockCache trafficBlockCache;
    @DomainInject
    protected SpecialVertexService specialVertexService;
    @DomainInject
    protected ThirdPartTrafficCache thirdPartTrafficCache;
    @DomainInject
    protected ThirdTrafficFinder thirdTrafficFinder;
    @DomainInject
    protected RouteCalculator routeCalculator;

    /**
     * 规则优先级：数字越小优先级越高
     */
    protected int priority;
    /**
     * Per-call switch that defaults to false. ReleasePointTraffic in this package reassigns it on
     * every rule before each release run, so a value set by one call is overwritten by the next.
     */
    protected boolean disable = false;

    /**
     * 规则过滤，是否允许进入下一个规则的判断
     * @param curTrafficInfo 当前交通信息
     * @return true 允许下一步判断
     */
    public abstract boolean passRule(CurTrafficInfo curTrafficInfo);

    /**
     * 执行符合要求的amr 规则
     */
    public abstract void doRule();

    /**
     * 优先级
     * @return
     */
    public int getPriority(){
        return priority;
    }

    /**
     * 优先级
     * @param priority
     */
    public void setPriority(int priority){
        this.priority = priority;
    }

    /**
     * Built from getClass(), so log lines carry the concrete rule's class name rather than this
     * base class.
     */
    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 获取第三方的交通接口
     *
     * @param robotName  机器人ID
     * @param mapId      地图ID
     * @param vertexCode 顶点编号
     * @return null 不存在 不为null  存在
     */
    protected IThirdTraffic getThirdTrafficInterface(String robotName, Long mapId, String vertexCode) {
        // Two-step lookup: the cached third-party record for this map and vertex gives a traffic
        // key, and the finder turns that key into an implementation. A miss at either step yields
        // null.
        ThirdPartTrafficPo thirdTrafficPo = thirdPartTrafficCache.findThirdTrafficByVertexCode(mapId, vertexCode);
        if (null == thirdTrafficPo) {
            log.info("amr [{}] check third traffic interface is null ", robotName);
            return null;
        } else {
            log.info("amr [{}] third traffic key is :{}", robotName, thirdTrafficPo.getTrafficKey());
        }
        IThirdTraffic thirdTraffic = thirdTrafficFinder.getThirdTraffic(thirdTrafficPo.getTrafficKey());
        if (null == thirdTraffic) {
            log.error("amr [{}] third traffic can not find interface", robotName);
            return null;
        }
        return thirdTraffic;
    }

    /**
     * 申请第三方交通
     * @param robotName 机器人名字
     * @param mapId 地图id
     * @param vertexCode 顶点编号
     * @return true 申请通过  false 申请失败
     */
    protected boolean applyThirdTraffic(String robotName, Long mapId, String vertexCode) {
        IThirdTraffic iThirdTraffic = getThirdTrafficInterface(robotName, mapId, vertexCode);
        if (null == iThirdTraffic) {
            // A vertex with no third-party record, or a key with no implementation, counts as
            // granted, so only vertices bound to an external interface can refuse the AMR.
            return true;
        }
        return iThirdTraffic.apply(mapId, vertexCode, robotName);
    }

    /**
     * 获取还未到达的路径
     * @param amr amr
     * @return 未到达的顶点编号ID
     */
    protected List<String> getUnFinishRouteOfAmr(AbstractAmr amr) {
        Route route = amr.getRoute();
        if (null == route) {
            // Without a route, the remaining path is derived from where the algorithm graph places
            // the AMR; an unknown location gives an empty list.
            Vertex initLocation = algGraph.getInitLocation(amr);
            if (null == initLocation) {
                return new ArrayList<>();
            }
            // Only a work point yields a path: a route is computed from the AMR's coordinate to
            // the station's enter point on the same map. Any load status other than FULL,
            // including null, is passed as empty.
            if (initLocation.isWorkPoint()) {
                String enterPoint = passageWayManager.stationBigEnterPoint(amr.getMapId(), initLocation.getCreateCode());
                LoadStatusEnum loadStatus = amr.getLoadStatus();
                boolean isEmpty = !LoadStatusEnum.FULL.equals(loadStatus);
                try {
                    Route r = routeCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), amr.getCoordinate(),
                            amr.getMapId(), enterPoint, isEmpty);
                    // Returns every vertex of that computed route as create codes. A
                    // RouteCalculateException is logged and falls through to the empty list below.
                    return r.getAllVertexes().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
                } catch (RouteCalculateException e) {
                    log.error("amr [{}] can not go to enter point:{}", amr.getId(), enterPoint);
                }
            }
            return new ArrayList<>();
        } else {
            // The current vertex is taken from the route at its index, then found by create code
            // in the complete task's vertex list, and the tail from its first occurrence is
            // returned. For example, task A,B,C,D with the AMR at B gives [B, C, D].
            Vertex currentVertex = route.getAllVertexes().get(route.getIndex());
            List<String> amrPathList = amr.getCompleteTask().getAllVertexes().stream().map(Vertex::getCreateCode).collect(Collectors.toList());
            return amrPathList.subList(amrPathList.indexOf(currentVertex.getCreateCode()), amrPathList.size());
        }
    }

    @Override
    public int compareTo(AbstractTrafficRule o) {
        // Ascending order by priority: a rule with 55 against one with 60 gives -5, so the 55 rule
        // sorts first.
        return this.priority - o.getPriority();
    }
}
