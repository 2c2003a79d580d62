/*
 * Records a single lock conflict as a point code, the id of the robot occupying it and a
 * LockPointFailReason, all null until set.
 */
package com.raltafen.rcs.core.traffic.model;

public class DeadLockConflictPoint {
    private String lockedPoint;
    private String occupiedRobotId;
    private LockPointFailReason lockPointFailReason;

    public String getLockedPoint() {
        return lockedPoint;
    }

    public void setLockedPoint(String lockedPoint) {
        this.lockedPoint = lockedPoint;
    }

    public String getOccupiedRobotId() {
        return occupiedRobotId;
    }

    public void setOccupiedRobotId(String occupiedRobotId) {
        this.occupiedRobotId = occupiedRobotId;
    }

    /**
     * Overwrites all three fields at once, so a new conflict never keeps the reason or occupier of
     * the previous one.
     */
    public void setValues(String point, String occupiedRobotId,LockPointFailReason lockPointFailReason) {
        this.lockedPoint = point;
        this.occupiedRobotId = occupiedRobotId;
        this.lockPointFailReason = lockPointFailReason;
    }

    public LockPointFailReason getLockPointFailReason() {
        return lockPointFailReason;
    }

    public void setLockPointFailReason(LockPointFailReason lockPointFailReason) {
        this.lockPointFailReason = lockPointFailReason;
    }

}
