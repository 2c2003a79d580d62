/*
 * Reacts to AMR offline and online events by freeing traffic points and resetting the AMR's
 * connection state. An event for an AMR id that FleetManager does not return is ignored. An
 * unplanned offline keeps the AMR's current position lock, records a heartbeat-timeout exception
 * and marks the connection as gone. A manual offline releases every lock and clears the AMR's data
 * and heartbeat sequence. Going online reinitialises the AMR and frees its locks other than its
 * current one.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.base.exceptions.AmrHeartBeatTimeOutException;
import com.raltafen.rcs.core.comm.bizhandlers.HeartBeatMessageHandler;
import com.raltafen.rcs.core.event.AmrOfflineEvent;
import com.raltafen.rcs.core.event.AmrOnlineEvent;
import com.raltafen.rcs.core.event.Listener;
import com.raltafen.rcs.core.event.RCSEvent;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 对车辆上下线的反应
 */
@Component
public class AmrLineHandler implements Listener<AmrIdentity> {
    private static final Logger logger = LoggerFactory.getLogger(AmrLineHandler.class);

    @Resource
    private FleetManager fleetManager;

    @Resource
    private ITrafficStrategy trafficStrategy;

    @Resource
    private HeartBeatMessageHandler heartBeatMessageHandler;

    /**
     * 监听AmrOfflineEvent事件，对于掉线，释放车辆资源占用(车辆指向点占用，位置点占用)
     */
    @Override
    public void listener(RCSEvent<AmrIdentity> rcsEvent) {
        if (rcsEvent instanceof AmrOfflineEvent) {
            AmrOfflineEvent event = (AmrOfflineEvent) rcsEvent;
            AmrIdentity source = event.getSource();
            boolean manualOffline = event.isManualOffline();
            AbstractAmr amr = fleetManager.getAmr(source.getAmrId());
            if (null != amr) {
                logger.info("amr [" + amr.getId() + "] manualOffline = " + manualOffline + "  offline handler , release traffic vertex!");
                // Only an unplanned drop records a heartbeat timeout (code 50, level 1) and keeps
                // the AMR's own point, since it may still physically stand there.
                if (!manualOffline) {
                    amr.getAmrException().update(new AmrHeartBeatTimeOutException("连接超时", 50L));
                    // 车辆断开链接，释放车辆占用的其他点
                    trafficStrategy.releaseOtherLockedPoints(amr);
                    // 断开链接，将链接信息置空
                    amr.setConnectionId("#");
                } else {
                    // A manual offline means the AMR is taken out of the fleet, so every point it
                    // holds is released, not just the extra ones.
                    trafficStrategy.releaseAllLockedPointsOfAmr(amr);
                    // 车辆手动下线，车辆信息置空
                    amr.tryOffline();
                    // The heartbeat sequence for this id is cleared so a later reconnect starts
                    // counting afresh.
                    heartBeatMessageHandler.clearSeq(source.getAmrId());
                }
            }
        } else if (rcsEvent instanceof AmrOnlineEvent) {
            AmrOnlineEvent event = (AmrOnlineEvent) rcsEvent;
            AmrIdentity source = event.getSource();
            AbstractAmr amr = fleetManager.getAmr(source.getAmrId());
            if (null != amr) {
                // 初始化车辆传感器数据
                amr.tryOnline();
                logger.info("amr [" + amr.getId() + "]  online handler , occupy traffic vertex!");
                trafficStrategy.releaseOtherLockedPoints(amr);
            }
        }
    }
}
