/*
 * A flat, serializable carrier for one warning's fields. build fills it from a PushWarnLogBo, and
 * the HTTP strategy then turns it into JSON. Each field maps one to one to a getter on the source
 * object, and toString prints all nine for the log line written before posting.
 */
package com.raltafen.rcs.web.plugin.notification.model;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;

import java.io.Serializable;

public class HTTPNotificationParam implements Serializable {
    private String amrName;
    private String warnName;
    private String warnId;
    private Long amrId;
    private String mapId;
    private String point;
    private String pos;
    private Long orderChainId;
    private Integer warnLevel;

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
    public String getWarnId() {
        return warnId;
    }
    public void setWarnId(String warnId) {
        this.warnId = warnId;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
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

    /**
     * Copies all nine fields from the source and returns this, so a fresh instance can be built
     * and used in one expression, as in new HTTPNotificationParam().build(bo). Values set earlier
     * are overwritten, and a null source throws NullPointerException at the first getter.
     */
    public HTTPNotificationParam build(PushWarnLogBo pushWarnLogBo) {
        this.amrId = pushWarnLogBo.getAmrId();
        this.amrName = pushWarnLogBo.getAmrName();
        this.mapId = pushWarnLogBo.getMapId();
        this.orderChainId = pushWarnLogBo.getOrderChainId();
        this.point = pushWarnLogBo.getPoint();
        this.pos = pushWarnLogBo.getPos();
        this.warnId = pushWarnLogBo.getWarnId();
        this.warnName = pushWarnLogBo.getWarnName();
        this.warnLevel = pushWarnLogBo.getWarnLevel();
        return this;
    }

    /**
     * String fields are quoted and numeric ones are not, and a null field prints as null; for
     * example, amrName "A1" with amrId 5 renders as amrName='A1', amrId=5.
     */
    @Override
    public String toString() {
        return "HTTPNotificationParam{" +
                "amrName='" + amrName + '\'' +
                ", warnName='" + warnName + '\'' +
                ", warnId='" + warnId + '\'' +
                ", amrId=" + amrId +
                ", mapId='" + mapId + '\'' +
                ", point='" + point + '\'' +
                ", pos='" + pos + '\'' +
                ", orderChainId=" + orderChainId +
                ", warnLevel=" + warnLevel +
                '}';
    }
}
