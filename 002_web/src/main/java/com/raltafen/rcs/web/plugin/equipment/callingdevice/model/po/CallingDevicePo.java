/*
 * Persistent row of calling_device: a calling box with its code, IP, type and an on/off flag.
 * MessageInboundHandler hands handlers the sender's address as text from getHostAddress, so a
 * stored ip must be in that same form for a lookup by IP to find it.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 呼叫器: a calling box, known by the IP its frames come from.
 */
@Table(name = "calling_device")
public class CallingDevicePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 编号
     */
    private String code;

    private String ip;

    private Long typeId;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
