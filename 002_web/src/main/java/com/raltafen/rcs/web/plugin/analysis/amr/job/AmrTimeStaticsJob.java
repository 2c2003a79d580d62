/*
 * Every five seconds, samples each online AMR's displayed state from FleetManager and classifies
 * it as charging, idle or working. It adds DURATION to that category in an in-memory total for
 * each AMR, kept in amrTimeStaticsCacheMap. At each TIME_SPLIT-hour boundary, insert writes the
 * totals that have any nonzero time through AmrTimeStaticsMapper.batchInsert, stamped with the
 * window just ended. It then clears the map, so the next window starts from zero. Until that
 * flush, the totals exist only in memory.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.job;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrTimeStaticsMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrTimeStaticsPo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AmrTimeStaticsJob {
    private static final Logger log = LoggerFactory.getLogger(AmrTimeStaticsJob.class);
    @Resource
    FleetManager fleetManager;

    @Resource
    AmrTimeStaticsMapper amrTimeStaticsMapper;


    /**
     * Keyed by the AMR id parsed as a Long. Each value holds the charge, rest and work counters
     * accumulated since the last flush.
     */
    private Map<Long, AmrTimeStaticsPo> amrTimeStaticsCacheMap = new HashMap<>();

    /**
     * Compared with equals, so the displayed state must match this text exactly.
     */
    private static final String CHARGING = "充电中";
    private static final String IDLE = "空闲";
    /**
     * A regular expression that String.matches tests against the whole state. It accepts either of
     * the first two literal alternatives, or any state that begins with the third alternative's
     * prefix.
     */
    private static final String WORKING = "工作中|用户确认|交管-.*";

    /**
     * Window length in hours. A flush happens when the hour is a multiple of it, e.g. 00:00, 02:00
     * and so on up to 22:00.
     */
    private static final int TIME_SPLIT = 2;
    /**
     * Added once per sample and equal to the 5-second cron period, so totals read as seconds. An
     * AMR charging for a whole two-hour window gets 1440 samples × 5 = 7200.
     */
    private static final int DURATION = 5;
    private static final Long INVALID_TIME = 0L;


    /**
     * Fires at each second divisible by five, so one tick lands on second 0 of every minute, which
     * the exact-time check in insert needs.
     */
    @Scheduled(cron = "*/5 * * * * ?")
    public void amrTimeStaticsHandler() {
        LocalDateTime now = LocalDateTime.now();
        List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();
        if (CollectionUtils.isNotEmpty(onlineAmr)) {
            onlineAmr.forEach(o -> {
                String displayedState = o.getDisplayedState();
                // Blank states are skipped entirely, so that AMR gets no entry for this tick.
                if (StringUtils.isEmpty(displayedState) || StringUtils.isBlank(displayedState)) {
                    return;
                }
                Long[] amrTimeArray = amrTimeStatics(displayedState);
                Long amrId = Long.valueOf(o.getId());
                // An empty map or a missing key seeds a new record from the sample; an existing
                // entry has the sample added to its counters. A state matching no category still
                // creates an entry with all zeros.
                if (CollectionUtils.isEmpty(amrTimeStaticsCacheMap.values())) {
                    AmrTimeStaticsPo amrTimeStaticsPo = statics(amrTimeArray, amrId);
                    amrTimeStaticsCacheMap.put(amrId, amrTimeStaticsPo);
                } else if (amrTimeStaticsCacheMap.containsKey(amrId)) {
                    AmrTimeStaticsPo amrTimeStaticsPo = amrTimeStaticsCacheMap.get(amrId);
                    amrTimeStaticsPo.setChargeTime(amrTimeStaticsPo.getChargeTime() + amrTimeArray[0]);
                    amrTimeStaticsPo.setRestTime(amrTimeStaticsPo.getRestTime() + amrTimeArray[1]);
                    amrTimeStaticsPo.setWorkTime(amrTimeStaticsPo.getWorkTime() + amrTimeArray[2]);
                } else {
                    AmrTimeStaticsPo amrTimeStaticsPo = statics(amrTimeArray, amrId);
                    amrTimeStaticsCacheMap.put(amrId, amrTimeStaticsPo);
                }

            });
            // Runs after every AMR is sampled, so the boundary tick's sample counts toward the
            // window being closed. Because the call sits inside the non-empty check, a boundary
            // tick with no online AMR flushes nothing and the totals carry over to the next
            // window.
            insert(now);
        }

    }


    // Persists and resets the accumulated times at the start of every TIME_SPLIT-hour window
    private void insert(LocalDateTime now) {
        // Example: at 14:00:00, 14 % 2 is 0 and the minute and second are 0, so the flush
        // proceeds. At 15:00:00 or 14:00:05 it returns.
        if ((now.getHour() % TIME_SPLIT) != 0 || now.getMinute() != 0 | now.getSecond() != 0) {
            return;
        }
        Collection<AmrTimeStaticsPo> values = amrTimeStaticsCacheMap.values();
        if (values.size() > 0) {
            List<AmrTimeStaticsPo> pos = new ArrayList<>();
            values.stream()
                    .filter(s -> !checkInvalidTime(s))
                    .forEach(e -> {
                        AmrTimeStaticsPo po = e;
                        // Both bounds derive from the same now in the system default zone. A
                        // 14:00:00 flush gets start 12:00:00 and end 14:00:00, written onto the
                        // cached objects themselves.
                        Date endTime = Date.from(now.atZone(ZoneId.systemDefault()).toInstant());
                        Date startTime = Date.from(now.minusHours(TIME_SPLIT).atZone(ZoneId.systemDefault()).toInstant());
                        po.setEndTime(endTime);
                        po.setStartTime(startTime);
                        pos.add(po);
                    });
            if (!CollectionUtils.isEmpty(pos)) {
                amrTimeStaticsMapper.batchInsert(pos);
            }
            log.info("[{}]============== Amr time statics finished ! amrs:[{}]", now, values.toString());
            // Clears even when every entry was filtered out as all-zero, so such entries never
            // reach the database.
            amrTimeStaticsCacheMap.clear();
        }

    }

    /**
     * True only when all three counters are zero, i.e. every sample in the window fell outside the
     * three categories.
     */
    private boolean checkInvalidTime(AmrTimeStaticsPo s) {
        return s.getWorkTime().equals(INVALID_TIME) && s.getRestTime().equals(INVALID_TIME) && s.getChargeTime().equals(INVALID_TIME);
    }

    private AmrTimeStaticsPo statics(Long[] amrTimeArray, Long amrId) {
        AmrTimeStaticsPo amrTimeStaticsPo = new AmrTimeStaticsPo();
        amrTimeStaticsPo.setAmrId(amrId);
        amrTimeStaticsPo.setChargeTime(amrTimeArray[0]);
        amrTimeStaticsPo.setRestTime(amrTimeArray[1]);
        amrTimeStaticsPo.setWorkTime(amrTimeArray[2]);
        return amrTimeStaticsPo;
    }


    /**
     * Returns {charge, rest, work}, the index order that statics and the accumulation branch both
     * read. For example, a state equal to IDLE yields {0, 5, 0}, and an unmatched state yields {0,
     * 0, 0}.
     */
    private Long[] amrTimeStatics(String displayedState) {
        Long[] amrTimeArray = new Long[]{0L, 0L, 0L};
        if (CHARGING.equals(displayedState)) {
            amrTimeArray[0] += DURATION;
        }
        if (IDLE.equals(displayedState)) {
            amrTimeArray[1] += DURATION;
        }
        if (displayedState.matches(WORKING)) {
            amrTimeArray[2] += DURATION;
        }
        return amrTimeArray;
    }
}
