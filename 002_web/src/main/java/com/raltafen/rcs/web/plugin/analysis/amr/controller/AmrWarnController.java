/*
 * Serves AMR warning data under /analysis/amr/warn: warning types, a paged warning log,
 * per-vehicle warning statistics and a warning-log export. All three reads go through
 * AmrWarnListService, including the paged log. Only the export uses AmrWarnLogService, which
 * writes directly to the servlet response. Each read result is wrapped unchanged in a successful
 * BaseResponse.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.controller;

import com.github.pagehelper.PageInfo;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrWarnLogBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrWarnLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.WarnStatisticalParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.WarnStatisticalVo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.WarnTypeVo;
import com.raltafen.rcs.web.plugin.analysis.amr.service.AmrWarnListService;
import com.raltafen.rcs.web.plugin.analysis.amr.service.AmrWarnLogService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/analysis/amr/warn")
public class AmrWarnController {

    @Autowired
    AmrWarnListService amrWarnListService;

    @Autowired
    AmrWarnLogService amrWarnLogService;

    @GetMapping("/getWarnList")
    public BaseResponse<List<WarnTypeVo>> getWarnList(){
        List<WarnTypeVo> warnList = amrWarnListService.getWarnList();
        return BaseResponse.buildSuccessfulResponse(warnList);
    }

    /**
     * The PageInfo comes back exactly as the service built it, so page numbers and totals are
     * whatever the service computed from the param.
     */
    @PostMapping("/getWarnLogPage")
    public BaseResponse<PageInfo<AmrWarnLogBo>> getWarnLogPage(@RequestBody AmrWarnLogPageParam pageParam){
        PageInfo<AmrWarnLogBo> warnLogPage = amrWarnListService.getWarnLogPage(pageParam);
        return BaseResponse.buildSuccessfulResponse(warnLogPage);
    }

    /**
     * Only the vehicle id list and the start and end times are read from the body and passed as
     * separate arguments, so any other field of WarnStatisticalParam has no effect here.
     */
    @PostMapping("/getWarnStatistical")
    public BaseResponse<List<WarnStatisticalVo>> getWarnStatistical(@RequestBody WarnStatisticalParam param){
        List<WarnStatisticalVo> warnStatisticalVoList = amrWarnListService.getWarnStatistical(param.getVehicleIdList(), param.getStartTime(), param.getEndTime());
        return BaseResponse.buildSuccessfulResponse(warnStatisticalVoList);
    }

    /**
     * Takes the same AmrWarnLogPageParam as the paged query, but the service writes the result
     * into the response instead of returning a body.
     */
    @PostMapping("/exportAmrWarnLog")
    public void exportAmrWarnLog(@RequestBody AmrWarnLogPageParam param, HttpServletResponse response) throws IOException {
        amrWarnLogService.exportAmrWarnLog(param, response);
    }
}
