/*
 * One vehicle's time breakdown over a start–end window: error, charging, idle and working
 * durations plus a usage ratio. The four durations are primitive longs, so they read 0 until set,
 * while actionRadio is a Double and stays null until set. Nothing here derives one field from
 * another; callers fill each one.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.vo;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * agv运行信息
 * </p>
 *
 */
public class AmrTimeStaticsVo implements Serializable {

    /**
     * 开始时间
     */
    private LocalDateTime startTime;

    /**
     * 结束时间
     */
    private LocalDateTime endTime;

    /**
     * agvId
     */
    private long amrId;

    /**
     * 异常运行时间
     */
    private long errorTime;

    /**
     * 充电时间
     */
    private long chargeTime;

    /**
     * 空闲时间
     */
    private long restTime;

    /**
     * 作业时间
     */
    private long workTime;

    /**
     * 使用率
     */
    private Double actionRadio;

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    /**
     * amrId is a primitive long, unlike the Long ids in the other value objects, so it can never
     * be null and defaults to 0.
     */
    public long getAmrId() {
        return amrId;
    }

    public void setAmrId(long amrId) {
        this.amrId = amrId;
    }

    public long getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
    }

    public long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    /**
     * The ratio is returned exactly as stored. No relation to the durations is enforced here, and
     * this class fixes no unit for the durations.
     */
    public Double getActionRadio() {
        return actionRadio;
    }

    public void setActionRadio(Double actionRadio) {
        this.actionRadio = actionRadio;
    }
}
