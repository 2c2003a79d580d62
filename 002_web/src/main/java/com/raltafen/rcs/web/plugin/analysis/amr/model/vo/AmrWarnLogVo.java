/*
 * Row of the vehicle warning list. It carries the same display fields as AmrWarnLogBo, with names
 * instead of ids and text instead of state codes, plus the log's own id. Nothing here converts
 * values; callers set each field.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.vo;

import java.util.Date;

/**
 * <p>
 * agv告警列表
 * </p>
 *
 */
public class AmrWarnLogVo {

    private Long id;

    private String amrName;

    private String mapName;

    /**
     * Can be null, because toAmrWarnLogPo leaves the order chain id unset for a vehicle with no
     * task chain.
     */
    private Long orderChainId;

    /**
     * Holds the "x,y" text as toAmrWarnLogPo writes it, each coordinate with two decimals, for
     * example "12.30,3.00".
     */
    private String point;

    private String pos;

    private String warnName;

    private String warnState;

    private Date startTime;

    /**
     * Stays null while the warning is open, since toAmrWarnLogPo sets only the start time.
     */
    private Date closeTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAmrName() {
        return amrName;
    }

    public void setAmrName(String amrName) {
        this.amrName = amrName;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    /**
     * Text form of the state, as AmrWarnLogBo holds it. AmrWarnStateEnum.match maps a
     * code to such text and returns null for unknown codes.
     */
    public String getWarnState() {
        return warnState;
    }

    public void setWarnState(String warnState) {
        this.warnState = warnState;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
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
}
