/*
 * Cancels charge tasks whose AMR waits at the same spot for too long. Every
 * CHARGE_TASK_MONITOR_TIMER seconds it checks online AMRs whose running task is a charge action
 * and that are not out-interrupted. It cancels the task of one whose waiting was already recorded
 * by the previous check at an unchanged location. trafficStopRecord passes each AMR's waiting
 * state and location from one check to the next.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ChargeTaskMonitor {
    private ScheduledExecutorService chargeTaskMonitorExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * AMR id to the waiting flag and location seen at the last check; entries are removed when the
     * AMR is seen not waiting.
     */
    private ConcurrentHashMap<String, Wait> trafficStopRecord = new ConcurrentHashMap<>();

    @Resource
    private FleetManager fleetManager;

    private static final Logger logger = LoggerFactory.getLogger(ChargeTaskMonitor.class);

    @PostConstruct
    public void record() {
        // The first check and every later one run CHARGE_TASK_MONITOR_TIMER seconds apart on a
        // single thread, so checks never overlap.
        chargeTaskMonitorExecutorService.scheduleAtFixedRate(() -> {

            // The scheduler starts in PostConstruct, so this guard skips any run that finds the
            // FleetManager not injected.
            if (null == fleetManager) {
                return;
            }

            List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();

            if (onlineAmr.size() == 0) {
                return;
            }

            for (AbstractAmr abstractAmr : onlineAmr) {
                // Only AMRs that are running a charge task and are not out-interrupted are
                // checked; every other AMR is skipped.
                if (null == abstractAmr.getRunningTask() ||
                        abstractAmr.getRunningTask().getAction() != TaskTypeEnum.CHARGE.getStatus() ||
                        abstractAmr.isOutInterrupet()) {
                    continue;
                }

                if (isLongTimeInWaiting(abstractAmr)) {
                    logger.warn("amr [{}] execute charge task , has long time pause, task cancel", abstractAmr.getId());
                    // The three arguments are passed as true, as they are to cancel elsewhere.
                    abstractAmr.getRunningTask().cancel(true, true, true);
                    Wait wait = trafficStopRecord.get(abstractAmr.getId());
                    wait.isWaiting = false;
                    // Returning ends this run after the first cancelled task; other AMRs are
                    // checked on the next run.
                    return;
                }
            }

        }, ProgramConstant.CHARGE_TASK_MONITOR_TIMER, ProgramConstant.CHARGE_TASK_MONITOR_TIMER, TimeUnit.SECONDS);
    }

    @PreDestroy
    private void destroy() {
        chargeTaskMonitorExecutorService.shutdownNow();
    }

    private boolean isLongTimeInWaiting(AbstractAmr abstractAmr) {
        // With no location there is nothing to compare, so the AMR is skipped without touching its
        // record.
        if (null == abstractAmr.getCoordinate().getLocation()) {
            return false;
        }

        String amrId = abstractAmr.getId();
        // Same two-tick rule: a waiting AMR is recorded on one check and reported on the next if
        // its location is unchanged. The record is dropped once the AMR is seen not waiting.
        Wait ret = trafficStopRecord.getOrDefault(amrId, new Wait(false, abstractAmr.getCoordinate().getLocation()));
        if (abstractAmr.isInWaiting()) {
            trafficStopRecord.put(amrId, new Wait(true, abstractAmr.getCoordinate().getLocation()));
        } else {
            trafficStopRecord.remove(amrId);
        }

        // 上次检查时已在等待，且仍停在同一位置
        return ret.isWaiting && abstractAmr.getCoordinate().getLocation().equals(ret.location);
    }

    static class Wait {
        boolean isWaiting;
        String location;

        Wait(boolean isWaiting, String location) {
            this.isWaiting = isWaiting;
            this.location = location;
        }
    }
}
