package com.raltafen.rcs.web.plugin.amr.service;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.amr.models.param.AmrTaskChainTypeConfigParam;
import com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrTaskChainTypeConfigParam;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrTaskChainTypeConfigVo;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Implementations return a BaseResponse whose message reports the outcome of add and delete.
 * findAll returns every config, and findPageList returns one page chosen by the parameter.
 */
@Service
public interface AmrTaskChainTypeConfigService {
    /**
     * 添加接口
     *
     * @param param 参数
     * @return 添加提示信息
     */
    BaseResponse add(AmrTaskChainTypeConfigParam param);

    /**
     * 删除接口
     *
     * @param id 数据id
     * @return 删除提示信息
     */
    BaseResponse delete(Long id);

    /**
     * 查询所有
     *
     * @return 查询结果
     */
    BaseResponse<List<AmrTaskChainTypeConfigVo>> findAll();

    /**
     * 分页查询
     *
     * @param param 参数
     * @return 结果集
     */
    BaseResponse<Page<AmrTaskChainTypeConfigVo>> findPageList(SelectAmrTaskChainTypeConfigParam param);
}
