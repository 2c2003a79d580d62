/*
 * Turns each incoming datagram into a protobuf RobotMessage and logs it with the sender address.
 * It then records which address each robot id last spoke from in the channel's AMR_IP_MAPPING
 * attribute and passes the message on.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.utils.FormatUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.util.Attribute;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatagramToMessageDecoder extends MessageToMessageDecoder<DatagramPacket> {

    private Logger videoLogger = LoggerFactory.getLogger("videoLog");

    @Override
    protected void decode(ChannelHandlerContext ctx, DatagramPacket msg, List<Object> out) throws Exception {
        ByteBuf data = msg.content();
        // All readable bytes are copied out so the whole datagram is parsed as one message; a
        // malformed payload makes parseFrom throw.
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        LXMessage.RobotMessage robotMessage = LXMessage.RobotMessage.parseFrom(bytes);
        String robotId = robotMessage.getRobotId();

        InetSocketAddress address = msg.sender();
        log(robotMessage, address);

        Attribute<Map<String, InetSocketAddress>> attr = ctx.channel().attr(CommServer.AMR_IP_MAPPING);
        Map<String, InetSocketAddress> map = attr.get();
        //可以优化，引入超时进行清理,否则在无小车时会一直存在。
        if (map == null) {
            // compareAndSet lets only one map win; a thread that loses the race adopts the
            // winner's map, so no entries are lost.
            map = new ConcurrentHashMap<>(64);
            if (!attr.compareAndSet(null, map)) {
                map = attr.get();
            }
        }
        // A later datagram from the same robot id overwrites the stored address, so a robot that
        // changes address is followed.
        map.put(robotId, address);
        out.add(robotMessage);
    }

    private void log(LXMessage.RobotMessage robotMessage, InetSocketAddress addr) {
        videoLogger.info("Received Message From [@{}:{}]; Amr is [{}]; Message is: [{}]"
                , addr.getAddress().getHostAddress()
                , addr.getPort(), robotMessage.getRobotId(), FormatUtils.format(robotMessage));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        videoLogger.error("error occurs when handle message", cause);
    }

}
