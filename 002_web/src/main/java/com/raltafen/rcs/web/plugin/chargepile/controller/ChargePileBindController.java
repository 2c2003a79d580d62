/*
 * Handles the binding between AMRs and charge piles under /chargeConf, with GET endpoints that
 * take query parameters. They report which pile an AMR is bound to, whether that binding is forced
 * and which pile models the AMR can use. They also update the binding and the model list. The work
 * itself is done by static methods of AmrBindChargeConfig, ChargePile and ChargePileModel.
 */
package com.raltafen.rcs.web.plugin.chargepile.controller;

import com.github.pagehelper.util.StringUtil;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.charge.AmrBindChargeConfig;
import com.raltafen.rcs.core.charge.ChargePile;
import com.raltafen.rcs.core.charge.ChargePileModel;
import com.raltafen.rcs.core.charge.model.AmrBindChargeConfigPo;
import com.raltafen.rcs.core.charge.model.ChargePileModelPo;
import com.raltafen.rcs.core.charge.model.ChargePilePo;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/chargeConf")
@CrossOrigin
public class ChargePileBindController {


    /**
     * An AMR with no bound pile gets a success response with null data, not a failure.
     */
    @GetMapping("/bind/find")
    public BaseResponse<ChargePilePo> findAmrBindChargePile(Long amrId){
       ChargePile chargePile = AmrBindChargeConfig.getBindChargePile(amrId);
        if(chargePile != null){
            return BaseResponse.buildSuccessfulResponse(chargePile.getChargePilePo());
       }
       return BaseResponse.buildSuccessfulResponse(null);
    }

    @GetMapping("/bind/force")
    public BaseResponse<Boolean> selectAmrBindForce(Long amrId){
        AmrBindChargeConfig config = AmrBindChargeConfig.get(amrId);
        return BaseResponse.buildSuccessfulResponse(config.isForceBind());
    }

    @GetMapping("/model/adaptation")
    public BaseResponse<List<ChargePileModelPo>> findAmrAdaptChargePileModel(Long amrId){
         AmrBindChargeConfig chargeConfig = AmrBindChargeConfig.get(amrId);
         // Keeps only the pile models whose id is in the AMR's parsed model id list, in the order
         // getAll returns them.
         List<Long> list = chargeConfig.parseModel();
         List<ChargePileModelPo> pileModelPos = ChargePileModel.getAll().stream().filter(e -> list.contains(e.getId())).collect(Collectors.toList());
         return BaseResponse.buildSuccessfulResponse(pileModelPos);
    }

    /**
     * synchronized makes binding updates through this controller instance run one at a time; the
     * response is whatever updateAmrBind returns.
     */
    @GetMapping("/update/amrBind")
    public synchronized BaseResponse updateAmrBind(Long amrId,Long chargePileId,Boolean isForceBind){
        return AmrBindChargeConfig.get(amrId).updateAmrBind(chargePileId,isForceBind);
    }

    @GetMapping("/update/amrAdaptation")
    public synchronized BaseResponse updateAdaptation(Long amrId,String adaptation){
        AmrBindChargeConfig amrBindChargeConfig = AmrBindChargeConfig.get(amrId);
        if(amrBindChargeConfig.isPresent()){
           return AmrBindChargeConfig.get(amrId).updateAdaptation(adaptation);
        }
        if(!StringUtil.isEmpty(adaptation)) {
            AmrBindChargeConfigPo amrBindChargeConfigPo = new AmrBindChargeConfigPo();
            amrBindChargeConfigPo.setAmrId(amrId);
            amrBindChargeConfigPo.setChargePileModelId(adaptation);
           // The new config holds only the AMR id and the raw adaptation string, stored in the
           // charge pile model id field; the result of add is returned as the data.
           return BaseResponse.buildSuccessfulResponse(AmrBindChargeConfig.add(amrBindChargeConfigPo));
        }else{
            return BaseResponse.buildFailedResponse("操作错误");
        }

    }



}
