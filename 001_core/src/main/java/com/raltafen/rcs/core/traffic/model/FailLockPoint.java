/*
 * Serializable record of one failed lock attempt: which robot failed, the point codes it could not
 * lock, which robot holds them, and a map from string keys to flags. The argument constructor
 * starts that map empty, while the no-argument constructor leaves every field, the map included,
 * null.
 */
package com.raltafen.rcs.core.traffic.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 失败锁点的记录
 */
public class FailLockPoint implements Serializable {

    /**
     * Fixed stream version for Java serialization, so compatible changes such as adding fields
     * keep older serialized instances readable.
     */
    private static final long serialVersionUID = 1L;
    private String amrId; //当前车id
    private List<String> unLockPoint; //锁点失败的交通点（可能是一个点 ，也可能是一个route）
    private String occupiedRobotId; //谁在占用
    private HashMap<String, Boolean> occupiedList;

    public FailLockPoint() {
    }


    public FailLockPoint(String amrId, List<String> unLockPoint, String occupiedRobotId) {
        this.amrId = amrId;
        this.unLockPoint = unLockPoint;
        this.occupiedRobotId = occupiedRobotId;
        this.occupiedList = new HashMap<>();
    }

    public String getAmrId() {
        return amrId;
    }

    public void setAmrId(String amrId) {
        this.amrId = amrId;
    }

    public List<String> getUnLockPoint() {
        return unLockPoint;
    }

    public void setUnLockPoint(List<String> unLockPoint) {
        this.unLockPoint = unLockPoint;
    }

    public String getOccupiedRobotId() {
        return occupiedRobotId;
    }

    public void setOccupiedRobotId(String occupiedRobotId) {
        this.occupiedRobotId = occupiedRobotId;
    }

    public HashMap<String, Boolean> getOccupiedList() {
        // Returns the live map, so callers add or change entries on this record directly.
        return occupiedList;
    }

    public void setOccupiedList(HashMap<String, Boolean> occupiedList) {
        this.occupiedList = occupiedList;
    }

    @Override
    public String toString() {
        return "FailLockPoint{" +
                "amrId='" + amrId + '\'' +
                ", unLockPoint=" + unLockPoint +
                ", occupiedRobotId='" + occupiedRobotId + '\'' +
                ", occupiedList=" + occupiedList +
                '}';
    }
}
