/*
 * Exposes GET endpoints under /externalTraffic that let a device claim or release a traffic area
 * by code, or reset every area, and wraps each outcome in a BaseResponse. Each handler passes the
 * work straight to the static methods of ExternalTrafficConf.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.externaltraffic.model.ExternalTrafficConf;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 路口申请和释放
 */
@RestController
@RequestMapping("/externalTraffic")
public class ExternalTrafficConfController {

    /**
     * 申请通行
     * @param trafficCode 路口编码
     * @param deviceCode 车辆编码
     * @return 是否可以通行
     */
    @GetMapping("/apply/{trafficCode}/{deviceCode}")
    public BaseResponse apply(@PathVariable String trafficCode, @PathVariable String deviceCode) {
        // The claim decision and its message, including the queueing and priority outcome, come
        // back from ExternalTrafficConf.apply unchanged.
        return ExternalTrafficConf.apply(trafficCode, deviceCode);
    }

    /**
     * 释放通行
     * @param trafficCode 路口编码
     * @param deviceCode 车辆编码
     * @return 释放结果
     */
    @GetMapping("/release/{trafficCode}/{deviceCode}")
    public BaseResponse release(@PathVariable String trafficCode, @PathVariable String deviceCode) {
        boolean release = ExternalTrafficConf.release(trafficCode, deviceCode);
        // The boolean from release only picks between the success and failure messages.
        return release ? BaseResponse.buildSuccessfulResponse("释放成功!") : BaseResponse.buildFailedResponse("释放失败!");
    }

    @GetMapping("/clearAll")
    public BaseResponse clearAll() {
        boolean clearAll = ExternalTrafficConf.clearAll();
        return clearAll ? BaseResponse.buildSuccessfulResponse("清空成功!") : BaseResponse.buildFailedResponse("清空失败!");
    }
}
