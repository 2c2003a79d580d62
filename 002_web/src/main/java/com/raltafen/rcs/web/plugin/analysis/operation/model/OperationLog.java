/*
 * Domain object that writes operation log rows through an injected mapper; its AutoClear settings
 * name that mapper, the operation_time column and a limit of 180 days.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.model;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.AutoClear;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.analysis.operation.mapper.OperationLogMapper;
import com.raltafen.rcs.web.plugin.analysis.operation.model.po.OperationLogPo;

@AutoClear(mapperName = "operationLogMapper", biginDataField = "operation_time", daysAgo = 180)
public class OperationLog extends AutoInjectDomain {

    @DomainInject
    private OperationLogMapper operationLogMapper;

    /**
     * Makes a new instance on each call and uses that instance's injected mapper. The response
     * carries po.getId() read after the insert, so it reflects any id the insert set on po.
     */
    public static BaseResponse<Long> insert(OperationLogPo po) {
        OperationLog operationLog =new OperationLog();
        operationLog.operationLogMapper.insert(po);
        return BaseResponse.buildSuccessfulResponse(po.getId());
    }

}
