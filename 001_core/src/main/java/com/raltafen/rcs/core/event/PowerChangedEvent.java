/*
 * AMR event that holds the battery level before and after a change as two doubles. Both values are
 * stored exactly as given, next to the identity and the creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * 电池电量变化事件
 *
 */
public class PowerChangedEvent extends AmrEvent {

    private final double original;

    private final double current;

    public PowerChangedEvent(AmrIdentity amrIdentity, double original, double current) {
        super(amrIdentity);
        this.original = original;
        this.current = current;
    }

    public double getOriginal() {
        return original;
    }

    public double getCurrent() {
        return current;
    }
}
