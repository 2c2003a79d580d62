/*
 * Rolls out version updates to online amrs in two stages on a single-thread scheduler started
 * after injection. An amr that needs an update is first stopped from taking dispatch tasks. On a
 * later run, once it is stopped, idle and at a rest station, updateVersion is called. Nothing is
 * scheduled without an INoumenonVersionOp bean, and the CLOSE_NOUMENON_VERSION_UPDATE flag is read
 * on each run and shuts the scheduler down.
 */
package com.raltafen.rcs.core.noumenon;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.rest.service.AmrRestService;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoumenonManager {

    private static final Logger logger = LoggerFactory.getLogger(NoumenonManager.class);

    @Autowired(required = false)
    private INoumenonVersionOp iNoumenonVersionOp;
    @Resource
    private FleetManager fleetManager;
    @Autowired
    private AmrRestService amrRestService;

    private ScheduledExecutorService versionCheckExecutorService = Executors.newSingleThreadScheduledExecutor();

    @PostConstruct
    public void handler() {
        logger.info("noumenon version update switch is :{}", ProgramConstant.CLOSE_NOUMENON_VERSION_UPDATE);
        if (iNoumenonVersionOp == null) {
            return;
        }
        // Runs at once, then every NOUMENON_VERSION_CHECKER_TIMER seconds converted to
        // milliseconds, e.g. 2.5 gives 2500; with a fixed rate on one thread, a slow run delays
        // the next instead of overlapping it.
        versionCheckExecutorService.scheduleAtFixedRate(() -> {
            if (ProgramConstant.CLOSE_NOUMENON_VERSION_UPDATE) {
                logger.info("noumenon version update switch is :{}", true);
                versionCheckExecutorService.shutdown();
                return;
            }
            // Catching here keeps the schedule alive, since an exception escaping a periodic task
            // cancels all its later runs.
            try {
                List<AbstractAmr> onlineAmr = fleetManager.getOnlineAmr();
                if (!onlineAmr.isEmpty()) {
                    for (AbstractAmr amr : onlineAmr) {
                        if (iNoumenonVersionOp.needUpdate(amr.getId())) {
                            if (amr.isStopDispatchTask()) {
                                if (amr.isIdle() && amrRestService.atAnyRestStation(amr)) {
                                    iNoumenonVersionOp.updateVersion(amr.getId());
                                }
                            } else {
                                amr.stopDispatchTask();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.info("noumenon version update error ", e);
            }
        }, 0, (long) (ProgramConstant.NOUMENON_VERSION_CHECKER_TIMER * 1000), TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    private void destroy() {
        // Interrupts a run in progress as well as cancelling later ones.
        versionCheckExecutorService.shutdownNow();
    }
}
