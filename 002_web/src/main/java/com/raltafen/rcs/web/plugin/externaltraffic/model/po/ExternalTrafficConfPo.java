/*
 * Persistent row of external_traffic_conf for one crossing, identified by trafficCode, recording
 * which device holds it and when it was applied for and released. It is a plain holder: nothing
 * here ties status to the device code or the two times, so callers keep them consistent.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 三方交管路口, held by one device at a time (status 1 = applied, 0 = released).
 */
@Table(name = "external_traffic_conf")
public class ExternalTrafficConfPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String trafficCode;
    private Integer status;
    private String deviceCode;
    /**
     * Only one applyTime and one releaseTime fit on the row, so a new apply or release overwrites
     * the earlier time.
     */
    private Date applyTime;
    private Date releaseTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTrafficCode() {
        return trafficCode;
    }

    public void setTrafficCode(String trafficCode) {
        this.trafficCode = trafficCode;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Date getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Date releaseTime) {
        this.releaseTime = releaseTime;
    }
}
