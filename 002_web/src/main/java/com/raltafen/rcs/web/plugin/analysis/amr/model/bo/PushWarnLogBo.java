/*
 * Extends the persisted warning log with the vehicle name, warning name and warning id, so one
 * object carries both for pushing. getPushWarnLogBo builds a fresh instance and copies properties
 * into it first from the log, then from the name and id holder. Where both sources offer the same
 * property, the second copy is applied last.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.bo;

import com.raltafen.rcs.web.common.utils.BeanCopyUtil;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;

/**
 * <p>
 * 推送告警记录日志bo
 * </p>
 *
 */
public class PushWarnLogBo extends AmrWarnLogPo {

    /**
     * 车辆名称
     */
    private String amrName;
    /**
     * 告警名称
     */
    private String warnName;
    /**
     * 告警id
     */
    private String warnId;

    public PushWarnLogBo() {
    }

    public PushWarnLogBo(String amrName, String warnName, String warnId) {
        this.amrName = amrName;
        this.warnName = warnName;
        this.warnId = warnId;
    }

    public String getAmrName() {
        return amrName;
    }

    public void setAmrName(String amrName) {
        this.amrName = amrName;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public String getWarnId() {
        return warnId;
    }

    public void setWarnId(String warnId) {
        this.warnId = warnId;
    }

    @Override
    public String toString() {
        return "PushWarnLogBo{" +
                "amrName='" + amrName + '\'' +
                ", warnName='" + warnName + '\'' +
                ", warnId='" + warnId + '\'' +
                '}';
    }

    /**
     * Works only on its arguments and never reads or changes the receiver, so any instance, even
     * an empty one, can be used to call it.
     */
    public PushWarnLogBo getPushWarnLogBo(AmrWarnLogPo amrWarnLogPo, AmrNameAndWarnNameIdBo amrNameAndWarnNameIdBo) {
        PushWarnLogBo pushWarnLogBo = new PushWarnLogBo();
        BeanCopyUtil.copyProperties(amrWarnLogPo, pushWarnLogBo);
        BeanCopyUtil.copyProperties(amrNameAndWarnNameIdBo, pushWarnLogBo);
        return pushWarnLogBo;
    }
}
