/*
 * Serves endpoints under /amrChargeConfig for charge level settings keyed by AMR id. Add, delete
 * and update go through AmrChargeConfigManager, and listing goes to AmrChargeConfigService. Each
 * write turns the manager's boolean result into either a success with no data or a generic
 * failure.
 */
package com.raltafen.rcs.web.plugin.chargepile.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.charge.AmrChargeConfig;
import com.raltafen.rcs.core.charge.AmrChargeConfigManager;
import com.raltafen.rcs.core.charge.model.AmrChargeConfigPo;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectAmrConfigParam;
import com.raltafen.rcs.web.plugin.chargepile.service.AmrChargeConfigService;

import io.swagger.annotations.Api;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description amr充电
 */
@RestController
@RequestMapping("/amrChargeConfig")
@Api(tags = "amr充电档位配置")
public class AmrChargeConfigController {

    @Resource
    private AmrChargeConfigService amrChargeConfigService;


    @Resource
    private AmrChargeConfigManager amrChargeConfigManager;


    /**
     * Because the method is synchronized on the controller bean, the existence check and the save
     * run as one step for requests served here. Two concurrent adds for the same AMR therefore
     * cannot both pass the check, but writes made elsewhere are not covered.
     */
    @PostMapping("/add")
    public synchronized BaseResponse add(@RequestBody AmrChargeConfigPo amrChargeConfigPo){
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        amrChargeConfig.setAmrChargeConfigPo(amrChargeConfigPo);
        // A second setting for an AMR that already has one is refused; the check is by amrId, not
        // by record id.
        if(AmrChargeConfig.get(amrChargeConfigPo.getAmrId()).isPresent()) {
            return BaseResponse.buildFailedResponse("当前小车已配置充电档位,不可重复配置!");
        }
        return amrChargeConfigManager.save(amrChargeConfig)?BaseResponse.buildSuccessfulResponse(null):BaseResponse.buildFailedResponse();
    }


    @PostMapping("/list")
    public BaseResponse list(@RequestBody SelectAmrConfigParam param){
        return BaseResponse.buildSuccessfulResponse(amrChargeConfigService.pageList(param));
    }

    /**
     * Only id and uuid from the path are set on the po passed to the manager's delete.
     */
    @DeleteMapping("/delete/{id}/{uuid}")
    public BaseResponse delete(@PathVariable Long id,@PathVariable String uuid){
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        AmrChargeConfigPo po = new AmrChargeConfigPo();
        po.setId(id);
        po.setUuid(uuid);
        amrChargeConfig.setAmrChargeConfigPo(po);
        return amrChargeConfigManager.delete(amrChargeConfig)?BaseResponse.buildSuccessfulResponse(null):BaseResponse.buildFailedResponse();
      }

      /**
       * Unlike add and delete, the po goes to the manager as it is, without being wrapped in an
       * AmrChargeConfig, and there is no duplicate-AMR check and no synchronization.
       */
      @PostMapping("/update")
      public BaseResponse update(@RequestBody AmrChargeConfigPo amrChargeConfigPo){
         return amrChargeConfigManager.update(amrChargeConfigPo)?BaseResponse.buildSuccessfulResponse(null):BaseResponse.buildFailedResponse();
      }
}
