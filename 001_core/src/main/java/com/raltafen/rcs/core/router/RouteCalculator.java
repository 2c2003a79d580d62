package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.fleet.Coordinate;

/**
 * 路由计算器接口
 *
 */
public interface RouteCalculator {
    /**
     * 根据车辆当前位置计算路由
     */
    Route route(String amrId, Long mapId, Long floorId, Coordinate coordinate, Long targetMapId, String target, boolean briefly) throws RouteCalculateException;
    /**
     * Same as the overload above, but the routeFilter can drop vertices and reweight edges.
     */
    Route route(String amrId, Long mapId, Long floorId, Coordinate coordinate, Long targetMapId, String target, boolean briefly, RouteFilter routeFilter) throws RouteCalculateException;

    /**
     * 根据起始点，终点和路径权重计算路由
     * @param startMapId 起始点地图 ID
     * @param targetMapId 结束点地图 ID
     * @param start 起点编号
     * @param floorId 楼层ID
     * @param target 目标点编号
     * @param weight 权重
     * @param briefly 是否精简计算的结果
     * @param routeFilter 路由过滤器
     * @return 路由信息
     */
    Route route(Long startMapId, Long targetMapId, String start, Long floorId, String target, double weight, boolean briefly, RouteFilter routeFilter) throws RouteCalculateException;

    /**
     * This variant starts from a vertex code instead of a coordinate, for the given vehicle.
     */
    Route route(String amrId, Long mapId, Long floorId, String start, Long targetMapId, String target, double weight, boolean briefly) throws RouteCalculateException;
}
