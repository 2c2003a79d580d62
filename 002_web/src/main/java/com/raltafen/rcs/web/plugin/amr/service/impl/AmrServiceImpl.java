/*
 * Registers, queries and manages AMR vehicles for the web layer, keeping two copies of each
 * vehicle in step: the persisted record reached through Amr.getById and saved with update, and the
 * live AbstractAmr that fleetManager returns only while the vehicle is loaded there. Registration
 * validates through amrParamCheck, then adds the vehicle and its optional charge-pile and group
 * bindings in one transaction. Disabling cancels the vehicle's order and task chains and releases
 * its locked points and charge piles. Changing the area and deleting both refuse to act unless the
 * vehicle is disabled and fleetManager has no live instance of it.
 */
package com.raltafen.rcs.web.plugin.amr.service.impl;

import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.charge.AmrBindChargeConfig;
import com.raltafen.rcs.core.charge.AmrChargeConfigManager;
import com.raltafen.rcs.core.charge.AmrTimeChargeConfig;
import com.raltafen.rcs.core.charge.ChargePileManager;
import com.raltafen.rcs.core.charge.ChargePileModel;
import com.raltafen.rcs.core.charge.model.ChargePileModelPo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Amr;
import com.raltafen.rcs.core.fleet.AmrType;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.group.AmrGroup;
import com.raltafen.rcs.core.group.mapper.GroupMapper;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.core.rest.AmrRestConfig;
import com.raltafen.rcs.core.rest.AmrRestStation;
import com.raltafen.rcs.core.rest.service.AmrRestService;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.web.plugin.amr.mapper.custom.CustomAmrMapper;
import com.raltafen.rcs.web.plugin.amr.models.param.AmrRegisterParam;
import com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrParams;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrListVo;
import com.raltafen.rcs.web.plugin.amr.models.vo.DetailAmrVo;
import com.raltafen.rcs.web.plugin.amr.models.vo.OnlineAmrVo;
import com.raltafen.rcs.web.plugin.amr.service.AmrService;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;
import com.raltafen.rcs.web.plugin.task.services.TaskChainTemplateService;
import com.raltafen.rcs.web.plugin.task.services.TaskProcessService;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 小车相关.
 */
@Service
public class AmrServiceImpl implements AmrService {

    /** mapper. */
    @Resource
    private AmrMapper amrMapper;

    /** 自定义mapper. */
    @Resource
    private CustomAmrMapper customAmrMapper;

    /** 小车管理器. */
    @Resource
    private FleetManager fleetManager;

    /** 组mapper. */
    @Resource
    private GroupMapper groupMapper;

    /** 流量策略. */
    @Autowired
    private ITrafficStrategy iTrafficStrategy;

    /** 用户管理. */
    @Autowired
    private IdentityManage identityManage;

    /** 任务处理服务. */
    @Autowired
    private TaskProcessService taskProcessService;

    /** 充电桩管理. */
    @Autowired
    private ChargePileManager chargePileManager;

    /** 工艺任务链模板服务. */
    @Autowired
    private TaskChainTemplateService taskChainTemplateService;

    /** 小车休息配置服务. */
    @Autowired
    private AmrRestService amrRestService;

    /** 充电配置管理. */
    @Resource
    private AmrChargeConfigManager amrChargeConfigManager;

    /** 日志. */
    private static final Logger log = LoggerFactory.getLogger(AmrServiceImpl.class);

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#amrRegister(com.raltafen.rcs.web.plugin.amr.models.param.AmrRegisterParam)
     */
    @Override
    @Transactional
    public BaseResponse<Long> amrRegister(AmrRegisterParam param) {
        // 验证amr合法性
        BaseResponse baseResponse = amrParamCheck(param, false);
        // On a validation failure the failure response is returned unchanged, so its message
        // reaches the caller and nothing is added.
        if (!baseResponse.isState()) {
            return baseResponse;
        }
        // The id is read after Amr.add, so the bindings below use whatever id the record holds
        // once it has been added.
        BaseResponse<Long> amrResponse = Amr.add(param.getAmrPo());
        Long id = param.getAmrPo().getId();

        // 绑定充电桩
        if (param.getAmrBindChargeConfigPo() != null && (param.getAmrBindChargeConfigPo().getChargePileId() != null
                || param.getAmrBindChargeConfigPo().getChargePileModelId() != null)) {
            // A charge binding is stored only when it names a pile or a pile model. Its amrId is
            // overwritten with the new id, and amrParamCheck has already rejected a binding whose
            // non-null amrId differed from the vehicle's.
            param.getAmrBindChargeConfigPo().setAmrId(id);
            AmrBindChargeConfig.add(param.getAmrBindChargeConfigPo());
        }

        // 绑定分组
        if (param.getAmrGroupConfigPo() != null && param.getAmrGroupConfigPo().getGroupId() != null) {
            // A group binding is stored only when a group id is present, and that group's
            // existence was checked during validation.
            param.getAmrGroupConfigPo().setAmrId(id);
            AmrGroup.add(param.getAmrGroupConfigPo());
        }

        // The result of Amr.add is returned. The binding adds do not change the response.
        return amrResponse;
    }

