package com.raltafen.rcs.web.plugin.amr.service;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.web.plugin.amr.models.param.AmrRegisterParam;
import com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrParams;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrListVo;
import com.raltafen.rcs.web.plugin.amr.models.vo.DetailAmrVo;
import com.raltafen.rcs.web.plugin.amr.models.vo.OnlineAmrVo;

import java.util.List;

/**
 * 小车相关.
 */
public interface AmrService {
    /**
     * 小车注册.
     *
     * @param param 注册参数
     * @return 注册是否成功
     */
    BaseResponse<Long> amrRegister(AmrRegisterParam param);

    /**
     * 小车列表查询条件小车列表.
     *
     * @param param
     * @return 小车列表
     */
    BaseResponse<Page<AmrListVo>> getAmrList(SelectAmrParams param);

    /**
     * 获取小车详细数据.
     *
     * @param id 小车id
     * @return 小车详细数据
     */
    BaseResponse<DetailAmrVo> getDetailAmrVo(Long id);

    /**
     * 获取在线小车.
     *
     * @param areaId 区域id
     * @param mapId  地图id
     * @return 在线的小车
     */
    BaseResponse<List<OnlineAmrVo>> getOnlineAmr(Long areaId, Long mapId);

    /**
     * 启用停用小车.
     *
     * @param id
     * @param enable
     * @return BaseResponse
     */
    BaseResponse enable(Long id, Integer enable);

    /**
     * 更新小车的区域.
     *
     * @param id
     * @param areaId
     * @return BaseResponse
     */
    BaseResponse updateArea(Long id, Long areaId);

    /**
     * 删除小车.
     *
     * @param amrId
     * @return BaseResponse<Long>
     */
    BaseResponse<Long> deleteAmr(Long amrId);

    /**
     * 编辑小车通用信息.
     *
     * @param amrPo
     * @return BaseResponse<Long>
     */
    BaseResponse<Long> editorAmr(AmrPo amrPo);

    /**
     * 移动分组.
     *
     * @param id      小车id
     * @param groupId 分组id
     * @return BaseResponse
     */
    BaseResponse updateGroup(Long id, Long groupId);

    /**
     * 返回待命.
     *
     * @param amrId 小车id
     * @return BaseResponse
     */
    BaseResponse goRest(Long amrId);
}
