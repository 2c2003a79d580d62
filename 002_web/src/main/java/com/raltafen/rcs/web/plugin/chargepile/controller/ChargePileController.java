/*
 * Manages charge piles under /chargePile: adding, deleting, enabling or disabling, binding a pile
 * model, and paged lookup. Add and page go through ChargePileService. Delete, enable and model
 * binding load the pile by id and act on it directly. Disabling also cancels the pile's recorded
 * task chain and releases the pile through ChargePileManager before the state is stored.
 */
package com.raltafen.rcs.web.plugin.chargepile.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.charge.ChargePile;
import com.raltafen.rcs.core.charge.ChargePileManager;
import com.raltafen.rcs.core.charge.model.ChargePilePo;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectChargePileParam;
import com.raltafen.rcs.web.plugin.chargepile.service.ChargePileService;
import com.raltafen.rcs.web.plugin.task.services.TaskProcessService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 充电配置
 */
@RestController
@RequestMapping("/chargePile")
@CrossOrigin
public class ChargePileController{

    @Resource
    private ChargePileService chargePileService;

    @Autowired
    private TaskProcessService taskProcessService;

    @Autowired
    private ChargePileManager chargePileManager;

    /**
     * synchronized makes concurrent adds through this controller instance run one at a time.
     */
    @PostMapping("/add")
    public synchronized BaseResponse addChargePile(@RequestBody ChargePilePo chargePilePo) {
        return chargePileService.add(chargePilePo);
    }

    @GetMapping("/delete")
    public BaseResponse deleteChargePile(Long id){
        ChargePile chargePile = ChargePile.getById(id);
        return chargePile.delete();
    }


    @GetMapping("/enable")
    public BaseResponse enableChargePile(Long id,boolean state){
        ChargePile chargePile = ChargePile.getById(id);
        // An unknown id gets a failure before any task or manager call is made.
        if(!chargePile.isPresent()){
            return BaseResponse.buildFailedResponse("充电桩不存在");
        }

        // Disabling cancels the task chain id recorded on the pile, if there is one, then releases
        // the pile, and only after that stores the disabled state; enabling skips both steps.
        if(!state){
            if(chargePile.getChargePilePo().getTaskChainId()!=null) {
                // The chain id is passed in string form, so 42 becomes "42".
                taskProcessService.cancelTaskChain(String.valueOf(chargePile.getChargePilePo().getTaskChainId()));
            }
            chargePileManager.release(chargePile);
        }
       return chargePile.enable(state);
    }


    @GetMapping("/bindModel")
    public BaseResponse bindChargePileModel(Long id,Long modelId){
        ChargePile chargePile = ChargePile.getById(id);
        return chargePile.bindModel(modelId);
    }


    @PostMapping("/page")
    public BaseResponse chargePilePage(@RequestBody SelectChargePileParam pileParam){
       // The service's page result is wrapped in a success response as it is.
       return BaseResponse.buildSuccessfulResponse(chargePileService.selectChargePliePage(pileParam));
    }
}
