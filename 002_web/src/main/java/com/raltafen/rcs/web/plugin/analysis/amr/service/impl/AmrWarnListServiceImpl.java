/*
 * Serves warning definitions and warning logs for analysis screens. getWarnList groups enabled
 * definitions by type. getWarnLogPage pages log rows through PageHelper and copies them into
 * another bean type while keeping the page totals. getWarnStatistical counts logs per definition
 * and per vehicle within an optional time range and vehicle set, then adds each definition's share
 * and running share of the total. groupByWarnId does the counting and appends to the caller's
 * list, so getWarnStatistical sorts that list afterwards.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.common.utils.BeanCopyUtil;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrWarnListMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.mapper.AmrWarnLogMapper;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrNameAndWarnNameIdBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrWarnLogBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.WarnLogCountOfAmrBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.WarnTypeBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrWarnLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnListPo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrWarnLogVo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.WarnStatisticalVo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.WarnTypeVo;
import com.raltafen.rcs.web.plugin.analysis.amr.service.AmrWarnListService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 车辆预警日志
 * @ClassName AmrWarnListServiceImpl.java
 */
@Service
public class AmrWarnListServiceImpl implements AmrWarnListService {
    @Resource
    AmrWarnListMapper amrWarnListMapper;
    @Resource
    AmrWarnLogMapper amrWarnLogMapper;

    @Override
    public List<WarnTypeVo> getWarnList() {
        List<WarnTypeVo> warnList = Lists.newArrayList();
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria1 = filterExample.createCriteria();
        // Only definitions whose enable column equals 1 are listed.
        criteria1.andFieldEqualTo("enable", 1);
        List<AmrWarnListPo> amrWarnListPos = amrWarnListMapper.selectByExample(filterExample);
        if (CollectionUtils.isEmpty(amrWarnListPos)) return warnList;
        List<WarnTypeBo> warnTypeBos = amrWarnListPos.stream().map(i ->
                new WarnTypeBo(i.getWarnType(), i.getId(), i.getWarnName())
        ).collect(Collectors.toList());
        // Definitions with a null type are dropped here, and groupingBy builds a HashMap, so the
        // order of the returned type groups is not fixed.
        Map<String, List<WarnTypeBo>> warnMap = warnTypeBos.stream().filter(i -> i.getWarnType()!=null).collect(Collectors.groupingBy(WarnTypeBo::getWarnType));
        warnMap.keySet().forEach(e -> {
            WarnTypeVo warnTypeVo = new WarnTypeVo();
            warnTypeVo.setWarnType(e);
            warnTypeVo.setWarnTypeBoList(warnMap.get(e));
            warnList.add(warnTypeVo);
        });
        return warnList;
    }

    @Override
    public PageInfo<AmrWarnLogBo> getWarnLogPage(AmrWarnLogPageParam pageParam) {
        // PageHelper paging applies only to the next query on this thread; a current page of 0 or
        // below skips it, so selectPage returns every matching row.
        if(pageParam.getCurrentPage() > 0) {
            PageHelper.startPage(pageParam.getCurrentPage(), pageParam.getPageSize());
        }
        List<AmrWarnLogVo> amrWarnLogVos = amrWarnLogMapper.selectPage(pageParam);
        if (CollectionUtils.isNotEmpty(amrWarnLogVos)) {
            List<AmrWarnLogBo> amrWarnLogBos = new ArrayList<>(amrWarnLogVos.size());
            amrWarnLogVos.stream().forEach(i -> {AmrWarnLogBo amrWarnLogBo = new AmrWarnLogBo();
                BeanCopyUtil.copyProperties(i, amrWarnLogBo);
                amrWarnLogBos.add(amrWarnLogBo);
            });
            // Total and pages come from the mapper's own page; the copied rows take the place of its rows.
            PageInfo pageInfo = new PageInfo<>(amrWarnLogVos);
            pageInfo.setList(amrWarnLogBos);
            return pageInfo;
        }
        // An empty or null query result gives a fresh PageInfo with no rows.
        return new PageInfo<>();
    }

    @Override
    public AmrNameAndWarnNameIdBo getAmrNameAndWarnNameId(Long amrId, Long warnListId) {
        return amrWarnListMapper.selectAmrNameAndWarnNameId(amrId, warnListId);
    }

