/*
 * Contract for a handler of one robot message case: handle a message from a channel, report which
 * case it serves, and release per-robot state.
 */
package com.raltafen.rcs.core.comm.bizhandlers;

import com.raltafen.rcs.core.comm.protocol.LXMessage;

import io.netty.channel.Channel;

public interface IMessageHandler {

    boolean handle(Channel channel, LXMessage.RobotMessage robotMessage);

    LXMessage.RobotMessage.RobotMessageCase handleType();

    void clean(String robotId);
}
