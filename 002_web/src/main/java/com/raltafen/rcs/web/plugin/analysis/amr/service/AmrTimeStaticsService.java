/*
 * Declares the AMR task statistics service. One method returns statistics rows for a parameter
 * object; the other writes an export for such a parameter to the servlet response and may throw
 * IOException.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.service;

import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrTimeStaticsParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrTimeStaticsInfoVo;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface AmrTimeStaticsService{

    /**
     *  查询amr 任务统计
     * @param amrTimeStaticsParamDto
     * @return
     */
    List<AmrTimeStaticsInfoVo> getAmrTimeStatics(AmrTimeStaticsParam amrTimeStaticsParamDto);

    /**
     * 导出amr 任务统计
     * @param amrTimeStaticsParamDto
     */
    void exportAmrTimeStatics(AmrTimeStaticsParam amrTimeStaticsParamDto, HttpServletResponse response) throws IOException ;

}
