/*
 * Serializable response that groups one vehicle's id and name with its AmrTimeStaticsVo entries.
 * setDetails stores the given list itself rather than a copy, so later changes to that list show
 * up here.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * agv运行信息返回值
 * </p>
 *
 */
public class AmrTimeStaticsInfoVo implements Serializable {

    private Long amrId;

    private String amrName;

    private List<AmrTimeStaticsVo> details;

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

    public List<AmrTimeStaticsVo> getDetails() {
        return details;
    }

    public void setDetails(List<AmrTimeStaticsVo> details) {
        this.details = details;
    }
}
