package com.raltafen.rcs.web.plugin.analysis.battery.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.AmrBatteryLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.param.BatteryPowerChangeParam;
import com.raltafen.rcs.web.plugin.analysis.battery.model.po.AmrBatteryLogPo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.AmrBatteryLogVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryChargeTimesVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryCountVo;
import com.raltafen.rcs.web.plugin.analysis.battery.model.vo.BatteryLogPageConditionsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 电池日志数据访问层
 */
@Repository
public interface AmrBatteryLogMapper extends GenericRepository<AmrBatteryLogPo> {

    /**
     * 获取小车电池状态对象
     *
     * @return 小车电池状态对象
     */
    BatteryCountVo selectBatteryCount();

    /**
     * 获取电池日志分页条件
     *
     * @return List<BatteryLogPageConditionsVo> 电池日志分页条件
     */
    List<BatteryLogPageConditionsVo> selectBatteryLogPageConditions();

    /**
     * 获取机器人电池充电统计情况
     *
     * @param param 机器人电池充电统计参数
     * @return 机器人电池充电统计列表
     */
    List<BatteryChargeTimesVo> selectBatteryChargeTimes(@Param("param") BatteryPowerChangeParam param);


    /**
     * 分页获取电池管理列表信息
     *
     * @param pageParam 分页入参
     * @return List<AmrBatteryLogVo> 电池管理列表信息
     */
    List<AmrBatteryLogVo> selectPage(@Param("pageParam") AmrBatteryLogPageParam pageParam);

    /**
     * 清除电池日志
     */
    long deleteBatteryLog();
}
