/*
 * Computes a work-time ratio for each detail of the time-statistics rows and can export those rows
 * as an Excel download. getAmrTimeStatics loads parent rows with their details from the mapper and
 * sets each detail's ratio in place. exportAmrTimeStatics calls that method, so the sheet carries
 * the same ratios, then fills an .xls template with the rows.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.service.impl;

import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.rcs.core.utils.JxlsUtils;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrTimeStaticsMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrTimeStaticsParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrTimeStaticsInfoVo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrTimeStaticsVo;
import com.raltafen.rcs.web.plugin.analysis.amr.service.AmrTimeStaticsService;

import java.io.IOException;
import java.math.BigDecimal;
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
 * @ClassName AmrTimeStaticsServiceImpl.java
 * @Description 车辆运行时间统计
 */
@Service
public class AmrTimeStaticsServiceImpl implements AmrTimeStaticsService {

    /** 模板地址 */
    private static final String VEHICLE_TIME_LIST_TEMPLATE = "/template/vehicle_time_list_template.xls";
    @Resource
    AmrTimeStaticsMapper amrTimeStaticsMapper;


    @Override
    public List<AmrTimeStaticsInfoVo> getAmrTimeStatics(AmrTimeStaticsParam amrTimeStaticsParam) {

        // The mapper returns parent rows, each holding a details list; a null result or null
        // details list is passed through unchanged rather than replaced by an empty list.
        List<AmrTimeStaticsInfoVo> amrTimeStaticsInfoVoList = amrTimeStaticsMapper.getAmrTimeStatics(amrTimeStaticsParam);

        if (amrTimeStaticsInfoVoList != null) {

            amrTimeStaticsInfoVoList.forEach(m -> {
                List<AmrTimeStaticsVo> details = m.getDetails();
                if (details != null) {
                    details.forEach(e -> {
                        double actionTime = e.getWorkTime();
                        // The ratio is work time over the sum of work, charge and rest time, as a
                        // percentage; e.g. work 3, charge 1 and rest 0 give 3 / 4 * 100 = 75.0.
                        double totalTime = (e.getWorkTime() + e.getChargeTime() + e.getRestTime());

                        // A zero total would give NaN for 0 / 0, and new BigDecimal throws on NaN,
                        // so such details get a ratio of 0 instead.
                        if (totalTime != 0) {
                            double actionRadio = (actionTime / totalTime) * 100;
                            BigDecimal decimal = new BigDecimal(actionRadio);
                            // Rounds half up to two decimals; e.g. 1 / 3 * 100 = 33.333... becomes
                            // 33.33.
                            double desc1 = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            e.setActionRadio(desc1);
                        } else {
                            e.setActionRadio(0d);
                        }
                    });
                }
            });
        }
        return amrTimeStaticsInfoVoList;
    }

    @Override
    public void exportAmrTimeStatics(AmrTimeStaticsParam amrTimeStaticsParam, HttpServletResponse response) throws IOException {
        List<AmrTimeStaticsInfoVo> amrTimeStatics = getAmrTimeStatics(amrTimeStaticsParam);

        // When no rows come back, nothing is written: no content type, header or body is set on
        // the response.
        if (CollectionUtils.isNotEmpty(amrTimeStatics)){
            Map<String,Object> result = new HashMap<>(amrTimeStatics.size());
            result.put("list", amrTimeStatics);
            // 设置要下载的文件的名称
            response.setContentType("application/vnd.ms-excel");
            // The file name is a URL-encoded prefix, then today's date as yyyy-MM-dd, then .xls,
            // so the header holds only ASCII.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("稼动率-", StandardCharsets.UTF_8) + DateUtil.formatToPattern(new Date(),"yyyy-MM-dd") +".xls");
            // The template is read from the classpath and filled from the map, whose list key
            // holds the rows with their computed ratios.
            JxlsUtils.exportExcel(this.getClass().getResourceAsStream(VEHICLE_TIME_LIST_TEMPLATE), response.getOutputStream(), result);
        }
    }
}
