/*
 * Base for AMR events: it returns the AmrIdentity passed in as the source and gets its creation
 * time from WithTime.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * amr事件
 *
 */
public class AmrEvent extends WithTime implements RCSEvent<AmrIdentity> {

    private final AmrIdentity amrIdentity;

    public AmrEvent(AmrIdentity amrIdentity) {
        this.amrIdentity = amrIdentity;
    }

    @Override
    public AmrIdentity getSource() {
        return amrIdentity;
    }
}
