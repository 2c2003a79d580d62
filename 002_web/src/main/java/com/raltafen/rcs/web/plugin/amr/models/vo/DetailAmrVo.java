/*
 * Detail view that bundles an AMR's record with its type, the charge pile bound to it, that pile's
 * models and the vertex it rests at. It has no logic: callers fill each part through setters, and
 * any part left unset stays null.
 */
package com.raltafen.rcs.web.plugin.amr.models.vo;

import com.raltafen.rcs.core.charge.model.ChargePileModelPo;
import com.raltafen.rcs.core.charge.model.ChargePilePo;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.fleet.model.AmrTypePo;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.util.List;

public class DetailAmrVo {

    private AmrPo amrPo;         //表`amr`

    private AmrTypePo amrTypePo; //表`amr_type`

    private ChargePilePo chargePilePo; //表`charge_pile`

    /**
     * A list, so one detail can carry several charge pile model rows; it stays null, not empty,
     * when never set.
     */
    private List<ChargePileModelPo> chargePileModelPo; //表`charge_pile_model`

    /**
     * Rest vertex of the AMR, taken from the charge pile binding rather than from the AMR row.
     */
    private VertexPo bindRestVertex;  //关联表`charge_pile`

    public AmrPo getAmrPo() {
        return amrPo;
    }

    public void setAmrPo(AmrPo amrPo) {
        this.amrPo = amrPo;
    }

    public AmrTypePo getAmrTypePo() {
        return amrTypePo;
    }

    public void setAmrTypePo(AmrTypePo amrTypePo) {
        this.amrTypePo = amrTypePo;
    }

    public ChargePilePo getChargePilePo() {
        return chargePilePo;
    }

    public void setChargePilePo(ChargePilePo chargePilePo) {
        this.chargePilePo = chargePilePo;
    }

    public List<ChargePileModelPo> getChargePileModelPo() {
        return chargePileModelPo;
    }

    public void setChargePileModelPo(List<ChargePileModelPo> chargePileModelPo) {
        this.chargePileModelPo = chargePileModelPo;
    }

    public VertexPo getBindRestVertex() {
        return bindRestVertex;
    }

    public void setBindRestVertex(VertexPo bindRestVertex) {
        this.bindRestVertex = bindRestVertex;
    }
}
