/*
 * Builds filtered, newest-first, paged queries over operation log rows and turns a page of them
 * into an Excel download. getOperationLogList turns an OperationLogSelectParam into a
 * FilterExample plus row bounds and runs them through the mapper. exportUserLog reuses that query
 * and passes its rows to a spreadsheet template under the key "list".
 */
package com.raltafen.rcs.web.plugin.analysis.operation.service;

import com.github.pagehelper.PageRowBounds;
import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.rcs.core.utils.JxlsUtils;
import com.raltafen.rcs.web.plugin.analysis.operation.mapper.OperationLogMapper;
import com.raltafen.rcs.web.plugin.analysis.operation.model.param.OperationLogSelectParam;
import com.raltafen.rcs.web.plugin.analysis.operation.model.po.OperationLogPo;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OperationLogService {
    @Autowired
    private OperationLogMapper operationLogMapper;
    /**
     * The leading slash makes getResourceAsStream look up the template from the classpath root,
     * not from this class's package.
     */
    private static final String USER_LOG_TEMPLATE="/template/operation_log_template.xls";
    public Page<OperationLogPo> getOperationLogList(OperationLogSelectParam param) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // The time range is applied only when both ends are non-empty; with only a start or only
        // an end, no time filter is added at all.
        if(!StringUtils.isEmpty(param.getStartTime()) && !StringUtils.isEmpty(param.getEndTime())){
            criteria.andFieldBetween("operation_time",param.getStartTime(),param.getEndTime());
        }
        if(!StringUtils.isEmpty(param.getOperationName())) {
            criteria.andFieldEqualTo("operation_name", param.getOperationName());
        }
        // A null user type skips this filter, while 0 is a real code and is filtered on.
        if(param.getUserType()!=null) {
            criteria.andFieldEqualTo("user_type", param.getUserType());
        }
        example.setOrderByClause("id DESC");
        example.setOrderByClause("id DESC");
        // Page number and size come straight from the parameter; the same row bounds limit the
        // query and then build the Page metadata.
        PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(param.getCurrentPage(),param.getPageSize());
        List<OperationLogPo> list = operationLogMapper.selectByExampleWithRowbounds(example,pageRowBounds);
        return PaginatorHelper.convertListToPage(list,pageRowBounds);
    }

    public void exportUserLog(OperationLogSelectParam param,HttpServletResponse response) throws IOException {
        Page<OperationLogPo> operationLogList = getOperationLogList(param);
        List<OperationLogPo> data = operationLogList.getData();
        // An empty page sets no content type, header or body, so the client gets an empty
        // response.
        if(CollectionUtils.isNotEmpty(data)) {
            Map<String, Object> result = new HashMap<>(data.size());
            result.put("list", data);
            //设置下载
            response.setContentType("application/vnd.ms-excel");
            // Only the filename prefix is URL-encoded as UTF-8, so its non-ASCII text survives in
            // the header; the yyyy-MM-dd date of the call and ".xls" are added without encoding.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("系统操作日志-", StandardCharsets.UTF_8) + DateUtil.formatToPattern(new Date(), "yyyy-MM-dd")+".xls");
            // The template stream, the response output stream and the model map holding "list" are
            // passed to JxlsUtils together.
            JxlsUtils.exportExcel(this.getClass().getResourceAsStream(USER_LOG_TEMPLATE), response.getOutputStream(), result);
        }
    }

}
