/*
 * Serves battery analytics by reading battery-log rows through AmrBatteryLogMapper and reshaping
 * them for the client. The paged query combines the rows with the FleetManager's live online list
 * and blanks the readings of offline AMRs. The charge-level and temperature queries share one
 * pipeline: build optional filters, load the logs and all AMR names, group the logs per AMR, sort
 * each group by time, and attach names. The count, filter-option and charge-count methods return
 * the mapper's results as they are.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.web.common.utils.BeanCopyUtil;
import com.raltafen.rcs.web.plugin.analysis.battery.mapper.AmrBatteryLogMapper;
import com.raltafen.rcs.web.plugin.analysis.battery.model.bo.BatteryPowerChangeBo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.bo.BatteryTemperatureBo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.AmrBatteryLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.BatteryPowerChangeParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.po.AmrBatteryLogPo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.AmrBatteryLogVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryChargeTimesVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryCountVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryLogPageConditionsVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryPowerChangeVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryTemperatureVo;
import com.raltafen.rcs.web.plugin.analysis.battery.service.AmrBatteryLogService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @Description: 车辆电池日志相关操作接口类实现类
 */
@Service
public class AmrBatteryLogServiceImpl implements AmrBatteryLogService {

    /**
     * Used only to build an id-to-name map of AMRs for the series queries.
     */
    @Resource
    AmrMapper amrMapper;

    /**
     * Supplies the AMRs online right now; the paged query uses it to decide whether readings are
     * shown.
     */
    @Resource
    private FleetManager fleetManager;

    /**
     * Source of every battery-log read and of the delete.
     */
    @Resource
    AmrBatteryLogMapper amrBatteryLogMapper;

    /**
     * @description 获取车辆电量数量统计
     * @return total 总电池数量
     * @return online 在线电池数量
     */
    @Override
    public BatteryCountVo getBatteryCount() {
        return amrBatteryLogMapper.selectBatteryCount();
    }

    /**
     * @description 获取查询电池日志筛选条件
     */
    @Override
    public List<BatteryLogPageConditionsVo> getBatteryLogPageConditions() {
        return amrBatteryLogMapper.selectBatteryLogPageConditions();
    }

    /**
     * @description 分页查询电池日志数据
     */
    @Override
    public PageInfo<AmrBatteryLogVo> getAmrBatteryLogPage(AmrBatteryLogPageParam amrBatteryLogPageParam) {
        // PageHelper is started only for a page number above zero. With zero or below, the next
        // select runs unpaged and returns every matching row.
        if (amrBatteryLogPageParam.getCurrentPage() > 0) {
            PageHelper.startPage(amrBatteryLogPageParam.getCurrentPage(), amrBatteryLogPageParam.getPageSize());
        }
        // This must be the first query after startPage, because PageHelper applies paging to the
        // next select only.
        List<AmrBatteryLogVo> amrBatteryLogVos = amrBatteryLogMapper.selectPage(amrBatteryLogPageParam);
        if (CollectionUtils.isNotEmpty(amrBatteryLogVos)) {
            // Online ids are Strings while log amrIds are Longs, so each amrId is turned into text
            // before the lookup. For example, amrId 7 is looked up as "7".
            List<String> collect = fleetManager.getOnlineAmr().stream().map(AbstractAmr::getId).collect(Collectors.toList());
            // Fresh copies are built so that the rows returned by the mapper are left as they
            // were.
            List<AmrBatteryLogVo> amrBatteryLogVos1 = new ArrayList<>(amrBatteryLogVos.size());
            for (AmrBatteryLogVo i : amrBatteryLogVos) {
                AmrBatteryLogVo amrBatteryLogVo = new AmrBatteryLogVo();
                BeanCopyUtil.copyProperties(i, amrBatteryLogVo);
                // AMR not online: both readings become "--". For example, with only "3" online,
                // the row for AMR 7 shows "--" for battery and temperature.
                if (!collect.contains(String.valueOf(i.getAmrId()))) {
                    amrBatteryLogVo.setBatteryTemp("--");
                    amrBatteryLogVo.setCurrentBattery("--");
                }else {
                    amrBatteryLogVo.setBatteryTemp(String.valueOf(i.getBatteryTemp()));
                    amrBatteryLogVo.setCurrentBattery(String.valueOf(i.getCurrentBattery()));
                }
                amrBatteryLogVos1.add(amrBatteryLogVo);
            }
            // Total and pages come from the mapper's own page; the copied rows take the place of its rows.
            PageInfo<AmrBatteryLogVo> pageInfo = new PageInfo<>(amrBatteryLogVos);
            pageInfo.setList(amrBatteryLogVos1);
            return pageInfo;
        }
        // An empty result returns null, not an empty PageInfo, so callers must check for null.
        return null;
    }

