/*
 * Stores each AMR's chosen task chain types and keeps the live AMR's copy in step. add writes the
 * list to the database as a JSON array string, then sets it on the AMR that FleetManager holds.
 * delete removes the row and clears that AMR's in-memory list. Reads go the other way: the stored
 * JSON is parsed back into integer lists for the view objects, either for all rows or for a
 * filtered, paged query through the mapper.
 */
package com.raltafen.rcs.web.plugin.amr.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrTaskChainTypeConfig;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.mapper.AmrTaskChainTypeConfigMapper;
import com.raltafen.rcs.core.fleet.model.AmrTaskChainTypeConfigPo;
import com.raltafen.rcs.web.plugin.amr.models.param.AmrTaskChainTypeConfigParam;
import com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrTaskChainTypeConfigParam;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrTaskChainTypeConfigVo;
import com.raltafen.rcs.web.plugin.amr.service.AmrTaskChainTypeConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AmrTaskChainTypeConfigServiceImpl implements AmrTaskChainTypeConfigService {

    @Resource
    FleetManager fleetManager;

    @Resource
    AmrTaskChainTypeConfigMapper amrTaskChainTypeConfigMapper;

    @Override
    public BaseResponse add(AmrTaskChainTypeConfigParam param) {
        /*
         * 参数校验
         * */
        BaseResponse result = checkParamWhenAdd(param);
        // checkParamWhenAdd returns null only when every check passes, so any non-null value is
        // already a failure response to hand back.
        if (null != result) {
            return result;
        }

        //1:盛装AmrTaskChainTypeConfigPo
        AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo = new AmrTaskChainTypeConfigPo();
        // The AMR id arrives as a string, and Long.valueOf throws NumberFormatException if that
        // string is not a valid long.
        amrTaskChainTypeConfigPo.setAmrId(Long.valueOf(param.getAmrId()));
        // The list is stored as a JSON array: for example [1, 3] becomes the text "[1,3]", which
        // poTransferToVo parses back into integers.
        String taskChainTypeInfo = JSONObject.toJSONString(param.getTaskChainTypeList());
        amrTaskChainTypeConfigPo.setTaskChainTypeInfo(taskChainTypeInfo);

        //2: 执行持久化数据
        AmrTaskChainTypeConfig amrTaskChainTypeConfig = AmrTaskChainTypeConfig.findByAmrId(param.getAmrId());
        // When a row already exists for this AMR, its id is copied onto the new object, so
        // insertOrUpdate receives the stored row's id instead of none.
        if (null != amrTaskChainTypeConfig.getAmrTaskChainTypeConfigPo()) {
            amrTaskChainTypeConfigPo.setId(amrTaskChainTypeConfig.getAmrTaskChainTypeConfigPo().getId());
        }
        amrTaskChainTypeConfig.insertOrUpdate(amrTaskChainTypeConfigPo);

        //3: 设置AbstractAmr
        AbstractAmr amr = fleetManager.getAmr(param.getAmrId());
        // Memory is changed only after the row is written, and the same lookup has already passed
        // in checkParamWhenAdd.
        amr.setTaskChainTypeInfo(param.getTaskChainTypeList());

        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Checks run in order (null request, then missing or unknown AMR id, then empty type list),
     * and the first failure's message is returned.
     */
    private BaseResponse checkParamWhenAdd(AmrTaskChainTypeConfigParam param) {
        if (null == param) {

            return BaseResponse.buildFailedResponse("请求参数不能为空");
        } else {

            if (param.getAmrId() == null || (fleetManager.getAmr(param.getAmrId()) == null)) {
                return BaseResponse.buildFailedResponse("指定车辆不存在");
            }

            if (CollectionUtils.isEmpty(param.getTaskChainTypeList())) {
                return BaseResponse.buildFailedResponse("未指定需要配置的任务链类型信息");
            }

            return null;
        }

    }

    @Override
    public BaseResponse delete(Long id) {

        // The row is loaded first so that a missing id ends in a clear failure message and no
        // delete call is made.
        AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo = amrTaskChainTypeConfigMapper.selectByPrimaryKey(id);

        if (null == amrTaskChainTypeConfigPo) {
            return BaseResponse.buildFailedResponse("数据库不存在该数据,删除失败");
        }

        AmrTaskChainTypeConfig amrTaskChainTypeConfig = new AmrTaskChainTypeConfig();
        amrTaskChainTypeConfig.setAmrTaskChainTypeConfigPo(amrTaskChainTypeConfigPo);

        boolean delete = amrTaskChainTypeConfig.delete();

        if (delete) {
            /*
             * 将AbstractAmr上维持的数据删除
             * */
            Long amrId = amrTaskChainTypeConfig.getAmrTaskChainTypeConfigPo().getAmrId();
            AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
            if (null != amr) {
                amr.setTaskChainTypeInfo(null);
            }
        }


        return delete ?
                BaseResponse.buildSuccessfulResponse(null) :
                BaseResponse.buildFailedResponse();
    }

    @Override
    public BaseResponse<List<AmrTaskChainTypeConfigVo>> findAll() {
        List<AmrTaskChainTypeConfigPo> pos = AmrTaskChainTypeConfig.findAll();
        return BaseResponse.buildSuccessfulResponse(poTransferToVo(pos));
    }

    private List<AmrTaskChainTypeConfigVo> poTransferToVo(List<AmrTaskChainTypeConfigPo> poList) {
        List<AmrTaskChainTypeConfigVo> voList = new ArrayList<>();
        for (AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo : poList) {
            AmrTaskChainTypeConfigVo amrTaskChainTypeConfigVo = new AmrTaskChainTypeConfigVo();
            amrTaskChainTypeConfigVo.setId(amrTaskChainTypeConfigPo.getId());
            // Long ids become strings in the view, matching the string AMR ids taken by add and
            // FleetManager.
            amrTaskChainTypeConfigVo.setAmrId(String.valueOf(amrTaskChainTypeConfigPo.getAmrId()));

            String taskChainTypeInfo = amrTaskChainTypeConfigPo.getTaskChainTypeInfo();
            List<Integer> taskChainTypes = JSONObject.parseArray(taskChainTypeInfo, Integer.class);

            amrTaskChainTypeConfigVo.setTaskChainTypeList(taskChainTypes);
            voList.add(amrTaskChainTypeConfigVo);
        }
        return voList;

    }

    @Override
    public BaseResponse<Page<AmrTaskChainTypeConfigVo>> findPageList(SelectAmrTaskChainTypeConfigParam param) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Each supplied filter adds an amr_id condition to the same criteria; with neither filter,
        // no condition is added.
        if (null != param.getAmrId()) {

            criteria.andFieldEqualTo("amr_id", param.getAmrId());
        }
        // The area filter is part of the query, so the page and its total hold the area's rows
        // alone. An area without AMRs has none.
        if (null != param.getAreaId()) {
            List<AbstractAmr> amrList = fleetManager.getAmrList(param.getAreaId());
            List<Long> amrIds = amrList.stream().map(AbstractAmr::getLongId).collect(Collectors.toList());
            if (amrIds.isEmpty()) {
                return BaseResponse.buildSuccessfulResponse(new Page<>(0, new ArrayList<>()));
            }
            criteria.andFieldIn("amr_id", amrIds);
        }
        PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(param.getCurrentPage(), param.getPageSize());
        // A negative page number or page size discards the computed bounds, and the query runs
        // with offset 0 and limit 0.
        if (param.getCurrentPage() < 0 || param.getPageSize() < 0) {
            pageRowBounds = new PageRowBounds(0, 0);
        }
        List<AmrTaskChainTypeConfigPo> poList = amrTaskChainTypeConfigMapper.selectByExampleWithRowbounds(example,
                pageRowBounds);

        List<AmrTaskChainTypeConfigVo> voList = poTransferToVo(poList);
        // The page is built from the converted list and the same bounds that were passed to the
        // query.
        Page<AmrTaskChainTypeConfigVo> page = PaginatorHelper.convertListToPage(voList, pageRowBounds);

        return BaseResponse.buildSuccessfulResponse(page);
    }
}
