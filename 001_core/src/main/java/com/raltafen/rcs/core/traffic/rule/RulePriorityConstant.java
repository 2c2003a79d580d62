/*
 * Holds the integer priorities that place each traffic rule in the rule sequence; the values run
 * from 0 up to 60 in steps of roughly five, leaving gaps for new rules between existing ones.
 */
package com.raltafen.rcs.core.traffic.rule;

/**
 * 规则优先级常量类
 */
public class RulePriorityConstant {

    /**
     * 释放点规则优先级
     */
    public static final int BEFORE_RELEASE_POINT_RULE_PRIORITY = 0;

    /**
     * 锁点前执行的规则
     */
    public static final int BEFORE_LOCKED_RULE_PRIORITY = 5;

    /**
     * 查看已占用的点
     */
    public static final int LOCKED_POINT_RULE_PRIORITY = 10;

    /**
     * 三方交通管理
     */
    public static final int THIRD_PARTY_TRAFFIC_RULE_PRIORITY = 11;

    /**
     * 碰撞边规则优先级
     */
    public static final int COLLISION_EDGE_RULE_PRIORITY = 12;

    /**
     * 冲突路线规则优先级
     */
    public static final int CONFLICT_ROUTE_RULE_PRIORITY = 15;

    /**
     * 通道规则优先级
     */
    public static final int PASSAGE_WAY_RULE_PRIORITY = 20;

    /**
     * 碰撞点规则优先级
     */
    public static final int COLLISION_VERTEX_RULE_PRIORITY = 25;

    /**
     * 获取路径上的设备进行规则检测
     */
    public static final int CROSS_EQUIPMENT_RULE_PRIORITY = 35;

    /**
     * 重试
     */
    public static final int RE_TRY_PRIORITY_RULE = 40;

    /**
     * 交通管制实现规则
     */
    public static final int TRAFFIC_BLOCK_RULE_PRIORITY = 45;


    /**
     * 汇总规则
     */
    public static final int SUMMARY_RULE_PRIORITY = 50;
    /**
     * Priority for the rule that releases every locked point of an AMR, placed after the summary
     * rule's value.
     */
    public static final int RELEASE_ALL_LOCKED_RULE = 55;
    /**
     * Priority for the rule that releases the AMR's other locked points; the largest value defined
     * here.
     */
    public static final int RELEASE_OTHER_LOCKED_RULE = 60;

}
