/*
 * Netty outbound encoder that turns each Message into one UDP DatagramPacket. It logs the
 * destination, robot id and formatted message to the "videoLog" logger, then wraps the protobuf
 * bytes of the Content's RobotMessage in a buffer addressed to the Message's receive address.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.utils.FormatUtils;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RobotMessageToDatagramEncoder extends MessageToMessageEncoder<Message> {
    private  Logger logger = LoggerFactory.getLogger("videoLog");


    @Override
    protected void encode(ChannelHandlerContext ctx, Message msg, List<Object> out) {
        LXMessage.RobotMessage robotMessage = msg.getMessage().getRobotMessage();
        InetSocketAddress addr = msg.getReceive();
        //当执行发送时打印发送记录
        log(robotMessage,addr);
        // Unpooled.wrappedBuffer wraps the serialized byte array rather than allocating a separate
        // pooled buffer.
        DatagramPacket datagramPacket = new DatagramPacket(Unpooled.wrappedBuffer(robotMessage.toByteArray()), addr);
        out.add(datagramPacket);
    }

    private void log(LXMessage.RobotMessage robotMessage, InetSocketAddress addr) {
        logger.info("Send message to [@{}:{}]; Amr is [{}]; Message is [{}]",addr.getAddress().getHostAddress(),addr.getPort(),robotMessage.getRobotId(),FormatUtils.format(robotMessage));
    }

}
