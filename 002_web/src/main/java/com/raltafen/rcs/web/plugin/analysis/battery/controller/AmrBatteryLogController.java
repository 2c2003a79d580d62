/*
 * Serves battery-log analysis over HTTP under /analysis/battery, with two GET endpoints and four
 * POST endpoints that read a JSON body. Every handler hands its input straight to
 * AmrBatteryLogService and wraps the return value with BaseResponse.buildSuccessfulResponse, so
 * filtering, paging and any error handling live in the service or below it. The controller holds
 * no state besides the injected service. The temperature, power-change and charge-times endpoints
 * all bind the same BatteryPowerChangeParam type.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.controller;

import com.github.pagehelper.PageInfo;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.AmrBatteryLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.BatteryPowerChangeParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.AmrBatteryLogVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryChargeTimesVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryCountVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryLogPageConditionsVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryPowerChangeVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryTemperatureVo;
import com.raltafen.rcs.web.plugin.analysis.battery.service.AmrBatteryLogService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 电池日志分析controller
 */
@RestController
@RequestMapping("/analysis/battery")
public class AmrBatteryLogController {
    /**
     * Spring fills this package-private field when it builds the bean, before any handler can run.
     */
    @Autowired
    AmrBatteryLogService amrBatteryLogService;

    /**
     * 获取机器人电池状态数
     *
     * @return 电池分析对象
     */
    @GetMapping("/getBatteryCount")
    public BaseResponse<BatteryCountVo> getBatteryCount(){
        // No arguments are taken, and whatever the service returns, including null, is sent as a
        // success.
        return BaseResponse.buildSuccessfulResponse(amrBatteryLogService.getBatteryCount());
    }

    /**
     * 获取电池使用日志搜索条件对象
     */
    @GetMapping("/getBatteryLogPageConditions")
    public BaseResponse<List<BatteryLogPageConditionsVo>> getBatteryLogPageConditions(){
        return BaseResponse.buildSuccessfulResponse(amrBatteryLogService.getBatteryLogPageConditions());
    }

    /**
     * 分页获取电池列表
     */
    @PostMapping("/getAmrBatteryLogPage")
    public BaseResponse<PageInfo<AmrBatteryLogVo>> getAmrBatteryLogPage(@RequestBody AmrBatteryLogPageParam pageParam){
        // Spring binds the request body to AmrBatteryLogPageParam. The returned PageInfo carries
        // the page number, page size and total alongside the rows, so the client can page without
        // a separate count call.
        PageInfo<AmrBatteryLogVo> amrBatteryLogPage = amrBatteryLogService.getAmrBatteryLogPage(pageParam);
        return BaseResponse.buildSuccessfulResponse(amrBatteryLogPage);
    }

    /**
     * 获取电池电量变化情况
     *
     * @param param 电池查询参数
     * @return 电池电量变化列表
     */
    @PostMapping("/getBatteryPower/change")
    public BaseResponse<List<BatteryPowerChangeVo>> getAmrBatteryPowerChange(@RequestBody BatteryPowerChangeParam param){
        // This uses the same parameter type as the temperature and charge-times endpoints, so one
        // request body can be sent to all three.
        List<BatteryPowerChangeVo> batteryPowerChangeVos = amrBatteryLogService.getAmrBatteryPowerChange(param);
        return BaseResponse.buildSuccessfulResponse(batteryPowerChangeVos);
    }

    /**
     * 获取电池温度
     *
     * @param param 电池查询参数
     * @return 电池温度列表
     */
    @PostMapping("/getBattery/temperature")
    public BaseResponse<List<BatteryTemperatureVo>> getBatteryTemperature(@RequestBody BatteryPowerChangeParam param){
        List<BatteryTemperatureVo> batteryTemperatureVos = amrBatteryLogService.getBatteryTemperature(param);
        return BaseResponse.buildSuccessfulResponse(batteryTemperatureVos);
    }

    /**
     * 获取机器人电池充电统计情况
     *
     * @param param 机器人电池充电统计参数
     * @return 机器人电池充电统计列表
     */
    @PostMapping("/getBattery/chargeTimes")
    public BaseResponse<List<BatteryChargeTimesVo>> getBatteryChargeTimes(@RequestBody BatteryPowerChangeParam param){
        // The list comes back unchanged, and an empty list is still a successful response.
        List<BatteryChargeTimesVo> batteryChargeTimesVos = amrBatteryLogService.getBatteryChargeTimes(param);
        return BaseResponse.buildSuccessfulResponse(batteryChargeTimesVos);
    }
}
