/*
 * Release-side traffic. Each method re-flags every registered rule so that only rules with
 * priority 60 (release all) or priority 55 (release others) are disabled, then runs the rule chain
 * for the AMR. Both methods are synchronized on the instance because the flags live on shared rule
 * objects.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.fleet.AbstractAmr;

/**
 * 释放点交通
 */
public class ReleasePointTraffic extends AbstractTraffic {

    /**
     * 释放所有点
     * @param abstractAmr AMR
     */
    public synchronized void releaseAllLockedPointsOfAmr(AbstractAmr abstractAmr) {
        for (AbstractTrafficRule rule : rules) {
            rule.disable = rule.getPriority() == 60;
        }
        finishRule(abstractAmr);
    }


    /**
     * 释放除自身之外所有的占用交通
     * @param abstractAmr AMR
     */
    public synchronized void releaseOtherLockedPoints(AbstractAmr abstractAmr) {
        for (AbstractTrafficRule rule : rules) {
            rule.disable = rule.getPriority() == 55;
        }
        finishRule(abstractAmr);
    }
}
