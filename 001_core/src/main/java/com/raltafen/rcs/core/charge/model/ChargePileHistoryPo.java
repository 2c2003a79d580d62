/*
 * Persistence row of charge_pile_history recording one occupation of a charge pile by an AMR. It
 * stores the task chain involved, the start and end times, and the time used in whole minutes.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 充电桩占用记录: one occupation of a pile by an AMR; end time null while open.
 */
@Table(name = "charge_pile_history")
public class ChargePileHistoryPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long chargePileId;
    private Long amrId;
    /**
     * Links the occupation to the task chain that used the pile, by id only.
     */
    private Long taskChainId;
    /**
     * Both timestamps are mutable java.util.Date objects, and the getters hand out the stored
     * instances themselves.
     */
    private Date startTime;
    /**
     * A null value here marks an occupation that has not yet ended.
     */
    private Date endTime;
    /** minutes */
    private Integer useTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChargePileId() {
        return chargePileId;
    }

    public void setChargePileId(Long chargePileId) {
        this.chargePileId = chargePileId;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public Long getTaskChainId() {
        return taskChainId;
    }

    public void setTaskChainId(Long taskChainId) {
        this.taskChainId = taskChainId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getUseTime() {
        return useTime;
    }

    public void setUseTime(Integer useTime) {
        this.useTime = useTime;
    }
}
