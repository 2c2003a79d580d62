package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * amr下线事件
 *
 */
public class AmrOfflineEvent extends AmrEvent {

    /**
     * Read by listeners through isManualOffline(); as a boolean field it starts false.
     */
    private boolean isManualOffline;

    public AmrOfflineEvent(AmrIdentity amrIdentity,boolean isTimeOut) {
        super(amrIdentity);
    }

    public boolean isManualOffline(){
        return isManualOffline;
    }
}
