/*
 * Holds paging fields plus the charge pile whose history is wanted; ChargePileHistoryService
 * returns an empty page when the id is null.
 */
package com.raltafen.rcs.web.plugin.chargepile.model.param;

import com.raltafen.jlego.base.BaseParam;

public class SelectChargePileHistoryDetailParam extends BaseParam {
    private Long chargePileId;

    public Long getChargePileId() {
        return chargePileId;
    }

    public void setChargePileId(Long chargePileId) {
        this.chargePileId = chargePileId;
    }
}
