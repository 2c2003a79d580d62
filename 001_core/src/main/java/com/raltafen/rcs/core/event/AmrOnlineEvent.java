/*
 * AMR event that carries nothing beyond the identity and its creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * amr上线事件
 *
 */
public class AmrOnlineEvent extends AmrEvent {


    public AmrOnlineEvent(AmrIdentity amrIdentity) {
        super(amrIdentity);
    }
}