    /**
     * 判断amr注册数据合法性.
     *
     * @param param    小车注册参数
     * @param isEditor 是否是更新
     * @return BaseResponse
     */
    private BaseResponse amrParamCheck(AmrRegisterParam param, boolean isEditor) {
        // The checks run in order and the first failure is returned. isEditor only relaxes the
        // duplicate-name and duplicate-MAC checks, and amrRegister always passes false.
        if (param.getAmrPo() == null) {
            return BaseResponse.buildFailedResponse("没有指定AmrPo属性，设备信息不存在");
        }
        // isNotEmpty rejects null and "" but does not trim, so a name of "  " passes this check.
        if (!StringUtils.isNotEmpty(param.getAmrPo().getName())) {
            return BaseResponse.buildFailedResponse("注册amr时,amr名称不能为空");
        }
        if (param.getAmrPo().getAreaId() == null) {
            return BaseResponse.buildFailedResponse("注册amr时,必须指定所属区域");
        }
        if (param.getAmrPo().getType() == null) {
            return BaseResponse.buildFailedResponse("注册amr时,amr类型不能为空");
        }
        if (param.getAmrBindChargeConfigPo() != null) {
            // A null amrId on the binding is allowed, because registration fills it in later. Only
            // a non-null amrId that differs from the vehicle id is rejected.
            if (param.getAmrBindChargeConfigPo().getAmrId() != null && !param.getAmrBindChargeConfigPo().getAmrId().equals(param.getAmrPo().getId())) {
                return BaseResponse.buildFailedResponse("绑定充电桩的小车与注册小车id不同");
            }
            // A pile id without a model id is rejected, for example pile 3 with model "". A model
            // id on its own is allowed.
            if (param.getAmrBindChargeConfigPo().getChargePileId() != null && !StringUtils.isNotEmpty(param.getAmrBindChargeConfigPo().getChargePileModelId())) {
                return BaseResponse.buildFailedResponse("绑定充电桩时需要指定充电桩类型");
            }
        }
        if (param.getAmrGroupConfigPo() != null && param.getAmrGroupConfigPo().getGroupId() != null) {
            FilterExample filterExample = new FilterExample();
            // The group is looked up by id, and an empty result means the group does not exist.
            filterExample.createCriteria().andFieldEqualTo("id", param.getAmrGroupConfigPo().getGroupId());
            List<GroupPo> groupPos = groupMapper.selectByExample(filterExample);
            if (groupPos.isEmpty()) {
                return BaseResponse.buildFailedResponse("指定组不存在： " + param.getAmrGroupConfigPo().getGroupId());
            }
        }
        // An Area whose AreaPo is null is treated as an unknown area id.
        Area area = Area.get(param.getAmrPo().getAreaId());
        if (area.getAreaPo() == null) {
            return BaseResponse.buildFailedResponse("指定区域不存在： " + param.getAmrPo().getAreaId());
        }
        FilterExample filterExample = new FilterExample();
        // 判断amr是否存在同名
        filterExample.createCriteria().andFieldEqualTo("name", param.getAmrPo().getName()).andFieldEqualTo("area_id", param.getAmrPo().getAreaId());
        // Name uniqueness is scoped to one area, so the same name may be registered in two
        // different areas.
        List<AmrPo> amrPos = amrMapper.selectByExample(filterExample);
        //如果是更新,并且更新的是同一个amr, 就避免重名
        if (isEditor && amrPos.size() != 0 && amrPos.get(0).getId().equals(param.getAmrPo().getId())) {
            // When editing, only the first matching row is compared with the edited vehicle. If it
            // is the same vehicle, that row is dropped so the vehicle does not clash with itself.
            amrPos.remove(0);
        }
        if (amrPos.size() != 0) {
            return BaseResponse.buildFailedResponse("区域 " + param.getAmrPo().getAreaId() + " 下,amr " + param.getAmrPo().getName() + " 已经注册");
        }
        // 判断amr mac地址是否存在
        if (param.getAmrPo().getMacAddress() != null) {
            // clear drops the name and area criteria so the same example can be reused. Unlike
            // names, a MAC address must be unique across all areas, and a null MAC skips the
            // check.
            filterExample.clear();
            filterExample.createCriteria().andFieldEqualTo("mac_address", param.getAmrPo().getMacAddress());
            amrPos = amrMapper.selectByExample(filterExample);
            //如果是更新,并且更新的是同一个amr, 就避免重mac
            if (isEditor && amrPos.size() != 0 && amrPos.get(0).getId().equals(param.getAmrPo().getId())) {
                amrPos.remove(0);
            }
            if (amrPos.size() != 0) {
                return BaseResponse.buildFailedResponse("mac地址：" + param.getAmrPo().getMacAddress() + "已经注册");
            }
        }
        // The success response carries the vehicle name. amrRegister discards it and returns the
        // result of Amr.add instead.
        return BaseResponse.buildSuccessfulResponse(param.getAmrPo().getName());
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#getAmrList(com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrParams)
     */
    @Override
    public BaseResponse<Page<AmrListVo>> getAmrList(SelectAmrParams param) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // With no area ids, an empty page with a total of 0 is returned without querying, so a
        // caller cannot list vehicles across all areas.
        if (CollectionUtils.isEmpty(param.getAreaIds())) {
            return BaseResponse.buildSuccessfulResponse(new Page(0L, Lists.newArrayList()));
        }
        criteria.andFieldIn("amr.area_id", Lists.newArrayList(param.getAreaIds()));
        if (StringUtils.isNotEmpty(param.getName())) {
            // The name is wrapped in % wildcards, so it matches as a substring anywhere in the
            // stored name.
            criteria.andFieldLike("amr.name", "%" + param.getName() + "%");
        }
        if (param.getType() != null) {
            criteria.andFieldEqualTo("amr.type", param.getType());
        }
        if (param.getAmrId() != null) {
            criteria.andFieldEqualTo("amr.id", param.getAmrId());
        }

        // With no group ids, only ungrouped vehicles are listed.
        if (CollectionUtils.isEmpty(param.getGroupIds())) {
            criteria.andFieldIsNull("group_id");
        } else {
            FilterExample.Criteria criteria11 = example.cloneAndOr(criteria).andFieldIn("group_id", Lists.newArrayList(param.getGroupIds()));
            criteria.andFieldIsNull("group_id");
            example.or(criteria11);
        }
        Page<AmrListVo> page;
        // Rows are paged only when both the page number and the page size are positive. Otherwise,
        // for example with currentPage 0, every matching row is returned and the total equals the
        // list size.
        if (param.getCurrentPage() > 0 && param.getPageSize() > 0) {
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(param.getCurrentPage(), param.getPageSize());
            List<AmrListVo> amrListVoList = customAmrMapper.selectAmrListVoWithRowbounds(example, pageRowBounds);
            page = PaginatorHelper.convertListToPage(amrListVoList, pageRowBounds);
        } else {
            List<AmrListVo> amrListVoList = customAmrMapper.selectAmrListVo(example);
            page = new Page(amrListVoList.size(), amrListVoList);
        }
        return BaseResponse.buildSuccessfulResponse(page);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#getDetailAmrVo(java.lang.Long)
     */
    @Override
    public BaseResponse<DetailAmrVo> getDetailAmrVo(Long id) {
        // The detail view is built from several lookups keyed by the vehicle id: the record, its
        // type, the bound pile and the bound pile models.
        AmrPo amrPo = Amr.getById(id).getAmrPo();
        DetailAmrVo detailAmrVo = new DetailAmrVo();
        detailAmrVo.setAmrPo(amrPo);
        //车种
        detailAmrVo.setAmrTypePo(AmrType.findById(amrPo.getType()));
        //充电桩
        detailAmrVo.setChargePilePo(AmrBindChargeConfig.getBindChargePile(id).getChargePilePo());
        //充电桩模型
        List<Long> chargeModelIds = AmrBindChargeConfig.get(id).parseModel();
        // All pile models are scanned, and those whose id appears in the binding's parsed model-id
        // list are kept.
        List<ChargePileModelPo> pileModelPos = ChargePileModel.getAll().stream().filter(e -> chargeModelIds.contains(e.getId())).collect(Collectors.toList());
        detailAmrVo.setChargePileModelPo(pileModelPos);
        //休息站配置
        AmrRestConfig.get(String.valueOf(id)).getAmrRestConfigPo();
        return BaseResponse.buildSuccessfulResponse(detailAmrVo);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#getOnlineAmr(java.lang.Long, java.lang.Long)
     */
    @Override
    public BaseResponse<List<OnlineAmrVo>> getOnlineAmr(Long areaId, Long mapId) {
        // The fleet's online list is filtered again with isOffline, so vehicles already marked
        // offline are dropped.
        List<AbstractAmr> abstractAmrs = fleetManager.getOnlineAmr();
        // The group ids come from identityManage and limit which grouped vehicles are shown below.
        List<Long> groupIds = identityManage.getGroupIds();
        // 过滤已经离线的小车
        abstractAmrs = abstractAmrs.stream().filter(amr -> !amr.isOffline()).collect(Collectors.toList());
        // mapId takes precedence over areaId. The group filter applies only when one of them is
        // given, so with both null every vehicle that is not offline is returned, whatever its
        // group. Ungrouped vehicles always pass the group test.
        if (mapId != null) {
            abstractAmrs = abstractAmrs.stream().filter(e -> (e.getGroupId() == null || groupIds.contains(e.getGroupId())) && mapId.equals(e.getMapId())).collect(Collectors.toList());
        } else if (areaId != null) {
            abstractAmrs = abstractAmrs.stream().filter(e -> (e.getGroupId() == null || groupIds.contains(e.getGroupId())) && areaId.equals(e.getAreaId())).collect(Collectors.toList());
        }
        List<OnlineAmrVo> onlineAmrVos = new ArrayList<>();
        abstractAmrs.forEach(e -> {
            OnlineAmrVo onlineAmrVo = new OnlineAmrVo(e);
            // Each view carries the points the traffic strategy currently holds locked for that
            // vehicle.
            onlineAmrVo.setLockedPoint(iTrafficStrategy.getLockedPointsOfAmr(e));
            onlineAmrVos.add(onlineAmrVo);
        });
        return BaseResponse.buildSuccessfulResponse(onlineAmrVos);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#enable(java.lang.Long, java.lang.Integer)
     */
    @Override
    public BaseResponse enable(Long id, Integer enable) {
        // enable is unboxed by the comparisons with 0, so it must not be null. Only 0 triggers the
        // cleanup, and any other value is simply stored.
        Amr amr = Amr.getById(id);
        AbstractAmr abstractAmr = fleetManager.getAmr(String.valueOf(id));
        if (abstractAmr != null) {
            // The live vehicle is updated first, and when disabling, its current order is
            // cancelled through cancelOn(false).
            abstractAmr.setEnbale(enable);
            if (enable == 0) {
                log.info("enable amr {} and cancel order", abstractAmr.getId());
                abstractAmr.cancelOn(false); // 取消订单
            }
        }
        // Task chains and charge piles are released by vehicle id, even when no live instance
        // exists. Locked points need the live instance, so they are released only when it exists.
        if (enable == 0) {
            // 取消此车相关所有工艺任务链的子任务
            taskProcessService.cancelTaskChains(new TaskCancelDto(id));
            // 释放锁定点
            if (abstractAmr != null) {
                iTrafficStrategy.releaseAllLockedPointsOfAmr(abstractAmr);
            }
            // 释放小车占用的充电桩
            chargePileManager.getChargePileByAmr(id).forEach(chargePile -> {
                chargePileManager.release(chargePile);
            });
        }
        // The persisted flag is written last, after all runtime cleanup has run.
        amr.getAmrPo().setEnable(enable);
        amr.update();
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#updateArea(java.lang.Long, java.lang.Long)
     */
    @Override
    public BaseResponse updateArea(Long id, Long areaId) {
        // Both a live instance and an enabled record block the change, and both give the same
        // message.
        AbstractAmr abstractAmr = fleetManager.getAmr(String.valueOf(id));
        if (abstractAmr != null) {
            return BaseResponse.buildFailedResponse("请先停用该小车, 并确认小车已离线");
        }
        Amr amr = Amr.getById(id);
        if (amr.getAmrPo().getEnable() != 0) {
            return BaseResponse.buildFailedResponse("请先停用该小车, 并确认小车已离线");
        }
        // 将小车充电桩绑定关系解绑
        AmrBindChargeConfig.get(id).updateAmrBind(null, null);

        amr.getAmrPo().setAreaId(areaId);
        // 将分组清空
        amr.getAmrPo().setGroupId(null);
        // 将工艺列表删除
        taskChainTemplateService.deleteByAmrId(id);
        amr.update();
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#deleteAmr(java.lang.Long)
     */
    @Override
    public BaseResponse<Long> deleteAmr(Long amrId) {
        // Deletion needs the same two conditions as changing the area. Dependent configurations
        // are removed first and the vehicle record is deleted last.
        AbstractAmr abstractAmr = fleetManager.getAmr(String.valueOf(amrId));
        Amr amr = Amr.getById(amrId);
        if (abstractAmr == null && amr.getAmrPo().getEnable() == 0) {
            // 解除小车与充电桩适配关系
            AmrBindChargeConfig.get(amrId).updateAdaptation(null);
            // 删除休息站配置
            AmrRestConfig.deleteByAmr(amrId);
            // 删除充电配置
            amrChargeConfigManager.deleteByAmr(amrId);
            // 删除定时充电配置
            AmrTimeChargeConfig.deleteByAmr(amrId);
            // 删除 amr工艺任务
            taskChainTemplateService.deleteByAmrId(amrId);
            // 删除amr_po
            amr.delete();
        } else {
            // A vehicle that is live or still enabled is left untouched.
            return BaseResponse.buildFailedResponse("请先停用该小车, 并确认小车已离线");
        }
        return BaseResponse.buildSuccessfulResponse(amrId);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#editorAmr(com.raltafen.rcs.core.fleet.model.AmrPo)
     */
    @Override
    public BaseResponse<Long> editorAmr(AmrPo amrPo) {
        // Only the name is copied from the argument, and every other field of amrPo is ignored.
        // The name is not checked against amrParamCheck's uniqueness rules here.
        Amr amr = Amr.getById(amrPo.getId());
        amr.getAmrPo().setName(amrPo.getName());
        amr.update();
        AbstractAmr abstractAmr = fleetManager.getAmr(String.valueOf(amrPo.getId()));
        if (abstractAmr != null) {
            // A live instance gets the new name too, so runtime views match the stored record.
            abstractAmr.setName(amrPo.getName());
        }
        return BaseResponse.buildSuccessfulResponse(amrPo.getId());
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#updateGroup(java.lang.Long, java.lang.Long)
     */
    @Override
    public BaseResponse updateGroup(Long id, Long groupId) {
        Amr amr = Amr.getById(id);
        // A null groupId stores null, which leaves the vehicle ungrouped and makes it match
        // getAmrList's group_id IS NULL branch. The group id is not checked for existence.
        amr.getAmrPo().setGroupId(groupId);
        amr.update();
        AbstractAmr abstractAmr = fleetManager.getAmr(String.valueOf(id));
        if (abstractAmr != null) {
            // The live instance is updated so getOnlineAmr's group filter sees the new group at
            // once.
            abstractAmr.setGroupId(groupId);
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     *
     * @see com.raltafen.rcs.web.plugin.amr.service.AmrService#goRest(java.lang.Long)
     */
    @Override
    public BaseResponse goRest(Long amrId) {
        AbstractAmr amr = fleetManager.getAmr(String.valueOf(amrId));
        // Only a live vehicle can be sent to rest, because the persisted record is not consulted
        // here.
        if (amr == null) {
            return BaseResponse.buildFailedResponse("小车[" + amrId + "]未找到!");
        }
        // A vehicle with a running task is refused, so its task is not interrupted.
        if (amr.getRunningTask() != null) {
            return BaseResponse.buildFailedResponse("小车[" + amrId + "]执行任务中!");
        }
        AmrRestConfig amrRestConfig = AmrRestConfig.get(amr.getId());
        // The best station is chosen from the vehicle's rest configuration, with an empty list
        // passed as the third argument.
        AmrRestStation bestRestStation = amrRestService.getBestRestStation(amrRestConfig, amr, Lists.newArrayList());
        if (bestRestStation == null || bestRestStation.getAmrRestStationPo() == null) {
            return BaseResponse.buildFailedResponse("小车[" + amrId + "]未找到休息站!");
        }

        // The station's vertices are parsed in order, and the first one becomes the destination.
        LinkedList<Vertex> vertices = bestRestStation.parseRestVertex();

        // When newIsAtVertex reports the vehicle already at the station's vertices, no move is
        // issued and a failure is returned.
        if (amrRestService.newIsAtVertex(amr, vertices)) {
            return BaseResponse.buildFailedResponse("小车[" + amrId + "]返回休息点失败!");
        } else {
            // getFirst needs at least one parsed vertex. The success response names the chosen
            // station.
            amr.rest(vertices.getFirst());
            return BaseResponse.buildSuccessfulResponse("小车[" + amrId + "]将要前往休息站" + bestRestStation.getAmrRestStationPo().getName());
        }
    }
}
