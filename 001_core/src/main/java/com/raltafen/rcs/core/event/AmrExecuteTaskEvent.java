/*
 * AMR event that carries nothing beyond the AMR identity and its creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * amr接受任务
 *
 */
public class AmrExecuteTaskEvent extends AmrEvent {

    public AmrExecuteTaskEvent(AmrIdentity amrIdentity) {
        super(amrIdentity);
    }
}
