/*
 * Inserts, closes, looks up and exports vehicle warning log rows. addAmrWarnLog batch-inserts new
 * warnings, checkExist finds those of one vehicle still in state 0, and closeAmrWarnLog marks
 * given rows as state 1. exportAmrWarnLog writes one page, or all matching logs, into an .xls
 * template.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.service.impl;

import com.github.pagehelper.PageHelper;
import com.google.common.collect.Lists;
import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.utils.JxlsUtils;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrWarnLogMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrWarnLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrWarnLogVo;
import com.raltafen.rcs.web.plugin.analysis.amr.service.AmrWarnLogService;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 车辆预警日志
 *
 */
@Service
public class AmrWarnLogServiceImpl implements AmrWarnLogService {

    @Resource
    AmrWarnLogMapper amrWarnLogMapper;
    /**
     * 车辆预警日志位置
     */
    private static final String WARN_LOG_TEMPLATE = "/template/warn_log_template.xls";
    @Resource
    AmrMapper amrMapper;
    @Override
    public boolean addAmrWarnLog(List<AmrWarnLogPo> amrWarnLogPo) {
        // Null or empty input returns false without touching the database; otherwise success means
        // the insert count reported by the mapper equals the number of rows given.
        if (CollectionUtils.isNotEmpty(amrWarnLogPo)){
            int insert = amrWarnLogMapper.batchInsert(amrWarnLogPo);
            return ((amrWarnLogPo.size()) == insert);
        }
        return false;
    }

    @Override
    public boolean closeAmrWarnLog(List<AmrWarnLogPo> removeAmrWarnLogs) {
        for(AmrWarnLogPo removeAmrWarnLog : removeAmrWarnLogs) {
            // Each row gets the current time and state 1, then is updated on its own by primary
            // key, so the objects passed in must carry their ids.
            removeAmrWarnLog.setCloseTime(new Date());
            //设置预警为消除状态   类型(0=未处理,1=处理)
            removeAmrWarnLog.setWarnState(1);
            amrWarnLogMapper.updateByPrimaryKey(removeAmrWarnLog);
        }
        // The result is true whatever the individual updates report.
        return true;
    }

    @Override
    public List<AmrWarnLogPo> checkExist(Long amrId, List<Long> warnListIds) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Only rows in state 0 for the given vehicle match; a null or empty id list leaves out the
        // warn list condition and returns all of that vehicle's open warnings.
        criteria.andFieldEqualTo("warn_state", 0);
        criteria.andFieldEqualTo("amr_id", amrId);
        if(CollectionUtils.isNotEmpty(warnListIds)) {
            criteria.andFieldIn("warn_list_id",Lists.newArrayList(warnListIds));
        }

        return amrWarnLogMapper.selectByExample(example);
    }

    @Override
    public void exportAmrWarnLog(AmrWarnLogPageParam param, HttpServletResponse response) throws IOException {
        // A current page of 0 or below exports every matching row; otherwise only the requested
        // page is exported.
        if(param.getCurrentPage() > 0) {
            PageHelper.startPage(param.getCurrentPage(), param.getPageSize());
        }
        List<AmrWarnLogVo> list = amrWarnLogMapper.selectPage(param);
        Map<String,Object> result = new HashMap<>(list.size());
        result.put("list", list);

        // 设置要下载的文件的名称
        response.setContentType("application/vnd.ms-excel");
        // Unlike the time statistics export, an empty result still sends a file, rendered with an
        // empty list.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("系统异常日志-", StandardCharsets.UTF_8) + DateUtil.formatToPattern(new Date(), "yyyy-MM-dd") +".xls");
        // The template receives the rows under the key list.
        JxlsUtils.exportExcel(this.getClass().getResourceAsStream(WARN_LOG_TEMPLATE), response.getOutputStream(), result);
    }
}
