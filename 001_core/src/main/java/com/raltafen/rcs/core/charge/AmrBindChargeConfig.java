/*
 * Holds at most one AMR-to-charge-pile binding row, found by amr_id. A binding names either one
 * pile, with a force flag, or a comma-separated list of pile model ids. get loads the first
 * matching row and leaves the wrapper empty when there is none. Every instance method checks
 * isPresent before it touches the row. The static methods use the mapper of an instance they have
 * just built.
 */
package com.raltafen.rcs.core.charge;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.AmrBindChargeConfigMapper;
import com.raltafen.rcs.core.charge.model.AmrBindChargeConfigPo;

import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 *
 *  @description AMR绑定充电桩
 *
 **/
public class AmrBindChargeConfig extends AutoInjectDomain {

    /**
     * Null when the AMR has no binding row; isPresent tests this.
     */
    private AmrBindChargeConfigPo amrBindChargeConfigPo ;

    public AmrBindChargeConfigPo getAmrBindChargeConfigPo() {
        return amrBindChargeConfigPo;
    }

    @DomainInject
    private AmrBindChargeConfigMapper mapper;

    public static AmrBindChargeConfig get(Long amrId){
        AmrBindChargeConfig chargeConfig = new AmrBindChargeConfig();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("amr_id",amrId);
        List<AmrBindChargeConfigPo> configPoList = chargeConfig.mapper.selectByExample(example);
        if(!CollectionUtils.isEmpty(configPoList)){
            // If several rows match, only the first one is used.
            chargeConfig.amrBindChargeConfigPo = configPoList.get(0);
        }
        return chargeConfig;
    }

    /**
     *
     * @description 获取AMR绑定的充电桩
     */
    public static ChargePile getBindChargePile(Long amrId){
        AmrBindChargeConfig chargeConfig = get(amrId);
        ChargePile chargePile;
        if (chargeConfig.isPresent()) {
            // A binding written through updateAdaptation has a null pile id, which is passed on
            // here unchanged.
            chargePile = ChargePile.getById(chargeConfig.getAmrBindChargeConfigPo().getChargePileId());
        }else {
            chargePile = new ChargePile();
        }
        return chargePile;
    }

    public static BaseResponse<Long> add(AmrBindChargeConfigPo po) {
        AmrBindChargeConfig chargeConfig = get(po.getAmrId());
        // Only one binding row per AMR is allowed; a second add returns a failed response and
        // inserts nothing.
        if (chargeConfig.isPresent()){
            return BaseResponse.buildFailedResponse("请勿重复添加");
        }
        chargeConfig.mapper.insert(po);
        return BaseResponse.buildSuccessfulResponse(po.getId());
    }

    public BaseResponse<Long> updateAmrBind(Long chargePileId,Boolean isForceBind){
        if(!isPresent()){
            return BaseResponse.buildFailedResponse("操作错误");
        }
        // The row is deleted only when the pile id is null and no model ids are stored. Otherwise
        // the pile id and force flag are overwritten and the model ids are kept. For example, a
        // null pile id with models "3,5" keeps the row and clears only the pile.
        if (chargePileId == null && StringUtils.isEmpty(amrBindChargeConfigPo.getChargePileModelId())) {
            mapper.deleteByPrimaryKey(amrBindChargeConfigPo.getId());
        } else {
            amrBindChargeConfigPo.setChargePileId(chargePileId);
            amrBindChargeConfigPo.setForceBind(isForceBind);
            mapper.updateByPrimaryKey(amrBindChargeConfigPo);
        }
        return BaseResponse.buildSuccessfulResponse(amrBindChargeConfigPo.getId());
    }

    public BaseResponse updateAdaptation(String adaptation){
        if(!isPresent()){
            return BaseResponse.buildFailedResponse("操作错误");
        }
        // An empty value deletes the whole row, even when a pile is bound. A non-empty value
        // replaces the pile binding with the model list and clears the pile id and force flag.
        if (StringUtils.isEmpty(adaptation)) {
            mapper.deleteByPrimaryKey(amrBindChargeConfigPo.getId());
        }else {
            amrBindChargeConfigPo.setChargePileId(null);
            amrBindChargeConfigPo.setChargePileModelId(adaptation);
            amrBindChargeConfigPo.setForceBind(null);
            mapper.updateByPrimaryKey(amrBindChargeConfigPo);
        }

        return BaseResponse.buildSuccessfulResponse(amrBindChargeConfigPo.getId());
    }


    
    public List<Long> parseModel(){
        if(!isPresent()){
            return Lists.newArrayList();
        }
        String chargePileModelIds = amrBindChargeConfigPo.getChargePileModelId();
        List<Long> list = Lists.newArrayList();
        // Example: "3,5" gives [3, 5]. With "3,x" or " 5", Long.valueOf throws. Parsing then stops
        // and the ids read so far are returned, here [3] or [].
        try {
            if (!StringUtils.isEmpty(chargePileModelIds)){
                String[] split = chargePileModelIds.split(",");
                for (String s : split) {
                    list.add(Long.valueOf(s));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    public boolean isPresent() {
        return amrBindChargeConfigPo != null;
    }

    public boolean isForceBind() {
        // A null force flag counts as not forced.
        return amrBindChargeConfigPo != null && amrBindChargeConfigPo.getForceBind() != null && amrBindChargeConfigPo.getForceBind() ;
    }
}
