/*
 * Every 20 seconds, sends each online AMR whose battery level is below SECOND_LEVEL through
 * doFire, which subclasses also reuse. doFire runs check, asks chargePileManager for a pile and
 * creates a task through doMakeChargeTask. If task creation fails, makeChargeTask hands the pile
 * back through release.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.base.enums.BatteryLevelEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.utils.ReentrantLockFactory;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 低电量充电策略
 *
 */
@Component
public class LowPowerChargeStrategy extends AbstractChargeStrategy {

    private static final String LOW_POWER_CHARGE_STRATEGY = "低电量充电";

    @Resource
    private ChargePileManager chargePileManager;

    private static final Logger logger = LoggerFactory.getLogger(LowPowerChargeStrategy.class);

    @Autowired
    private FleetManager fleetManager;

    /**
     * Single thread with fixed delay, so each pass begins 20 seconds after the last one finishes
     * and passes never overlap.
     */
    private ScheduledExecutorService es = Executors.newScheduledThreadPool(1, new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "charge-low-schedule");
        }

    });

    @Override
    public String getName() {
        return LOW_POWER_CHARGE_STRATEGY;
    }

    @Override
    public boolean start() {

        es.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Caught so that one failing pass does not cancel the periodic task.
                try {
                    doLowPowerChargeStrategy();
                } catch (Exception e) {
                    logger.info("low charge error", e);
                }
            }
        }, 0, 20, TimeUnit.SECONDS);

        return true;
    }

    @PreDestroy
    private void destroy() {
        es.shutdownNow();
    }

    @Override
    public boolean fire(AbstractAmr amr) {
        return false;
    }

    protected boolean doFire(AbstractAmr amr) {
        // Locks the object ReentrantLockFactory returns for this AMR id. Strategies sharing that
        // object for the same AMR therefore run check, pile selection and task creation one at a
        // time.
        synchronized (ReentrantLockFactory.getChargeAreaLock(amr.getId())) {
            // 校验是否可以进行充电
            if (!this.check(amr)) {
                return false;
            }

            ChargePile cp = chargePileManager.selectChargePile(amr);
            // A null pile and a failed task both fall through to the warning and return false.
            if (cp != null && makeChargeTask(cp, amr)) {
                return true;
            }
            logger.warn("amr [" + amr.getId() + "] not found suitable charge pile!");

            return false;
        }
    }

    private boolean makeChargeTask(ChargePile chargePile, AbstractAmr amr) {
        // 分配充电任务
        if (doMakeChargeTask(chargePile, amr)) {
            logger.info(this.getName() + " amr [" + amr.getId() + "] to charge pile [" + chargePile
                    + "] task!");

            return true;
        }

        // 充电任务终止, 则资源回收
        chargePileManager.release(chargePile);

        return false;
    }

    private void doLowPowerChargeStrategy() {
        List<AbstractAmr> amrs = fleetManager.getOnlineAmr();

        for (AbstractAmr amr : amrs) {
            // Levels equal to or above SECOND_LEVEL are skipped.
            if (!amr.getBatteryLevel().lessThan(BatteryLevelEnum.SECOND_LEVEL)) {
                continue;
            }
            logger.info("amr[" + amr.getId() + "] is low power");
            // The result is ignored; an AMR that is still low is retried on the next pass.
            doFire(amr);
        }
    }

}
