/*
 * Runs a full dispatch pass of the RCS brain every second on its own named thread, starting after
 * a short delay, and stops the thread when the bean is destroyed. Only one thread runs the passes,
 * so two passes never overlap.
 */
package com.raltafen.rcs.core.brain;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AmrDispatchTrigger {
    private final static Logger logger = LoggerFactory.getLogger(AmrDispatchTrigger.class);

    @Resource
    private RCSBrain rcsBrain;

    /**
     * 单线程定时调度
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
            r -> {
                Thread thread = new Thread(r);
                thread.setName("amr-dispatch-schedule");
                return thread;
            });

    @PostConstruct
    public void trigger() {
        // First run 5 seconds after startup, then once a second; at a fixed rate, a pass that
        // takes longer than a second delays the next one rather than running beside it.
        scheduledExecutorService.scheduleAtFixedRate(() -> {
            // The catch is needed because a fixed-rate task that throws is never run again, which
            // would stop all later dispatch passes.
            try {
                rcsBrain.doFullDispatch();
            } catch (Exception e) {
                logger.warn("amr dispatch failed", e);
            }
        }, 5, 1, TimeUnit.SECONDS);
    }

    @PreDestroy
    private void destroy() {
        scheduledExecutorService.shutdownNow();
    }

}
