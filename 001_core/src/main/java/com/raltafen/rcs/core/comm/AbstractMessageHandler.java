/*
 * Lets each subclass claim one robot message case. handle compares the message's case with
 * handleType(), runs doHandle only on a match and returns whether it did. clean does nothing
 * unless a subclass overrides it.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.comm.bizhandlers.IMessageHandler;
import com.raltafen.rcs.core.comm.protocol.LXMessage;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessageHandler implements IMessageHandler {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public boolean handle(Channel channel, LXMessage.RobotMessage robotMessage) {
        if (handleType().equals(robotMessage.getRobotMessageCase())) {
            doHandle(channel, robotMessage);
            return true;
        }
        return false;
    }

    @Override
    public void clean(String robotId) {

    }

    protected abstract void doHandle(Channel channel, LXMessage.RobotMessage robotMessage);
}
