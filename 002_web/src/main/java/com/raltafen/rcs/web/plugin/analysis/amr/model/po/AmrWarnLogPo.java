/*
 * Persistent row of amr_warn_log recording one warning raised for one AMR: where it happened (map,
 * point, position), the order chain involved, its level, source and state, and when it started and
 * closed. Equality is not the row id but the pair of AMR and warn list entry, so an open row and a
 * fresh warning for the same pair compare equal even though every other field differs.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.po;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 车辆告警日志: one row per AMR and warn list entry while the warning is open.
 */
@Table(name = "amr_warn_log")
public class AmrWarnLogPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until insert, then filled from the generated key; equals and hashCode ignore it.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long amrId;

    /**
     * Together with amrId, the only field equality looks at.
     */
    private Long warnListId;

    private String mapId;

    private String point;

    private String pos;

    private Long orderChainId;

    /**
     * 告警级别
     */
    private Integer warnLevel;

    /**
     * 1 = rcs exception, 0 = otherwise
     */
    private Integer warnSource;

    /**
     * 0 = 未关闭, 1 = 已关闭
     */
    private Integer warnState;

    /**
     * startTime and closeTime are plain dates; nothing here orders them or ties closeTime to
     * warnState.
     */
    private Date startTime;

    private Date closeTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public Long getWarnListId() {
        return warnListId;
    }

    public void setWarnListId(Long warnListId) {
        this.warnListId = warnListId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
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

    public Long getOrderChainId() {
        return orderChainId;
    }

    public void setOrderChainId(Long orderChainId) {
        this.orderChainId = orderChainId;
    }

    public Integer getWarnLevel() {
        return warnLevel;
    }

    public void setWarnLevel(Integer warnLevel) {
        this.warnLevel = warnLevel;
    }

    public Integer getWarnSource() {
        return warnSource;
    }

    public void setWarnSource(Integer warnSource) {
        this.warnSource = warnSource;
    }

    public Integer getWarnState() {
        return warnState;
    }

    public void setWarnState(Integer warnState) {
        this.warnState = warnState;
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

    /**
     * The same warning of the same AMR: AmrWarnLogHandler matches heartbeat warnings against its
     * cache and the stored open rows by these two fields.
     */
    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two nulls as equal, so rows missing both amrId and warnListId all
        // match each other. Example: {id 5, amrId 3, warnListId 7, warnState 0} equals {id 9,
        // amrId 3, warnListId 7, warnState 1}.
        if (this == o) return true;
        if (!(o instanceof AmrWarnLogPo)) return false;
        AmrWarnLogPo that = (AmrWarnLogPo) o;
        return Objects.equals(amrId, that.amrId) && Objects.equals(warnListId, that.warnListId);
    }

    /**
     * Hashes the same two fields as equals, so equal rows share a hash. Changing amrId or
     * warnListId after the object is put in a HashSet or used as a HashMap key leaves it
     * unreachable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(amrId, warnListId);
    }

    @Override
    public String toString() {
        return "AmrWarnLogPo{" +
                "id=" + id +
                ", amrId=" + amrId +
                ", warnListId=" + warnListId +
                ", warnState=" + warnState +
                '}';
    }
}
