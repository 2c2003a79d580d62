/*
 * Once a minute, checks each online AMR against its time-charge configurations and dispatches a
 * charge through the inherited doFire. For each AMR, the first configuration whose withInConfig
 * holds and whose window today has no executed charge task triggers one attempt. The remaining
 * configurations are then skipped, whether or not that attempt succeeded.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.model.TaskPo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TimeChargeStrategy extends LowPowerChargeStrategy {

    private static final String TIME_CHARGE_STRATEGY = "定时充电";

    /**
     * 60,000 ms, used as both the initial delay and the period.
     */
    private static final long TIME_INTERVAL = 1000 * 60;

    private static final Logger logger = LoggerFactory.getLogger(TimeChargeStrategy.class);

    @Resource
    private FleetManager fleetManager;

    @Resource
    private TaskMapper taskMapper;

    private Timer timer;

    @Override
    public String getName() {
        return TIME_CHARGE_STRATEGY;
    }

    @Override
    public boolean start() {
        timer = new Timer();
        // Timer.schedule with a period uses fixed-delay timing on a single background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An exception escaping a TimerTask kills the Timer thread and stops every later
                // run, so it is logged here instead.
                try {
                    plan();
                } catch (Exception e) {
                    logger.error("time charge plan failed", e);
                }
            }
        }, TIME_INTERVAL, TIME_INTERVAL);

        return true;
    }

    @PreDestroy
    private void destroy() {
        timer.cancel();
    }

    @Override
    public boolean fire(AbstractAmr amr) {
        return false;
    }

    private void plan() {
        List<AbstractAmr> amrs = fleetManager.getOnlineAmr();

        // 校验是否满足充电要求
        for (AbstractAmr amr : amrs) {
            List<AmrTimeChargeConfig> amrTimeChargeConfigs = AmrTimeChargeConfig.get(amr.getLongId());
            for (AmrTimeChargeConfig amrTimeChargeConfig : amrTimeChargeConfigs) {
                if (amrTimeChargeConfig.withInConfig() && !isChargedWithTime(amr, amrTimeChargeConfig)) {
                    super.doFire(amr);
                    break;
                }
            }
        }
    }

    /**
     * 校验今天的强制充电时段内是否已有执行过的充电任务
     */
    private boolean isChargedWithTime(AbstractAmr amr, AmrTimeChargeConfig amrTimeChargeConfig) {

        LocalDate now = LocalDate.now();
        // LocalTime.parse expects ISO text such as 08:00 or 08:00:30. Anything else throws, and
        // the catch in start then aborts the whole pass.
        LocalDateTime startTime = LocalDateTime.of(now, LocalTime.parse(amrTimeChargeConfig.getAmrTimeChargeConfigPo().getForceChargeStartTime()));
        LocalDateTime endTime = LocalDateTime.of(now, LocalTime.parse(amrTimeChargeConfig.getAmrTimeChargeConfigPo().getForceChargeEndTime()));

        FilterExample filterExample = new FilterExample();
        // For a 12:00 to 14:00 window, this matches rows for this AMR with executed status and
        // charge action created between 12:00 and 14:00 today. Any such row counts as already
        // charged.
        filterExample.createCriteria().andFieldEqualTo("amr_id", amr.getId()).andFieldEqualTo("status", TaskStatusEnum.EXECUTED.getStatus())
                .andFieldEqualTo("action", TaskTypeEnum.CHARGE.getStatus()).andFieldBetween("create_time", startTime, endTime);

        List<TaskPo> ret = taskMapper.selectByExample(filterExample);

        return ret.size() > 0;
    }

}
