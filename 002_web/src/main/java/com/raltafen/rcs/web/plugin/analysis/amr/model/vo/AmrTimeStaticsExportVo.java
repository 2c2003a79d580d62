/*
 * Export row for the time statistics of one vehicle: its id and name plus a list of
 * AmrTimeStaticsBo details. It mirrors AmrTimeStaticsInfoVo, which holds AmrTimeStaticsVo details
 * instead. setDetails keeps the list it is given.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.vo;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrTimeStaticsBo;

import java.util.List;

/**
 * <p>
 * agv时间统计导出
 * </p>
 *
 */
public class AmrTimeStaticsExportVo {

    private Long amrId;

    private String amrName;

    private List<AmrTimeStaticsBo> details;

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public String getAmrName() {
        return amrName;
    }

    public void setAmrName(String amrName) {
        this.amrName = amrName;
    }

    public List<AmrTimeStaticsBo> getDetails() {
        return details;
    }

    public void setDetails(List<AmrTimeStaticsBo> details) {
        this.details = details;
    }
}
