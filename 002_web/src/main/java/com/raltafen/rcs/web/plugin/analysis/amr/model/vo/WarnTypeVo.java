/*
 * Groups WarnTypeBo entries under one warning type label, with a no-argument constructor, an
 * all-field constructor and plain accessors.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.vo;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.WarnTypeBo;

import java.util.List;

public class WarnTypeVo {

    private String warnType;

    private List<WarnTypeBo> warnTypeBoList;

    public WarnTypeVo() {
    }

    /**
     * Keeps the list reference passed in. toString prints that list through its elements' own
     * toString.
     */
    public WarnTypeVo(String warnType, List<WarnTypeBo> warnTypeBoList) {
        this.warnType = warnType;
        this.warnTypeBoList = warnTypeBoList;
    }

    public String getWarnType() {
        return warnType;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }

    public List<WarnTypeBo> getWarnTypeBoList() {
        return warnTypeBoList;
    }

    public void setWarnTypeBoList(List<WarnTypeBo> warnTypeBoList) {
        this.warnTypeBoList = warnTypeBoList;
    }

    @Override
    public String toString() {
        return "WarnTypeVo{" +
                "warnType='" + warnType + '\'' +
                ", warnTypeBoList=" + warnTypeBoList +
                '}';
    }
}
