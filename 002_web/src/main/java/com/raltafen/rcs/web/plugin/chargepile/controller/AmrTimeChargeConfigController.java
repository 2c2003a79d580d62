/*
 * Serves endpoints under /amrTimeChargeConfig for forced-charge time settings of AMRs, plus the
 * list of available strategies. Each write wraps the incoming or built po in a new
 * AmrTimeChargeConfig and calls that object's save, update or delete. The boolean result becomes
 * either a success with no data or a generic failure. Listing goes through
 * AmrTimeChargeConfigService.
 */
package com.raltafen.rcs.web.plugin.chargepile.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.enums.AmrTimeChargeStrategyEnum;
import com.raltafen.rcs.core.charge.AmrTimeChargeConfig;
import com.raltafen.rcs.core.charge.model.AmrTimeChargeConfigPo;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectAmrConfigParam;
import com.raltafen.rcs.web.plugin.chargepile.service.AmrTimeChargeConfigService;

import io.swagger.annotations.Api;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/amrTimeChargeConfig")
@Api(tags = "amr强制充电时间配置")
public class AmrTimeChargeConfigController {

    @Resource
    private AmrTimeChargeConfigService amrTimeChargeConfigService;


    /**
     * There is no existence check or synchronization here, so concurrent adds reach save
     * independently.
     */
    @PostMapping("/add")
    public BaseResponse add(@RequestBody  AmrTimeChargeConfigPo timeChargeConfigPo){
        AmrTimeChargeConfig amrTimeChargeConfig = new AmrTimeChargeConfig();
        amrTimeChargeConfig.setAmrTimeChargeConfigPo(timeChargeConfigPo);
        return amrTimeChargeConfig.save()?BaseResponse.buildSuccessfulResponse(null):BaseResponse.buildFailedResponse();
    }

    @PostMapping("/list")
    public BaseResponse list(@RequestBody SelectAmrConfigParam param){
        return BaseResponse.buildSuccessfulResponse(amrTimeChargeConfigService.pageList(param));
    }

    @PostMapping("/update")
    public BaseResponse update(@RequestBody  AmrTimeChargeConfigPo timeChargeConfigPo){
        AmrTimeChargeConfig amrTimeChargeConfig = new AmrTimeChargeConfig();
        amrTimeChargeConfig.setAmrTimeChargeConfigPo(timeChargeConfigPo);
        return amrTimeChargeConfig.update()?BaseResponse.buildSuccessfulResponse(null):BaseResponse.buildFailedResponse();
    }

    /**
     * The po carries only the id and uuid taken from the path, and the wrapped config's own delete
     * uses it.
     */
    @DeleteMapping("/delete/{id}/{uuid}")
    public BaseResponse delete(@PathVariable Long id,@PathVariable String uuid){
        AmrTimeChargeConfig amrTimeChargeConfig = new AmrTimeChargeConfig();
        AmrTimeChargeConfigPo timeChargeConfigPo= new AmrTimeChargeConfigPo();
        timeChargeConfigPo.setId(id);
        timeChargeConfigPo.setUuid(uuid);
        amrTimeChargeConfig.setAmrTimeChargeConfigPo(timeChargeConfigPo);
        return amrTimeChargeConfig.delete()?BaseResponse.buildSuccessfulResponse(null):BaseResponse.buildFailedResponse();
    }

    /**
     * Builds a map from strategy code to description; LinkedHashMap keeps the enum's declaration
     * order in the JSON output. If two constants shared a strategy code, the later constant's
     * description would replace the earlier one.
     */
    @GetMapping("/strategy")
    public BaseResponse strategy(){
        AmrTimeChargeStrategyEnum[] values = AmrTimeChargeStrategyEnum.values();
        Map<Integer, String> map = new LinkedHashMap<>();
        List<AmrTimeChargeStrategyEnum> strategyEnums = Arrays.asList(values);
        strategyEnums.forEach(amrTimeChargeStrategyEnum -> {
            map.put(amrTimeChargeStrategyEnum.getStrategy(),amrTimeChargeStrategyEnum.getDesc());
        });
        return BaseResponse.buildSuccessfulResponse(map);
    }


}
