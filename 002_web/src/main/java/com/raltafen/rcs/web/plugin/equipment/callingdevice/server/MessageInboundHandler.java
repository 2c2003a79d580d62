/*
 * Reads each frame a calling device sends, offers it with the sender's IP to every registered
 * handler, and writes the frame back only if at least one of them accepts it.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.server;

import com.raltafen.rcs.web.plugin.equipment.callingdevice.handler.DeviceCallingHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hands each calling-device frame (6 bytes: [2] = 0x0a press, [4] = button bit mask, [5] = 0xBB)
 * with the sender's IP to the DeviceCallingHandler beans, and echoes the frame back as the
 * acknowledgement when a handler accepts it. One instance serves all connections.
 */
@ChannelHandler.Sharable
public class MessageInboundHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private final Logger logger = LoggerFactory.getLogger(MessageInboundHandler.class);

    @Autowired
    private List<DeviceCallingHandler> deviceCallingHandlers;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
        // Copies the bytes out of msg, which SimpleChannelInboundHandler releases after this
        // method, so the echoed buffer wraps this copy and not msg.
        byte[] message = ByteBufUtil.getBytes(msg);
        String ip = ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
        logger.info("calling device [{}] frame [{}]", ip, ByteBufUtil.hexDump(message));
        boolean accepted = false;
        // Every handler runs, even after one accepts, and a throwing handler is logged and
        // skipped. Example: results false, true, then an exception give accepted = true and a
        // reply.
        for (DeviceCallingHandler handler : deviceCallingHandlers) {
            try {
                accepted |= handler.handler(ip, message);
            } catch (Exception e) {
                logger.error("calling device [{}] handler {} failed", ip, handler.getClass().getSimpleName(), e);
            }
        }
        // When none accepts or all throw, nothing is sent back.
        if (accepted) {
            ctx.writeAndFlush(Unpooled.wrappedBuffer(message));
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("calling device connection {} failed", ctx.channel().remoteAddress(), cause);
        // Any pipeline error ends that connection.
        ctx.close();
    }
}
