/*
 * Per-robot pause handle that keeps its state in the FleetManager's shared conditionCache, keyed
 * by robot id. waitWhenTaskDone registers this condition and asks the robot to interrupt; resume
 * removes it and asks the robot to resume. The cache holds at most one condition per robot, so
 * wait and resume must alternate.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.exceptions.RCSCoreException;

public class AmrCondition {
    private String refRobotId;
    private FleetManager fleetManager;

    protected AmrCondition(String refRobotId,FleetManager fleetManager){
        this.refRobotId = refRobotId;
        this.fleetManager = fleetManager;
    }

    public void waitWhenTaskDone() throws RCSCoreException {
        // putIfAbsent returns null only when no condition is registered for this robot, so a
        // second wait throws instead of interrupting again.
        if(null == fleetManager.conditionCache.putIfAbsent(this.refRobotId,this)){
            AbstractAmr amr = fleetManager.getAmr(this.refRobotId);
            // A robot the fleet manager doesn't know still keeps its registration.
            if(amr != null)
                amr.tryInterrupt();
        }else{
            throw new RCSCoreException("Amr[ "+refRobotId+"]has been wait before, you should resume it before you wait it again");
        }
    }

    public boolean waitWhenSubTaskDone(){
        throw new UnsupportedOperationException("Not support yet");
    }

    public boolean waitNow(){
        throw new UnsupportedOperationException("Not support yet");
    }

    public void resume() throws RCSCoreException {
        // The two-argument remove succeeds only if this same instance is registered, so another
        // AmrCondition for the same robot cannot resume it.
        if(fleetManager.conditionCache.remove(this.refRobotId,this)){
            AbstractAmr amr = fleetManager.getAmr(this.refRobotId);
            if(amr != null)
                amr.tryResume();
        }else{
            throw new RCSCoreException("Amr[ "+refRobotId+"]has been wait before, you should resume it before you wait it again");
        }
    }

    public String getRefRobotId(){
        return refRobotId;
    }





}