    /**
     * @description 获取车辆电池电量变化分析数据
     * @return BatteryPowerChangeVo
     */
    @Override
    public List<BatteryPowerChangeVo> getAmrBatteryPowerChange(BatteryPowerChangeParam param) {
        // The list starts empty and stays empty when no log matches, so callers get [] rather than
        // null.
        List<BatteryPowerChangeVo> powerChangeVos = new ArrayList<>(16);
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Each filter is added only when it is non-empty, so with no filters every log row is
        // loaded.
        if (CollectionUtils.isNotEmpty(param.getAreaIds())) {
            criteria.andFieldIn("area_id", Lists.newArrayList(param.getAreaIds()));
        }
        if (CollectionUtils.isNotEmpty(param.getAmrIds())) {
            criteria.andFieldIn("amr_id", Lists.newArrayList(param.getAmrIds()));
        }
        // The time range applies only when both ends are present; a start time alone or an end
        // time alone is ignored.
        if (!StringUtils.isEmpty(param.getStartTime()) && !StringUtils.isEmpty(param.getEndTime())) {
            criteria.andFieldBetween("statistics_time", param.getStartTime(), param.getEndTime());
        }
        List<AmrBatteryLogPo> list = amrBatteryLogMapper.selectByExample(example);

        /* 根据车辆ID,获取车辆名称 */
        FilterExample example1 = new FilterExample();
        // Loads every AMR, since no criteria are added, and maps id to name. When ids repeat, the
        // merge function keeps the later name.
        Map<Long, String> amrIdNameMap = amrMapper.selectByExample(example1).stream().collect(Collectors.toMap(AmrPo::getId, AmrPo::getName, (k1, k2) -> k2));

        if (CollectionUtils.isNotEmpty(list)) {
            // Groups logs by AMR into a HashMap, so the order of the resulting Vos follows hash
            // order, not id or time.
            Map<Long, List<AmrBatteryLogPo>> batteryLogMap = list.stream().collect(Collectors.groupingBy(AmrBatteryLogPo::getAmrId));
            // Replacing a value for a key that already exists is not a structural change, so
            // writing back during keySet iteration is allowed.
            batteryLogMap.keySet().forEach(i -> {
                // Sorts oldest first. For example, AMR 3 with logs at 10:05 and 10:00 becomes the
                // series 10:00, 10:05.
                List<AmrBatteryLogPo> batteryLogPos = batteryLogMap.get(i).stream().sorted(Comparator.comparing(AmrBatteryLogPo::getStatisticsTime)).collect(Collectors.toList());
                batteryLogMap.put(i, batteryLogPos);
            });
            batteryLogMap.values().forEach(i -> {
                BatteryPowerChangeVo batteryPowerChangeVo = new BatteryPowerChangeVo();
                // The name slot starts as null and is filled in just below.
                List<BatteryPowerChangeBo> changeBos = i.stream().map(o -> new BatteryPowerChangeBo(o.getId(), o.getAmrId(), null, o.getCurrentBattery(), o.getStatisticsTime())).collect(Collectors.toList());
                /* 将车辆名称填充给各条记录 */
                changeBos.forEach(j -> {
                    // AMRs missing from the AMR table keep a null name rather than failing.
                    if (amrIdNameMap.containsKey(j.getAmrId())) {
                        j.setAmrName(amrIdNameMap.get(j.getAmrId()));
                    }
                });
                batteryPowerChangeVo.setPowerChangeBos(changeBos);
                powerChangeVos.add(batteryPowerChangeVo);
            });
        }
        return powerChangeVos;
    }

