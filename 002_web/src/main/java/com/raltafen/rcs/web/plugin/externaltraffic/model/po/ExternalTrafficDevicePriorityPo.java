/*
 * Persistent row of external_traffic_device_priority giving one device, by code, a priority for
 * traffic applications and a flag to turn it on or off.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 通行申请的设备优先级; the larger priority passes first.
 */
@Table(name = "external_traffic_device_priority")
public class ExternalTrafficDevicePriorityPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String deviceCode;
    /**
     * Example: a device with priority 5 goes before one with 2; nothing here orders devices with
     * equal values.
     */
    private Integer priority;
    /**
     * A Boolean, so null is possible besides true and false.
     */
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
