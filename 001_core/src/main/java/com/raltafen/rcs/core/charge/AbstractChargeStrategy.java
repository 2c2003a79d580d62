/*
 * Base for charge strategies: check decides whether an AMR may be sent to charge, and
 * doMakeChargeTask stores a one-step charge task chain and marks a pile as held by it. check
 * rejects the AMR in a fixed order: not empty before charge per AmrUtil, disabled, already
 * recharging, already holding an unfinished charge task, or in an exception pause or interrupt
 * state. getCandidateChargePile takes the pile from AmrBindChargeConfig. doMakeChargeTask inserts
 * the chain first, because the chain id it reads back after the insert is written to the task, the
 * pile and the occupancy history.
 */
package com.raltafen.rcs.core.charge;

import com.alibaba.fastjson.JSON;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrUtil;
import com.raltafen.rcs.core.fleet.Materials;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractChargeStrategy implements ChargeStrategy{

    @Resource
    private TaskChainMapper taskChainMapper;

    @Resource
    private TaskMapper taskMapper;

    private static final Logger logger = LoggerFactory.getLogger(AbstractChargeStrategy.class.getName());

    @Override
    public boolean check(AbstractAmr amr) {

        Materials materials = amr.getMaterials();
        boolean emptyBeforeCharge = AmrUtil.isEmptyBeforeCharge(amr);
        if (!emptyBeforeCharge) {
            logger.info("amr [" + amr.getId() + "] with material [" + JSON.toJSONString(materials) + "]");
            return false;
        }

        if (!amr.isEnable()) {
            logger.info("amr [" + amr.getId() + "] isn't enable!");
            return false;
        }

        if (amr.isRecharging()){
            logger.info("amr [" + amr.getId() + "] charging!");
            return false;
        }

        /*是否有正在执行的充电任务*/
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        // Selects this AMR's chains whose status is below EXECUTED, meaning not yet finished.
        criteria.andFieldEqualTo("amr_id", amr.getId())
                .andFieldLessThan("status",TaskStatusEnum.EXECUTED.getStatus());
        List<Long> taskChainIds = taskChainMapper.selectByExample(filterExample).stream().map(TaskChainPo::getId).collect(Collectors.toList());

        // The same criteria object is extended, so the task query keeps the amr_id and
        // status-below-EXECUTED conditions and adds action equal to CHARGE.
        criteria.andFieldEqualTo("action",TaskTypeEnum.CHARGE.getStatus());
        for(TaskPo taskPo : taskMapper.selectByExample(filterExample)){
            // A charge task blocks charging only when its chain is also one of this AMR's
            // unfinished chains.
            if(taskChainIds.contains(taskPo.getTaskChainId())){
                logger.info("amr [" + amr.getId() + "] exist charge task!");
                return false;
            }
        }

        // 异常小车不能调用充电
        if(amr.isExpectionPauseOrOutInterrupet()){
            logger.info("amr[{}] is exception, can not recharge", amr.getId());
            return false;
        }

        return true;
    }

    /**
     *
     * @description 获取充电桩
     */
    protected ChargePile getCandidateChargePile(AbstractAmr amr){
        // When the AMR has no binding, this returns an unpopulated ChargePile rather than null.
        return AmrBindChargeConfig.getBindChargePile(amr.getLongId());
    }

    /**
     *
     * @description 执行充电任务
     */
    @Transactional(rollbackFor = Exception.class)
    protected boolean doMakeChargeTask(ChargePile charge, AbstractAmr amr) {
        //1.生成task-chain
        //2.生成task
        //3.绑定关联
        try {
            // The pile's vertex is resolved before any insert, so a failure here returns false
            // with nothing written.
            Vertex transform = charge.transform();

            TaskChainPo taskChainPo = new TaskChainPo();
            taskChainPo.setAreaId(amr.getAreaId());
            taskChainPo.setAmrId(amr.getLongId());
            taskChainPo.setFromDetail(getName());
            taskChainPo.setName(TaskTypeEnum.CHARGE.getDesc());
            taskChainPo.setComeFrom(0);
            taskChainPo.setFromDetail(getName());
            taskChainPo.setRepeatFlag(false);
            taskChainPo.setStatus(TaskChainStatusEnum.NO_EXECUTE.getStatus());
            taskChainPo.setPriority(Integer.MAX_VALUE);
            taskChainPo.setCreateTime(new Date());
            taskChainPo.setReplaceable(false);
            taskChainMapper.insert(taskChainPo);

            VertexPo vertexPo = transform.getVertexPo();

            TaskPo taskPo = new TaskPo();
            // Sequence 0 because this task is the only step in the chain.
            taskPo.setSequence(0d);
            taskPo.setAction(TaskTypeEnum.CHARGE.getStatus());
            taskPo.setAmrId(amr.getLongId());
            taskPo.setCreateTime(new Date());
            taskPo.setEndPointCode(vertexPo.getCode());
            taskPo.setMapId(vertexPo.getMapId());
            // The chain id is read after the insert above; the task is linked to the chain through
            // it.
            taskPo.setTaskChainId(taskChainPo.getId());
            taskPo.setStatus(TaskStatusEnum.NO_EXECUTE.getStatus());
            taskPo.setCreateTime(new Date());
            taskMapper.insert(taskPo);

            // The pile records the chain that holds it and is saved, and the history entry links
            // the pile, the AMR and the chain.
            charge.getChargePilePo().setTaskChainId(taskChainPo.getId());
            charge.saveOrUpdate();

            ChargePileHistory.updateChargePileOccupiedHistory(charge.getChargePilePo().getId(),amr.getLongId(),taskChainPo.getId());

        } catch (Exception e) {
            // Any exception is logged and turned into false, so it does not reach the caller.
            logger.error("insert charge task happen error => ", e);
            return false;
        }
        return true;
    }
    
}