    /**
     * @description 电池充电次数统计
     * @return BatteryChargeTimesVo
     */
    @Override
    public List<BatteryChargeTimesVo> getBatteryChargeTimes(BatteryPowerChangeParam param) {
        // All filtering and grouping happens in the mapper; the param is passed through unchanged.
        List<BatteryChargeTimesVo> batteryChargeTimesVos = amrBatteryLogMapper.selectBatteryChargeTimes(param);
        return batteryChargeTimesVos;
    }

    /**
     * @description 电池温度统计表
     */
    @Override
    public List<BatteryTemperatureVo> getBatteryTemperature(BatteryPowerChangeParam param) {
        // Same pipeline as getAmrBatteryPowerChange, but each reading carries batteryTemp instead
        // of currentBattery.
        List<BatteryTemperatureVo> batteryTemperatureVos = new ArrayList<>(16);
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Each filter is added only when it is non-empty; the time range needs both ends.
        if (CollectionUtils.isNotEmpty(param.getAreaIds())) {
            criteria.andFieldIn("area_id", Lists.newArrayList(param.getAreaIds()));
        }
        if (CollectionUtils.isNotEmpty(param.getAmrIds())) {
            criteria.andFieldIn("amr_id", Lists.newArrayList(param.getAmrIds()));
        }
        if (!StringUtils.isEmpty(param.getStartTime()) && !StringUtils.isEmpty(param.getEndTime())) {
            criteria.andFieldBetween("statistics_time", param.getStartTime(), param.getEndTime());
        }
        List<AmrBatteryLogPo> list = amrBatteryLogMapper.selectByExample(example);

        /* 根据车辆ID,获取车辆名称 */
        FilterExample example1 = new FilterExample();
        // Name lookup over all AMRs; for repeated ids the later name wins.
        Map<Long, String> amrIdNameMap = amrMapper.selectByExample(example1).stream().collect(Collectors.toMap(AmrPo::getId, AmrPo::getName, (k1, k2) -> k2));

        if (CollectionUtils.isNotEmpty(list)) {
            // One group per AMR, in HashMap iteration order.
            Map<Long, List<AmrBatteryLogPo>> batteryLogMap = list.stream().collect(Collectors.groupingBy(AmrBatteryLogPo::getAmrId));
            batteryLogMap.keySet().forEach(i -> {
                // Each AMR's temperatures are sorted oldest first before being wrapped.
                List<AmrBatteryLogPo> batteryLogPos = batteryLogMap.get(i).stream().sorted(Comparator.comparing(AmrBatteryLogPo::getStatisticsTime)).collect(Collectors.toList());
                batteryLogMap.put(i, batteryLogPos);
            });
            batteryLogMap.values().forEach(i -> {
                BatteryTemperatureVo batteryTemperatureVo = new BatteryTemperatureVo();
                List<BatteryTemperatureBo> changeBos = i.stream().map(o -> new BatteryTemperatureBo(o.getId(), o.getAmrId(), null, o.getBatteryTemp(), o.getStatisticsTime())).collect(Collectors.toList());
                /* 将车辆名称填充给各条记录 */
                changeBos.forEach(j -> {
                    // An AMR without a matching AMR row keeps a null name.
                    if (amrIdNameMap.containsKey(j.getAmrId())) {
                        j.setAmrName(amrIdNameMap.get(j.getAmrId()));
                    }
                });
                batteryTemperatureVo.setBatteryTempBos(changeBos);
                batteryTemperatureVos.add(batteryTemperatureVo);
            });
        }
        return batteryTemperatureVos;
    }

    /**
     * @description 删除电池日志
     */
    @Override
    public Boolean deleteBatteryLog() {
        long deleteNum = amrBatteryLogMapper.deleteBatteryLog();
        // Any count of zero or more returns true, so deleting nothing still reports success. Only
        // a negative count would give false.
        return deleteNum >= 0;
    }

}
