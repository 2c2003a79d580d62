package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.fleet.AbstractAmr;

/**
 * 充电策略
 *
 */
public interface ChargeStrategy {

    /**
     * 策略名称
     */
    String getName();

    /**
     * 启动计划
     */
    boolean start();

    /**
     * 触发
     */
    boolean fire(AbstractAmr amr);

    /**
     * 准入校验
     */
    boolean check(AbstractAmr amr);
}
