/*
 * Exposes paged charge pile history over HTTP. The request body is bound to a query object and
 * handed to ChargePileHistoryService.listDetail, and the returned page is wrapped in a successful
 * BaseResponse. Paging and filtering rules live in that service.
 */
package com.raltafen.rcs.web.plugin.chargepile.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectChargePileHistoryDetailParam;
import com.raltafen.rcs.web.plugin.chargepile.model.vo.ChargePileHistoryDetailVo;
import com.raltafen.rcs.web.plugin.chargepile.service.ChargePileHistoryService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/chargePile/history")
public class ChargePileHistoryController {

    @Resource
    private ChargePileHistoryService chargePileHistoryService;

    /**
     * No HTTP method is given, so this mapping accepts any method on /chargePile/history/detail.
     * The body must bind to the parameter type.
     */
    @RequestMapping(value = "/detail")
    public BaseResponse listChargePileHistoryDetail(@RequestBody SelectChargePileHistoryDetailParam param) {
        Page<ChargePileHistoryDetailVo> chargePileHistoryDetailVoPage = chargePileHistoryService.listDetail(param);
        return BaseResponse.buildSuccessfulResponse(chargePileHistoryDetailVoPage);
    }
}
