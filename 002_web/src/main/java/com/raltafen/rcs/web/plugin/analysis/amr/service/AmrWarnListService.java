package com.raltafen.rcs.web.plugin.analysis.amr.service;

import com.github.pagehelper.PageInfo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrNameAndWarnNameIdBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrWarnLogBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrWarnLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.WarnStatisticalVo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.WarnTypeVo;

import java.util.List;

/**
 * Warn types and warn logs: the full type list, a paged fuzzy log search, statistics per AMR
 * between two time strings, and the AMR name and warn name lookup done before each warn message is
 * pushed.
 */
public interface AmrWarnListService{

    /**
     * 获取所有异常信息
     * @return
     */
    List<WarnTypeVo> getWarnList();


    /**
     * 分页模糊查询异常信息
     * @param amrWarnLogParam
     * @return
     */
    PageInfo<AmrWarnLogBo> getWarnLogPage(AmrWarnLogPageParam amrWarnLogParam);

    /**
     * 报警统计
     * @param amrIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<WarnStatisticalVo> getWarnStatistical(List<Long> amrIds, String startTime, String endTime);

    /**
     * 通过amrId 和 warnListId 获取 amrName 和 warnName
     * @param amrId
     * @param warnListId
     * @return
     */
    AmrNameAndWarnNameIdBo getAmrNameAndWarnNameId(Long amrId, Long warnListId);
}
