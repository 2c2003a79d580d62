/*
 * Handles robot request messages by mapping the request flag to a call on the registered AMR, with
 * params 0 meaning true. Flag 1 asks for a full recharge, 2 for trusteeship mode and 3 for
 * obstacle avoidance. Requests from robots the FleetManager does not hold are ignored.
 */
package com.raltafen.rcs.core.comm.bizhandlers;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.comm.AbstractMessageHandler;
import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RequestMessageHandler extends AbstractMessageHandler {

    @Resource
    private FleetManager fleetManager;

    private Map<String, Long> uuidCache = new ConcurrentHashMap<>(64);
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    protected void doHandle(Channel channel, LXMessage.RobotMessage robotMessage) {
        LXMessage.Request request = robotMessage.getRequest();
        if (!validateUUID(request)) {
            logger.warn("Discard this Request packet because uuid is repeated: [{}]", JSONObject.toJSON(robotMessage));
            return;
        }
        // A request from a robot not yet registered, for example one whose heartbeat has not
        // registered it, returns here without logging.
        AbstractAmr amr = fleetManager.getAmr(robotMessage.getRobotId());
        if (amr == null) {
            return;
        }
        // For example, flag 2 with params 0 calls reqTrusteeShipMode(true), while params 1 or any
        // other nonzero value passes false. Other flags reach the empty default and change
        // nothing.
        int flag = request.getFlag();
        int params = request.getParams();
        switch (flag) {
            case 1:
                amr.reqFullRecharge(params == 0);
                break;
            case 2:
                amr.reqTrusteeShipMode(params == 0);
                break;
            case 3:
                amr.reqObstacleAvoid(params == 0);
                break;
            default:

        }
    }

    @Override
    public LXMessage.RobotMessage.RobotMessageCase handleType() {
        return LXMessage.RobotMessage.RobotMessageCase.REQUEST;
    }

    /**
     * 暂不做排重校验，始终返回 true
     */
    private boolean validateUUID(LXMessage.Request request) {
        return true;
    }

}
