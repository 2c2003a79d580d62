/*
 * Identity that carries a robot id as a string and has a setter, so the id can be reassigned after
 * construction.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.Identity;

public class AmrIdentity implements Identity {

    private String amrId;

    public AmrIdentity(String amrId) {
        this.amrId = amrId;
    }

    public String getAmrId() {
        return amrId;
    }

    public void setAmrId(String amrId) {
        this.amrId = amrId;
    }
}
