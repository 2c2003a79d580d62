/*
 * Carries a warning log entry in display form, with names instead of ids and a text state, and
 * builds the persistence object for a new warning from a live vehicle. toAmrWarnLogPo reads only
 * the vehicle argument, never this object's fields. It takes the id, map id, coordinate, exception
 * level and, when present, the task chain id. It then stamps the current time and marks the entry
 * unclosed. The remaining members are plain accessors.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.bo;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;

/**
 * <p class="detail">
 * 告警记录日志
 * </p>
 *
 */
public class AmrWarnLogBo {

    private String amrName;

    private Long warnListId;

    private String mapName;

    private String point;

    private Date startTime;

    private Date closeTime;

    private String warnState;

    private String pos;

    private Long orderChainId;

    private String warnName;

    /**
     * The vehicle's coordinate and exception are dereferenced without null checks, so both must be
     * set before this is called.
     */
    public AmrWarnLogPo toAmrWarnLogPo(AbstractAmr abstractAmr) {
        AmrWarnLogPo amrWarnLogPo = new AmrWarnLogPo();
        amrWarnLogPo.setAmrId(Long.valueOf(abstractAmr.getId()));
        amrWarnLogPo.setMapId(String.valueOf(abstractAmr.getMapId()));
        // Both coordinates are rounded to two decimals with Locale.ROOT, so the decimal separator
        // is a dot in every locale; for example x=12.3 and y=3 give "12.30,3.00".
        amrWarnLogPo.setPoint(String.format(Locale.ROOT, "%.2f", abstractAmr.getCoordinate().getX()) + "," + String.format(Locale.ROOT, "%.2f", abstractAmr.getCoordinate().getY())); //格式化点位
        amrWarnLogPo.setPos(abstractAmr.getCoordinate().getLocation());
        amrWarnLogPo.setStartTime(new Date());
        // Code 0 is AmrWarnStateEnum.UNCLOSED, so every new entry starts open and has no close
        // time.
        amrWarnLogPo.setWarnState(0); //0=未关闭
        amrWarnLogPo.setWarnLevel(abstractAmr.getAmrException().getLevel());    //告警级别

        // The order chain id stays unset when the vehicle has no task chain, because isNotEmpty is
        // false for null.
        if (ObjectUtils.isNotEmpty(abstractAmr.getTaskChain())) {
            amrWarnLogPo.setOrderChainId(abstractAmr.getTaskChain().getTaskChainPo().getId());
        }
        return amrWarnLogPo;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public Long getWarnListId() {
        return warnListId;
    }

    public void setWarnListId(Long warnListId) {
        this.warnListId = warnListId;
    }


    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public String getWarnState() {
        return warnState;
    }

    public void setWarnState(String warnState) {
        this.warnState = warnState;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getAmrName() {
        return amrName;
    }

    public void setAmrName(String amrName) {
        this.amrName = amrName;
    }
}
