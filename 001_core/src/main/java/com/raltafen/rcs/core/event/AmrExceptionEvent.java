/*
 * AMR event that also carries an IAmrException. Its source type is AmrIdentity, so Broadcaster
 * sends it to the same listeners as other AMR events.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.IAmrException;

/**
 * 小车异常事件
 *
 */
public class AmrExceptionEvent extends AmrEvent {

    private IAmrException amrException;

    public AmrExceptionEvent(AmrIdentity amrIdentity, IAmrException amrException) {
        super(amrIdentity);
        this.amrException = amrException;
    }

    public IAmrException getAmrException() {
        return amrException;
    }
}
