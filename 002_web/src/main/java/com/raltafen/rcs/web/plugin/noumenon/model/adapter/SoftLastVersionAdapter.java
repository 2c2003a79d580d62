/*
 * Presents a stored version record as the latest-version view. Its getters are overridden to read
 * straight from the wrapped record, so later changes to the record show through.
 */
package com.raltafen.rcs.web.plugin.noumenon.model.adapter;

import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionInfoPo;
import com.raltafen.rcs.web.plugin.noumenon.model.vo.GetSoftLastVersionVo;

import java.util.Date;

public class SoftLastVersionAdapter extends GetSoftLastVersionVo {

    private AmrVersionInfoPo amrVersionInfoPo;

    /**
     * Keeps the reference without copying or a null check; with a null record, every overridden
     * getter throws NullPointerException.
     */
    public SoftLastVersionAdapter(AmrVersionInfoPo amrVersionInfoPo) {
        this.amrVersionInfoPo = amrVersionInfoPo;
    }

    @Override
    public String getLastVersion() {
        return this.amrVersionInfoPo.getVersionCode();
    }

    @Override
    public String getPath() {
        return this.amrVersionInfoPo.getPath();
    }

    @Override
    public Date getUploadTime() {
        return this.amrVersionInfoPo.getUploadTime();
    }

    @Override
    public boolean isEnable() {
        return this.amrVersionInfoPo.getEnable();
    }
}
