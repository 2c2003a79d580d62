/*
 * AMR event that carries nothing beyond the identity and its creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * 设备休息事件
 *
 */
public class AmrRestEvent extends AmrEvent {
    public AmrRestEvent(AmrIdentity amrIdentity) {
        super(amrIdentity);
    }
}
