/*
 * Persistent row of amr_warn_list, one per exception code, naming the warning and the type it is
 * grouped under, with a flag to turn the entry on or off. Its fields are plain and unchecked.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 告警类型列表: maps an exception code (warnId) to a warn name and type.
 */
@Table(name = "amr_warn_list")
public class AmrWarnListPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled from the database key on insert by the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 异常码
     */
    private Long warnId;

    private String warnName;

    private String warnType;

    /**
     * A Boolean, so besides true and false a row can hold null.
     */
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWarnId() {
        return warnId;
    }

    public void setWarnId(Long warnId) {
        this.warnId = warnId;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public String getWarnType() {
        return warnType;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
