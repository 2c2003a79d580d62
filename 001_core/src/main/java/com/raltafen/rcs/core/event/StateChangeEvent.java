/*
 * AMR event that holds the state before and after a change as plain ints. Both values are stored
 * exactly as given, together with the AMR identity and the creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * amr状态变更事件
 *
 */
public class StateChangeEvent extends AmrEvent {

    private final int original;

    private final int current;

    public StateChangeEvent(AmrIdentity amrIdentity, int original, int current) {
        super(amrIdentity);
        this.original = original;
        this.current = current;
    }

    public int getOriginal() {
        return original;
    }

    public int getCurrent() {
        return current;
    }
}
