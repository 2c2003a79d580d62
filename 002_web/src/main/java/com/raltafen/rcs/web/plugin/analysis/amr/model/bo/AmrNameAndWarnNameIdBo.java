/*
 * Read-only carrier of a vehicle name, warning name and warning id. Its property names match
 * PushWarnLogBo's own fields, and it serves as the second copy source in
 * PushWarnLogBo.getPushWarnLogBo.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.model.bo;

/**
 * <p>
 * 车辆名称、告警名称与告警id
 * </p>
 *
 */
public class AmrNameAndWarnNameIdBo {

    private String amrName;

    private String warnName;

    private String warnId;

    public String getAmrName() {
        return amrName;
    }

    public String getWarnName() {
        return warnName;
    }

    public String getWarnId() {
        return warnId;
    }
}
