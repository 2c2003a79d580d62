package com.raltafen.rcs.web.plugin.analysis.battery.service;

import com.github.pagehelper.PageInfo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.AmrBatteryLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.BatteryPowerChangeParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.AmrBatteryLogVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryChargeTimesVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryCountVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryLogPageConditionsVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryPowerChangeVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryTemperatureVo;

import java.util.List;

/**
 * @Description: 车辆电池日志相关操作接口类
 */
public interface AmrBatteryLogService {

    /**
     * @description 获取车辆电量数量统计
     * @return total 总电池数量
     * @return online 在线电池数量
     */
    BatteryCountVo getBatteryCount();

    /**
     * @description 获取查询电池日志筛选条件
     */
    List<BatteryLogPageConditionsVo> getBatteryLogPageConditions();

    /**
     * @description 分页查询电池日志数据
     */
    PageInfo<AmrBatteryLogVo> getAmrBatteryLogPage(AmrBatteryLogPageParam amrBatteryLogPageParam);

    /**
     * @description 获取车辆电池电量变化分析数据
     * @return BatteryPowerChangeVo
     */
    List<BatteryPowerChangeVo> getAmrBatteryPowerChange(BatteryPowerChangeParam param);

    /**
     * @description 电池充电次数统计
     * @return BatteryChargeTimesVo
     */
    List<BatteryChargeTimesVo> getBatteryChargeTimes(BatteryPowerChangeParam param);

    /**
     * @description 电池温度统计表
     */
    List<BatteryTemperatureVo> getBatteryTemperature(BatteryPowerChangeParam param);

    /**
     * @description 删除电池日志
     */
    Boolean deleteBatteryLog();
}
