/*
 * Maps one row of amr_version_update_info, linking a vehicle id to the version code it was updated
 * to and the time of the update.
 */
package com.raltafen.rcs.web.plugin.noumenon.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 车辆软件升级记录.
 */
@Table(name = "amr_version_update_info")
public class AmrVersionUpdateInfoPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * amrId and versionCode are plain values; this class declares no foreign key and no lookup of
     * the version row.
     */
    private Long amrId;
    private String versionCode;
    private Date updateTime;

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

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
