/*
 * Handles task-control responses from robots by calling cancelOff on the matching registered AMR.
 * Responses from robots the FleetManager does not hold are ignored.
 */
package com.raltafen.rcs.core.comm.bizhandlers;

import com.raltafen.rcs.core.comm.AbstractMessageHandler;
import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;

import io.netty.channel.Channel;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TaskControlMessageHandler extends AbstractMessageHandler {
    @Resource
    private FleetManager fleetManager;


    @Override
    protected void doHandle(Channel channel, LXMessage.RobotMessage robotMessage) {
        String robotId = robotMessage.getRobotId();
        AbstractAmr amr = fleetManager.getAmr(robotId);
        if (amr == null) {
            return;
        }
        int result = robotMessage.getTaskControlResponse().getResult();
        if (result == 0) {
            amr.cancelOff();
        } else {
            amr.cancelOff();
        }
    }

    @Override
    public LXMessage.RobotMessage.RobotMessageCase handleType() {
        return LXMessage.RobotMessage.RobotMessageCase.TASK_CONTROL_RESPONSE;
    }

    /**
     * This handler keeps no per-robot state, so clean does nothing. Unlike the heartbeat handler,
     * it does not unregister the robot.
     */
    @Override
    public void clean(String robotId) {

    }
}
