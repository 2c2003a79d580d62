package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

/**
 * amr下线事件
 *
 */
public class AmrOfflineEvent extends AmrEvent {

    /**
     * Read by listeners through isManualOffline(): true for an AMR taken offline by hand, false
     * for a heartbeat timeout.
     */
    private boolean isManualOffline;

    public AmrOfflineEvent(AmrIdentity amrIdentity,boolean isManualOffline) {
        super(amrIdentity);
        this.isManualOffline = isManualOffline;
    }

    public boolean isManualOffline(){
        return isManualOffline;
    }
}
