/*
 * Release rule at priority 60 that, unless disabled, frees the other locked points through the
 * inherited helper and returns false on both paths.
 */
package com.raltafen.rcs.core.traffic.rule.release;

import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.rule.ReleaseRule;

public class ReleaseOtherLockedRule extends ReleaseRule {

    public ReleaseOtherLockedRule() {
        setPriority(60);
    }

    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        // Disabled or not, the result is false; only the release call differs.
        if(disable){
            return false;
        }
        releaseOtherLockedPoints(curTrafficInfo);
        return false;
    }
}
