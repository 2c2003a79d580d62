/*
 * REST endpoints under /ercs that act on an AMR paused by an exception; the AMR comes from the
 * amrId header through the filter and the argument resolver. Each handler returns an int code from
 * ResultConstants instead of using an HTTP status. A true result from
 * AmrContinuousHandle.currentHandle gives ROLLER_NOT_FINISH, and any thrown exception gives
 * SERVER_ERROR. skipTaskChain and skipTask follow the full order: check the pause, consult
 * currentHandle, clear the exception, act on the running task, then recover. The other endpoints
 * leave out some of these steps.
 */
package com.raltafen.rcs.core.controller;

import static com.raltafen.rcs.core.controller.ResultConstants.CLIENT_ERROR;
import static com.raltafen.rcs.core.controller.ResultConstants.ROLLER_NOT_FINISH;
import static com.raltafen.rcs.core.controller.ResultConstants.SERVER_ERROR;
import static com.raltafen.rcs.core.controller.ResultConstants.SUCCESS;

import com.raltafen.rcs.core.amrHandle.AmrContinuousHandle;
import com.raltafen.rcs.core.amrHandle.AmrHandleConfig;
import com.raltafen.rcs.core.base.annotations.RequestAmr;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.RunningTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ercs")
public class InnerController {

    private static final Logger logger = LoggerFactory.getLogger(InnerController.class);

    @Autowired
    AmrContinuousHandle amrContinuousHandle;

    @PostMapping("/skipTaskChain")
    public int skipTaskChain(@RequestAmr AbstractAmr abstractAmr) {
        logger.info("amr [" + abstractAmr.getId() + "] skip task chain.");
        try {
            // The skip, finish and retry endpoints require the AMR to be in exception pause.
            // Otherwise they return CLIENT_ERROR (4) and change nothing.
            if (!abstractAmr.isExpectionPause()) {
                return CLIENT_ERROR;
            }

            // When currentHandle returns true for BIG_SKIP, the handler returns ROLLER_NOT_FINISH
            // (6) before anything is cleared, so the AMR stays paused.
            if (amrContinuousHandle.currentHandle(abstractAmr, AmrHandleConfig.MethodNum.BIG_SKIP)) {
                return ROLLER_NOT_FINISH;
            }

            // Anything thrown from here on, for example a null running task, is caught below and
            // reported as SERVER_ERROR (3). By then the exception may already have been cleared
            // without recoverFromException having run.
            abstractAmr.clearException();
            RunningTask runningTask = abstractAmr.getRunningTask();
            runningTask.skipTaskChain();
            abstractAmr.recoverFromException();
            return SUCCESS;
        } catch (Exception e) {
            logger.error("inner error ", e);
            return SERVER_ERROR;
        }
    }

    @PostMapping("/skipTask")
    public int skipTask(@RequestAmr AbstractAmr abstractAmr) {
        logger.info("amr [" + abstractAmr.getId() + "] skip task.");
        try {
            if (!abstractAmr.isExpectionPause()) {
                return CLIENT_ERROR;
            }

            // This is the same gate as skipTaskChain but uses SMALL_SKIP. Afterwards the running
            // task skips a single task instead of the whole chain.
            if (amrContinuousHandle.currentHandle(abstractAmr, AmrHandleConfig.MethodNum.SMALL_SKIP)) {
                return ROLLER_NOT_FINISH;
            }
            abstractAmr.clearException();
            RunningTask runningTask = abstractAmr.getRunningTask();
            runningTask.skipTask();

            abstractAmr.recoverFromException();
            return SUCCESS;
        } catch (Exception e) {
            logger.error("inner error ", e);
            return SERVER_ERROR;
        }
    }

    /**
     * Unlike the skip and retry endpoints, finishing never consults AmrContinuousHandle, so only
     * the exception-pause check can refuse it.
     */
    @PostMapping("/finishTask")
    public int finishTask(@RequestAmr AbstractAmr abstractAmr) {
        logger.info("amr [" + abstractAmr.getId() + "] finish task.");
        try {
            if (!abstractAmr.isExpectionPause()) {
                return CLIENT_ERROR;
            }

            abstractAmr.clearException();
            RunningTask runningTask = abstractAmr.getRunningTask();
            runningTask.finishTask();
            abstractAmr.recoverFromException();
            return SUCCESS;
        } catch (Exception e) {
            logger.error("inner error ", e);
            return SERVER_ERROR;
        }
    }

    @PostMapping("/retry")
    public int retry(@RequestAmr AbstractAmr abstractAmr) {
        logger.info("amr [" + abstractAmr.getId() + "] retry.");
        try {
            if (!abstractAmr.isExpectionPause()) {
                return CLIENT_ERROR;
            }

            if (amrContinuousHandle.currentHandle(abstractAmr, AmrHandleConfig.MethodNum.RETRY)) {
                return ROLLER_NOT_FINISH;
            }

            // Retry leaves the running task untouched and only clears and recovers the AMR.
            abstractAmr.clearException();
            abstractAmr.recoverFromException();
            return SUCCESS;
        } catch (Exception e) {
            logger.error("inner error ", e);
            return SERVER_ERROR;
        }
    }

    /**
     * This endpoint has no exception-pause check. It also does not call recoverFromException after
     * clearing, unlike the other endpoints.
     */
    @PostMapping("/clearException")
    public int clearException(@RequestAmr AbstractAmr abstractAmr) {
        logger.info("amr [" + abstractAmr.getId() + "] clearException.");
        try {
            if (amrContinuousHandle.currentHandle(abstractAmr, AmrHandleConfig.MethodNum.CLEAR_EXCEPTION)) {
                return ROLLER_NOT_FINISH;
            }
            abstractAmr.clearException();
            return SUCCESS;
        } catch (Exception e) {
            logger.error("inner error ", e);
            return SERVER_ERROR;
        }
    }

}
