/*
 * Binds a robot id to a Netty channel so callers can send a Content to that robot; write looks up
 * the robot's address in the channel's CommServer.AMR_IP_MAPPING attribute on each call.
 */
package com.raltafen.rcs.core.comm;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.Map;

public class Sender {

    private String robotId;

    private Channel channel;

    public Sender(String robotId, Channel channel) {
        this.robotId = robotId;
        this.channel = channel;
    }

    public void write(Message.Content content) {
        this.channel.writeAndFlush(new Message(getAddress(), content));
    }

    /**
     * Resolved on every call, so it follows the latest mapping, and it yields null when the robot
     * id has no entry.
     */
    public InetSocketAddress getAddress() {
        Map<String, InetSocketAddress> map = channel.attr(CommServer.AMR_IP_MAPPING).get();
        return map.get(this.robotId);
    }

}
