/*
 * Decides on each timer run which online amrs go to rest and where. A restable amr that is
 * recharging is skipped unless highBatteryRest allows it. Otherwise it qualifies once its idle
 * time passes its configured or default limit, or at once when highBatteryRest holds. Amrs already
 * at a rest station are left alone, and the chosen station's first vertex becomes the target
 * passed to amr.rest. Stations picked earlier in a run are passed on, so later amrs in the same
 * run get other stations.
 */
package com.raltafen.rcs.core.rest;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.BatteryLevelEnum;
import com.raltafen.rcs.core.brain.AmrIdleTimer;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.rest.service.AmrRestService;
import com.raltafen.rcs.core.task.DefaultTaskMatcher;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Every 5 s, sends idle online amrs that are not at a rest station to the best free rest station.
 * Runs as its subclass TimeRestJobExtend, the one bean of the two, so a single timer runs the pass.
 */
public class TimeRestJob implements InitializingBean, DisposableBean {

    private static final Logger logger = LoggerFactory.getLogger(TimeRestJob.class);

    @Resource
    private AmrIdleTimer amrIdleTimer;
    @Resource
    private FleetManager fleetManager;
    @Resource
    private DefaultTaskMatcher taskMatcher;
    @Resource
    private AmrRestService amrRestService;

    private static final long TIME_INTERVAL = 5000;

    private Timer timer;

    /**
     * Timer时间任务
     */
    public void newTimeRest() {

        try {
            // Rebuilt on each run, so stations claimed in one run are free again in the next.
            List<Long> occupiedRestStationIds = Lists.<Long>newArrayList();
            List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();
            for (AbstractAmr amr : onlineAmr) {
                if (amr.restable()) {
                    if (amr.isRecharging() && !highBatteryRest(amr)) {
                        //充电的车,不符合充电按钮的车不进行休息
                        continue;
                    }
                    // The default idle limit applies unless the amr's config sets one; with idle
                    // 60, an idle time of 61 qualifies and 60 does not, since the test is strict.
                    long idleTime = amrIdleTimer.getIdleTime(amr.getId());
                    // 获取当前amr配置的空闲后等待多久自动去休息的时间
                    int idle = ProgramConstant.AMR_REST_IDLE_TIME;
                    // 获取机器人休息配置
                    AmrRestConfig amrRestConfig = AmrRestConfig.get(amr.getId());
                    if (amrRestConfig.getAmrRestConfigPo() != null) {
                        if (amrRestConfig.getAmrRestConfigPo().getIdle() != null) {
                            idle = amrRestConfig.getAmrRestConfigPo().getIdle();
                        }
                    }
                    if (idleTime > idle || highBatteryRest(amr)) {

                        if (amrRestService.atAnyRestStation(amr)) {
                            continue;
                        }
                        AmrRestStation bestRestStation = amrRestService.getBestRestStation(amrRestConfig, amr, occupiedRestStationIds);
                        if (bestRestStation == null || bestRestStation.getAmrRestStationPo() == null) {
                            continue;
                        }
                        LinkedList<Vertex> vertices = bestRestStation.parseRestVertex();
                        if (vertices.isEmpty()) {
                            continue;
                        }
                        logger.info("amr [{}] choice best restStation [{}]", amr.getId(), bestRestStation.getAmrRestStationPo().getId());

                        // 机器人已在休息点上, 不派休息任务
                        if (!amrRestService.newIsAtVertex(amr, vertices)) {
                            logger.info("amr [{}] idle time = " + idleTime + " , dispatch rest task to restStation [{}]", amr.getId(), bestRestStation.getAmrRestStationPo().getId());
                            // This return ends the whole run, not only this amr, so amrs later in
                            // the list wait for the next run.
                            if (taskMatcher.withInChargeConfigAndJustReceiveCharge(amr)) {
                                logger.info("amr withInChargeConfig And Just Receive Charge");
                                return;
                            }
                            // 加入休息状态标记
                            amr.rest(vertices.getFirst());
                            // 加入当前使用的站点
                            occupiedRestStationIds.add(bestRestStation.getAmrRestStationPo().getId());
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception ends the rest of this run, but catching it keeps the Timer thread alive
            // for later runs.
            logger.error("timeRestJob exception ", e);
        }

    }

    @Override
    public void afterPropertiesSet() {
        // The first run comes after one interval, then runs repeat every TIME_INTERVAL ms on the
        // Timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                newTimeRest();
            }

        }, TIME_INTERVAL, TIME_INTERVAL);
    }

    @Override
    public void destroy() {
        // Cancels future runs; a run already in progress finishes.
        timer.cancel();
    }

    /**
     * 充电的小车 满充按钮且电量为100, 或者未满充时电量高于三级, 则可以去休息
     */
    private boolean highBatteryRest(AbstractAmr amr) {
        // Only recharging amrs can pass: with full charge set they need exactly 100 percent,
        // otherwise a battery level above THIRD_LEVEL. For example, a full-charge amr at 99
        // percent keeps charging.
        if (amr.isRecharging()) {
            if (amr.withFullCharge()) {
                return amr.withFullCharge() && amr.getBatteryPercentile() == 100;
            }
            return amr.getBatteryLevel().moreThan(BatteryLevelEnum.THIRD_LEVEL);
        }
        return false;
    }
}
