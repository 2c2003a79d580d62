package com.raltafen.rcs.web.plugin.system.model;

import java.util.Date;

/**
 * One stored update package: its file name and last modified time.
 */
public class RcsPackageVo {
    private String filename;
    private Date updateTime;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