    @Override
    public List<WarnStatisticalVo> getWarnStatistical(List vehicleIdList, String startTime, String endTime) {
        List<WarnStatisticalVo> warnStatisticalVoList = Lists.newArrayList();
        FilterExample exampleStatistical = new FilterExample();
        FilterExample.Criteria criteria = exampleStatistical.createCriteria();
        // 不选择时间段查询全部
        if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
            criteria.andFieldBetween("start_time",startTime,endTime);
        }
        // A null or empty vehicle list means no vehicle condition.
        if ( !CollectionUtils.isEmpty(vehicleIdList)) {
            criteria.andFieldIn("amr_id",vehicleIdList);
        }
        // 1. 查询总预警列表
        List<AmrWarnLogPo> amrWarnLogsSum = amrWarnLogMapper.selectByExample(exampleStatistical);
        if (CollectionUtils.isEmpty(amrWarnLogsSum)) return warnStatisticalVoList;
        // countSum counts every matched log, including logs whose definition lookup finds nothing
        // in groupByWarnId and which get no entry, so the running share reaches 100 only when
        // every definition is found.
        long countSum = amrWarnLogsSum.size();

        // 2. 预警分组
        groupByWarnId(warnStatisticalVoList, amrWarnLogsSum);

        // 3. 排序
        List<WarnStatisticalVo> list = warnStatisticalVoList.stream().sorted(Comparator.comparing(WarnStatisticalVo::getId)).collect(Collectors.toList());

        // 4. 计次占比
        NumberFormat numberFormat = NumberFormat.getInstance();
        //  设置保留一位小数点
        numberFormat.setMaximumFractionDigits(1);
        // Sorting by definition id fixes the order, which matters because the running share
        // accumulates in list order.
        Long countAccumulate = 0L;
        for (WarnStatisticalVo warnStatisticalVo : list) {
            countAccumulate = countAccumulate + warnStatisticalVo.getCount();
            // Counts are cast to float before dividing, so there is no integer division, and are
            // formatted in the default locale to at most one decimal; e.g. counts 1 and 2 out of 3
            // give shares 33.3 and 66.7 and running shares 33.3 and 100.
            String percentage = numberFormat.format((float) warnStatisticalVo.getCount() / countSum * 100);
            String percentageSum = numberFormat.format((float) countAccumulate / countSum * 100);
            warnStatisticalVo.setPercentage(percentage);
            warnStatisticalVo.setPercentageSum(percentageSum);
        }
        return list;
    }

    /**
     * Adds one entry for each distinct warn list id that resolves to a definition, holding its id,
     * name, log count and a per-vehicle breakdown; each distinct id costs its own primary-key
     * query.
     */
    private void groupByWarnId(List<WarnStatisticalVo> warnStatisticalVoList, List<AmrWarnLogPo> amrWarnLogsSum) {
        Map<Long, List<AmrWarnLogPo>> amrWarnLogsMap = amrWarnLogsSum.stream().collect(Collectors.groupingBy(AmrWarnLogPo::getWarnListId));
        amrWarnLogsMap.forEach((k,v) ->{
            // 根据warn_list_id查询warn_name
            AmrWarnListPo amrWarnListPo = amrWarnListMapper.selectByPrimaryKey(k);
            // Ids with no definition row are skipped, so their logs appear in no entry.
            if (ObjectUtils.isNotEmpty(amrWarnListPo)) {
                WarnStatisticalVo warnStatisticalVo = new WarnStatisticalVo();
                List<WarnLogCountOfAmrBo> warnLogCountOfAmrBos = Lists.newArrayList();
                warnStatisticalVo.setId(amrWarnListPo.getId());
                warnStatisticalVo.setWarnName(amrWarnListPo.getWarnName());
                warnStatisticalVo.setCount((long) v.size());
                // 4. 根据amrId分组
                Map<Long, List<AmrWarnLogPo>> groupByAmrIdMap = v.stream().collect(Collectors.groupingBy(AmrWarnLogPo::getAmrId));
                groupByAmrIdMap.forEach((k1,v1) -> {
                    WarnLogCountOfAmrBo countOfAmrBo = new WarnLogCountOfAmrBo();
                    countOfAmrBo.setId(k1);
                    countOfAmrBo.setCount((long)v1.size());
                    warnLogCountOfAmrBos.add(countOfAmrBo);
                });
                warnStatisticalVo.setWarnLogCountOfVehicleList(warnLogCountOfAmrBos);
                warnStatisticalVoList.add(warnStatisticalVo);
            }
        });
    }
}
