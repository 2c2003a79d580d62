/*
 * Sends each decoded robot message to every IMessageHandler bean found in the Spring context. It
 * also tells all of them to clean up a robot's state when that robot shuts down or goes idle.
 * Events are then passed on down the pipeline.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.comm.bizhandlers.IMessageHandler;
import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.utils.SpringContextUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;

public class CommInboundHandler extends SimpleChannelInboundHandler<LXMessage.RobotMessage> {
    private List<IMessageHandler> handlers;

    public CommInboundHandler() {
        // The bean list is fetched once per instance, so the Spring context must be ready when the
        // pipeline is built, and beans registered later are not seen.
        this.handlers = SpringContextUtil.getBeans(IMessageHandler.class);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, LXMessage.RobotMessage msg) {
        // Every handler sees every message whatever earlier handlers return, so the boolean from
        // handle is ignored here.
        for (IMessageHandler handler : handlers) {
            handler.handle(ctx.channel(), msg);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof ShutdownEvent) {
            for (IMessageHandler handler : handlers) {
                handler.clean(((ShutdownEvent) evt).robotId);
            }
        } else if (evt instanceof IdleStateHandler.IdleStateEvent) {
            IdleStateHandler.IdleStateEvent idleStateEvent = (IdleStateHandler.IdleStateEvent) evt;
            String robotId = idleStateEvent.getAmrId();
            for (IMessageHandler handler : handlers) {
                handler.clean(robotId);
            }
        }
        super.userEventTriggered(ctx, evt);
    }

    static class ShutdownEvent {
        private String robotId;

        public ShutdownEvent(String robotId) {
            this.robotId = robotId;
        }
    }
}
