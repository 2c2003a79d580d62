/*
 * Each day at 23:00:00 server time (cron "0 0 23 * * ?"), a Spring-scheduled method asks
 * AmrBatteryLogService to delete battery logs. It brackets the call with start and end log lines
 * stamped in yyyy-MM-dd HH:mm:ss. Which rows get deleted is decided by the service.
 */
package com.raltafen.rcs.web.plugin.analysis.battery.job;

import com.raltafen.rcs.web.plugin.analysis.battery.service.AmrBatteryLogService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时清除电池日志job
 */
@Component
public class TimedClearBatteryLogJob {

    private static final Logger log = LoggerFactory.getLogger(TimedClearBatteryLogJob.class);
    @Autowired
    AmrBatteryLogService amrBatteryLogService;

    /**
     * 每天23点定时清除电池日志
     */
    @Scheduled(cron = "0 0 23 * * ?")
    public void timedClearBatteryLogJob() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = sdf.format(new Date());
        log.info("{}定时清除电池日志定时任务已经开启!", startTime);
        // The check below unboxes this Boolean, so the service must not return null here.
        Boolean result = amrBatteryLogService.deleteBatteryLog();
        if (!result) {
            log.info("{}定时清除电池日志定时任务失败!", startTime);
        }
        // This is taken after the delete returns, so the two stamps bracket the whole deletion.
        String endTime = sdf.format(new Date());
        log.info("{}定时清除电池日志定时任务已经结束!", endTime);
    }
}
