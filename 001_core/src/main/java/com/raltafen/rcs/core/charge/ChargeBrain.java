/*
 * Coordinates charging for vehicles identified by their string id. plan looks the vehicle up in
 * the fleet and fires it through every injected ChargeStrategy. The string-id release frees piles
 * the vehicle holds only when the pile's task chain is finished and the vehicle has driven far
 * enough away; the task-chain overload frees a chain's piles with no such checks. clearFullCharge
 * turns off full recharge once the battery reads exactly 100. Strategies are started once, when
 * Spring calls afterPropertiesSet after injection. All pile state changes go through
 * ChargePileManager, which also keeps the occupancy history.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.task.TaskChain;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@SuppressWarnings("JavadocReference")
@Component
public class ChargeBrain implements InitializingBean {
    /*================================================================================
	 Instance Properties
	================================================================================*/
    @Resource
    private FleetManager fleetManager;
    /**
     * 充电策略
     */
    @Resource
    private List<ChargeStrategy> chargeStrategies;
    /**
     * Performs every pile lookup, occupy and release, so the history records stay in step with
     * pile state.
     */
    @Resource
    private ChargePileManager chargePileManager;
    public static final Logger logger = LoggerFactory.getLogger(ChargeBrain.class);
	/*================================================================================
	 Instance Methods
	================================================================================*/
    public void plan(String amrId) {
        // An unknown id yields null, and the method then does nothing.
        AbstractAmr amr =fleetManager.getAmr(amrId);
        if (amr != null) {
            // Each strategy receives the same vehicle object; a strategy that throws stops the
            // ones after it.
            Iterator<ChargeStrategy> iterator = chargeStrategies.iterator();
            while (iterator.hasNext()) {
            ChargeStrategy chargeStrategy = iterator.next();
            chargeStrategy.fire(amr);
            }
        }
    }

    /**
     * 释放充电桩
     * 1、是否占有充电桩
     * 2、是否远离充电桩超过一定距离（仅仅在非规划中）
     */
    public void release(String amrId) {
        AbstractAmr amr = fleetManager.getAmr(amrId);
        if (amr == null) {
            return;
        }
        // Loads all piles and keeps those whose occupy value equals the vehicle's numeric id.
        List<ChargePile> chargePileByAmr = chargePileManager.getChargePileByAmr(amr.getLongId());
        for (ChargePile chargePile : chargePileByAmr) {
            if (chargePile.isPresent()) {
                // 判断任务链,车辆状态
                boolean isNeedRelease = true;
                Vertex transform = chargePile.transform();
                // A pile stays held when it has no task chain id, when that chain can no longer be
                // found, or when the chain's status is below EXECUTED or equals PAUSE. Only a
                // finished, unpaused chain makes the pile a release candidate.
                if (chargePile.getChargePilePo().getTaskChainId() != null) {
                    Optional<TaskChain> optional = TaskChain.get(chargePile.getChargePilePo().getTaskChainId());
                    boolean present = optional.isPresent();
                    if (present) {
                        TaskChain taskChain = optional.get();
                        // 任务链未执行完成或处于暂停状态则不释放充电桩
                        if (taskChain.getTaskChainPo().getStatus() < TaskChainStatusEnum.EXECUTED.getStatus()
                                || taskChain.getTaskChainPo().getStatus() == TaskChainStatusEnum.PAUSE.getStatus()) {
                            isNeedRelease = false;
                        }
                    } else {
                        isNeedRelease = false;
                    }
                } else {
                    isNeedRelease = false;
                }
                if (isNeedRelease) {
                    Coordinate coordinate = amr.getCoordinate();
                    // Measures from the vehicle's current coordinate to the pile's vertex, so a
                    // vehicle still parked at the pile keeps it even after its chain has finished.
                    double distance = coordinate.calculateDistance(transform.getVertexPo());
                    // The comparison is strict: a vehicle exactly at the threshold distance keeps
                    // the pile.
                    if (distance > ProgramConstant.RELEASE_CHARGE_PILE_DISTANCE) {
                        logger.info("amr[" + amrId + "] release charge pile [" + chargePile + "] as distance too far!");
                        chargePileManager.release(chargePile);
                    }
                }
            }
        }
    }

    /**
     * 释放任务链占用的充电桩
     */
    public void release(Long taskChainId) {
        // Frees every present pile bound to this chain, with no chain status or distance check.
        // Release clears the holder and the chain id and closes the open history record.
        List<ChargePile> chargePileByAmr = chargePileManager.getChargePileByTaskChainId(taskChainId);
        for (ChargePile chargePile : chargePileByAmr) {
            if (chargePile.isPresent()) {
                chargePileManager.release(chargePile);
            }
        }
    }

    /**
     * 关闭已经充满电的车辆 自动充电任务
     */
    public void clearFullCharge(String amrId) {
        AbstractAmr amr = fleetManager.getAmr(amrId);
        if (amr != null) {
            // Exact equality: a reading of 99.9 leaves full recharge switched on.
            if (amr.getBatteryPercentile() == 100D) {
                logger.info("amr[" + amrId + "] charge full strategy off");
                amr.fullRechargeOff();
            }
        }
    }

    @Override
    public void afterPropertiesSet() {
        // Guards against a null strategy list; start runs once on each strategy, in list order.
        if (chargeStrategies != null) {
            Iterator<ChargeStrategy> iterator = chargeStrategies.iterator();
            while (iterator.hasNext()) {
                ChargeStrategy chargeStrategy = iterator.next();
                chargeStrategy.start();
            }
        }
    }
}
