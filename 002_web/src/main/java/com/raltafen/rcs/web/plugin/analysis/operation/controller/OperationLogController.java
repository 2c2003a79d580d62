/*
 * Serves the operation log under /analysis/operation as a filtered paged listing, the list of
 * operation type texts, and an Excel export. Listing and export both call OperationLogService with
 * the same filter parameter. The export therefore holds exactly the rows of the page that the
 * listing would return for that parameter.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.model.param.OperationLogSelectParam;
import com.raltafen.rcs.web.plugin.analysis.operation.model.po.OperationLogPo;
import com.raltafen.rcs.web.plugin.analysis.operation.service.OperationLogService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/analysis/operation")
public class OperationLogController {
    @Autowired
    private OperationLogService operationLogService;


    @RequestMapping("/list")
    public BaseResponse<Page<OperationLogPo>> getOperationLogList(@RequestBody OperationLogSelectParam param) {
        Page<OperationLogPo> page = operationLogService.getOperationLogList(param);
        return BaseResponse.buildSuccessfulResponse(page);
    }

    @RequestMapping("/type")
    public BaseResponse<List<String>> getOperationType() {
        // Returns the disc texts of every OperationEnum constant, not their numeric codes.
        return BaseResponse.buildSuccessfulResponse(OperationEnum.getAllOperation());
    }

    /**
     * Writes the spreadsheet straight into the response and returns nothing; if the page is empty,
     * nothing is written.
     */
    @RequestMapping("/exportOperationLog")
    public void exportUserLog(@RequestBody OperationLogSelectParam param, HttpServletResponse response) throws IOException {
        operationLogService.exportUserLog(param, response);
    }

}
