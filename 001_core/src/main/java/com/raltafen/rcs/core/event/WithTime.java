/*
 * Base that gives each event the local date-time at which it was constructed; that value stays
 * fixed for the life of the event.
 */
package com.raltafen.rcs.core.event;

import java.time.LocalDateTime;

/**
 * 带有时间的事件
 */
public abstract class WithTime {

    private final LocalDateTime eventTime = LocalDateTime.now();

    protected WithTime() {
    }

    public LocalDateTime getEventTime() {
        return eventTime;
    }
}
