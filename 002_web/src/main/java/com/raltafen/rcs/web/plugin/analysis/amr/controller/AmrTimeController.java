/*
 * Exposes AMR time statistics under /analysis/amr/time and passes each JSON request body straight
 * to AmrTimeStaticsService. The query endpoint wraps the service's list in a successful
 * BaseResponse. The export endpoint instead hands the servlet response to the service, which
 * writes the output itself.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrTimeStaticsParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrTimeStaticsInfoVo;
import com.raltafen.rcs.web.plugin.analysis.amr.service.AmrTimeStaticsService;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/analysis/amr/time")
public class AmrTimeController {
    @Resource
    AmrTimeStaticsService amrTimeStaticsService;

    @PostMapping("/statics")
    public BaseResponse<List<AmrTimeStaticsInfoVo>> getAmrTimeStatics(@RequestBody AmrTimeStaticsParam param) {
        List<AmrTimeStaticsInfoVo> list = amrTimeStaticsService.getAmrTimeStatics(param);
        return BaseResponse.buildSuccessfulResponse(list);
    }

    /**
     * Returns void, so Spring serializes nothing. The service owns the response stream, and an
     * IOException from writing propagates out of this endpoint.
     */
    @PostMapping("/exportAmrTimeStatics")
    public void exportAmrTimeStatics(@RequestBody AmrTimeStaticsParam param, HttpServletResponse response) throws IOException {
        amrTimeStaticsService.exportAmrTimeStatics(param, response);
    }
}
