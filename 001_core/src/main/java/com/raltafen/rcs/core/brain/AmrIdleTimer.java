/*
 * Tracks, per AMR id, how many seconds the AMR has stayed idle, fed by state-change events. Each
 * event updates that AMR's TimingData from the gap since the previous event. The time counts only
 * while two events in a row both report state 1, and it resets to 0 as soon as a non-idle state
 * follows an idle one. getIdleTime reads the running total.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.event.Listener;
import com.raltafen.rcs.core.event.RCSEvent;
import com.raltafen.rcs.core.event.StateChangeEvent;
import com.raltafen.rcs.core.fleet.AmrIdentity;

import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description: AMR空闲监听
 */
@Component
public class AmrIdleTimer implements Listener<AmrIdentity> {

    private static final Logger logger = LoggerFactory.getLogger(AmrIdleTimer.class);

    /**
     * Keyed by AMR id; entries are created lazily and never removed.
     */
    private final Map<String, TimingData> timingDataMap = new HashMap<>();

    @Override
    public void listener(RCSEvent<AmrIdentity> rcsEvent) {
        if (rcsEvent instanceof StateChangeEvent) {
            StateChangeEvent event = (StateChangeEvent) rcsEvent;
            AmrIdentity source = event.getSource();
            TimingData timingData = getTimingData(source.getAmrId());
            timingData.update(event);
        }
    }

    public long getIdleTime(String amrId) {
        return getTimingData(amrId).getIdleTime();
    }

    /**
     * Creates and stores an empty record on first lookup, so asking for an AMR never seen returns
     * 0 and also adds an entry for it.
     */
    private TimingData getTimingData(String amrId) {
        TimingData timingData = timingDataMap.get(amrId);
        if (timingData == null) {
            timingData = new TimingData();
            timingDataMap.put(amrId, timingData);
        }
        return timingData;
    }

    public static class TimingData {
        private long lastStateTime = -1;

        private int lastState = -1;

        private long idleTime;

        public void update(StateChangeEvent event) {
            // The event time is turned into epoch seconds at a fixed +8 offset, so idleTime is
            // measured in whole seconds.
            long currentTime = event.getEventTime().toEpochSecond(ZoneOffset.of("+8"));
            int currentState = event.getCurrent();
            // 状态 1 为空闲
            if (lastState == 1) {
                // Example: idle at 100 s, idle again at 130 s gives 30; idle again at 150 s gives
                // 50; a later state 2 resets it to 0. The first move into idle adds nothing.
                if (currentState == 1) {
                    idleTime += (currentTime - lastStateTime);
                } else {
                    idleTime = 0;
                }
            }
            // Stored for every event, so the next gap is always measured from the latest event,
            // whatever state it reported.
            lastStateTime = currentTime;
            lastState = currentState;
        }

        public long getIdleTime() {
            return idleTime;
        }
    }

}
