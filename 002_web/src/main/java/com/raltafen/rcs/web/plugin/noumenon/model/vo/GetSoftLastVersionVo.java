package com.raltafen.rcs.web.plugin.noumenon.model.vo;

import java.util.Date;

/**
 * 最新软件版本信息; a plain instance is the empty answer when no version is stored.
 */
public class GetSoftLastVersionVo {
    private String lastVersion;
    private String path;
    private Date uploadTime;
    private boolean enable;

    public String getLastVersion() {
        return lastVersion;
    }

    public String getPath() {
        return path;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public boolean isEnable() {
        return enable;
    }
}
