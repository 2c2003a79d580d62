/*
 * Every 60 seconds, scans online AMRs for batteries due a full charge and dispatches them through
 * the inherited doFire. An AMR is skipped if it has no notice info, no battery info or no battery
 * serial, or while withFullCharge is already set. Otherwise the latest record for its battery
 * serial decides, unless the fleet manager reports it as an under-voltage exception AMR, which
 * forces a charge. A successful dispatch sets the full-recharge flag and inserts a fresh record,
 * so the age and count thresholds restart from that moment.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;
import com.raltafen.rcs.core.fleet.notice.model.BatteryInfo;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 满充策略
 *
 */
@Component
public class FullChargeStrategy extends LowPowerChargeStrategy {

    private static final Logger logger = LoggerFactory.getLogger(FullChargeStrategy.class);

    private static final String FULL_CHARGE_STRATEGY = "FULL_CHARGE";

    /**
     * One thread, so passes never overlap; with fixed delay, each pass starts 60 seconds after the
     * previous one ends.
     */
    private ScheduledExecutorService es = Executors.newScheduledThreadPool(1, new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "charge-full-schedule");
        }

    });

    @Autowired
    private FleetManager fleetManager;

    @Override
    public String getName() {
        return FULL_CHARGE_STRATEGY;
    }

    @Override
    public boolean start() {
        es.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Catching here keeps the schedule alive, because an exception escaping a
                // scheduled task suppresses all later runs.
                try {
                    doFullCharge();
                } catch (Exception e) {
                    logger.info("full charge error", e);
                }
            }
        }, 0, 60, TimeUnit.SECONDS);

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

    private void doFullCharge() {
        List<AbstractAmr> amrs = fleetManager.getOnlineAmr();

        for (AbstractAmr amr : amrs) {
            AmrNoticeInfo amrNoticeInfo = amr.getAmrNoticeInfo();
            if (amrNoticeInfo == null) {
                continue;
            }

            BatteryInfo batteryInfo = amrNoticeInfo.getBatteryInfo();
            if (batteryInfo == null || !StringUtils.hasLength(batteryInfo.getBatterySerialNumber()) || amr.withFullCharge()) {
                continue;
            }

            // 按电池序列号从数据库获取最近一次满充记录, 没有则先插入一条
            FullChargeRecord fullChargeRecord = FullChargeRecord.selectAmrLast(batteryInfo.getBatterySerialNumber());

            // A battery seen for the first time gets a baseline record stamped now. It is then
            // re-read so that isNeedFullCharge has a record to compare against.
            if (!fullChargeRecord.isPresent()) {
                logger.info("amr[" + amr.getId() + "] full charge record is null");
                FullChargeRecord.insertRecord(amr);
                fullChargeRecord = FullChargeRecord.selectAmrLast(batteryInfo.getBatterySerialNumber());
            }

            // Checked first so that an under-voltage AMR charges even when neither threshold is
            // reached.
            AbstractAmr underVoltageExceptionAmr = fleetManager.getUnderVoltageExceptionAmrByAmrId(amr.getId());
            if (underVoltageExceptionAmr != null) {
                logger.info("amr[{}],need fullCharge by underVoltageExceptionAmr amrExceptionLevel={},amrExceptionCode={}",
                        amr.getId(), amr.getAmrException().getLevel(), amr.getAmrException().getExceptionCodes());
            } else if (!fullChargeRecord.isNeedFullCharge(amr)) {
                continue;
            }

            logger.info("amr[" + amr.getId() + "] need full charge");

            // 触发充电任务
            if (super.doFire(amr)) {
                // 进行充电标记
                amr.fullRechargeOn();
                // 记录
                FullChargeRecord.insertRecord(amr);
            }
        }

    }

}
