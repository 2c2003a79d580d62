/*
 * Maps one row of amr_version_info: a stored vehicle software version with its code, type, two
 * paths, enable flag and upload time. The id comes from the generator named JDBC, so callers leave
 * it null before an insert.
 */
package com.raltafen.rcs.web.plugin.noumenon.model.po;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 上传的车辆软件版本 (type = AmrVersionTypeEnmu ordinal).
 */
@Table(name = "amr_version_info")
public class AmrVersionInfoPo implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting older streams after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String versionCode;
    private Integer type;
    /**
     * path and absolutePath are separate columns; nothing here derives one from the other.
     */
    private String path;
    private String absolutePath;
    /**
     * A boxed Boolean, so a row can hold null as well as true or false.
     */
    private Boolean enable;
    private Date uploadTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    /**
     * Date is mutable, and this getter returns the stored instance, so a caller's changes alter
     * this object.
     */
    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }
}
