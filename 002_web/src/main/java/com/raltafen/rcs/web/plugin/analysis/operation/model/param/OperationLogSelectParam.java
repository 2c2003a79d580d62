/*
 * Query filters for the operation log: a time span kept as strings, an operation name and a user
 * type code, with paging from BaseParam. Only getters exist, so values are set from outside this
 * class.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.model.param;

import com.raltafen.jlego.base.BaseParam;

/**
 * 操作日志查询参数: each filter is optional.
 */
public class OperationLogSelectParam extends BaseParam {

    private String startTime;

    private String endTime;

    private String operationName;

    private Integer userType;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getOperationName() {
        return operationName;
    }

    public Integer getUserType() {
        return userType;
    }
}
