/*
 * Holds paging fields plus an optional AMR id; a null id lets the config services list all
 * records.
 */
package com.raltafen.rcs.web.plugin.chargepile.model.param;

import com.raltafen.jlego.base.BaseParam;

public class SelectAmrConfigParam extends BaseParam {
    private Long amrId;

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }
}
