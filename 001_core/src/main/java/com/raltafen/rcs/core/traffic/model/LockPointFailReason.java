package com.raltafen.rcs.core.traffic.model;

/**
 * 锁点失败的原因
 */
public enum LockPointFailReason {

    /** 点位已被其他车锁定 **/
    OCCUPIED,

    /** 与其他车已锁定的点位碰撞 **/
    COLLISION_WITH_LOCKED_POINT,

    /** 与其他车已锁定的边碰撞 **/
    COLLISION_WITH_EDGE,

    /** 与其他车碰撞 **/
    COLLISION_WITH_AMR,

    /** 在冲突路线中 **/
    IN_CONFLICT_ROUTE,

    /** 通道入口被其他车占用 **/
    PARK_AT_ENTRANCE,

}
