/*
 * Release rule at priority 55 that, unless disabled, frees every point the AMR still holds through
 * the inherited helper and reports a pass on both paths.
 */
package com.raltafen.rcs.core.traffic.rule.release;

import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.rule.ReleaseRule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReleaseAllLockedRule extends ReleaseRule {
    public ReleaseAllLockedRule() {
        setPriority(55);
    }
    private Logger videoLog = LoggerFactory.getLogger("videoLog");
    @Override
    public boolean passRule(CurTrafficInfo curTrafficInfo) {
        // A disabled rule still returns true, so it passes without releasing anything.
        if(disable){
            return true;
        }
        releaseAllLockedPointsOfAmr(curTrafficInfo);
        return true;
    }
}
