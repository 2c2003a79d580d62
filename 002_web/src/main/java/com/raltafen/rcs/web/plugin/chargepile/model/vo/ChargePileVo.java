/*
 * Carries a charge pile row for list views: the persisted charge pile fields plus one extra string
 * field.
 */
package com.raltafen.rcs.web.plugin.chargepile.model.vo;

import com.raltafen.rcs.core.charge.model.ChargePilePo;

public class ChargePileVo extends ChargePilePo {
    private String vertexIdChangeCode;

    public String getVertexIdChangeCode() {
        return vertexIdChangeCode;
    }

    public void setVertexIdChangeCode(String vertexIdChangeCode) {
        this.vertexIdChangeCode = vertexIdChangeCode;
    }
}
