package com.raltafen.rcs.web.plugin.analysis.amr.service;

import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrWarnLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Storage of AMR warn logs. checkExist returns existing rows for one AMR among the given warn list
 * ids. The handler calls it before both inserting and closing.
 */
public interface AmrWarnLogService {

	/**
	 * 新增 amr异常
	 * @param amrWarnLogs
	 * @return
	 */
	boolean addAmrWarnLog(List<AmrWarnLogPo> amrWarnLogs);

	/**
	 * 关闭异常列表
	 * @param amrWarnLogs
	 * @return
	 */
	boolean closeAmrWarnLog(List<AmrWarnLogPo> amrWarnLogs);

	/**
	 * 判断数据库中是否存在异常
	 * @param amrId
	 * @param warnListIds
	 * @return
	 */
	List<AmrWarnLogPo> checkExist(Long amrId, List<Long> warnListIds);

	/**
	 *  导出异常日志的作用函数
	 * @param amrWarnLogParamDto
	 */
	void exportAmrWarnLog(AmrWarnLogPageParam amrWarnLogParamDto, HttpServletResponse response) throws IOException ;
}
