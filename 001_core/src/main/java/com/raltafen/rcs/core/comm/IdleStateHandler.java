/*
 * Detects robots that stop sending. It stores the time of each robot's latest message and starts
 * one timer per robot on its first message. When a timer finds the robot silent for the idle time,
 * it fires an IdleStateEvent to later handlers and forgets the robot. Reads and timers both run on
 * the channel's event loop.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.comm.protocol.LXMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IdleStateHandler extends SimpleChannelInboundHandler<LXMessage.RobotMessage> {

    private long idleTimeNanos;

    private ChannelHandlerContext context;

    private Map<String, Long> lastTimeMap;

    public IdleStateHandler(int idleTime, TimeUnit timeUnit) {
        // Clamped to at least one nanosecond, so a zero idle time still gives a positive delay.
        this.idleTimeNanos = Math.max(timeUnit.toNanos(idleTime), 1);
        lastTimeMap = new HashMap<>();
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        context = ctx;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, LXMessage.RobotMessage msg) throws Exception {
        if (this.context == null) {
            this.context = ctx;
        }

        String amrId = msg.getRobotId();

        // True when the robot is already tracked and so already has a pending timer; only a new
        // robot starts one.
        boolean isCreate = lastTimeMap.containsKey(amrId);
        lastTimeMap.put(amrId, getIdleTimeNanos());
        if (!isCreate) {
            createSchedule(amrId);
        }
        ctx.fireChannelRead(msg);
    }

    private void createSchedule(String amrId) {
        context.executor().schedule(new IdleTimeoutTask(amrId), idleTimeNanos, TimeUnit.NANOSECONDS);
    }

    private long getIdleTimeNanos() {
        return System.nanoTime();
    }

    private final class IdleTimeoutTask implements Runnable {
        private String amrId;

        public IdleTimeoutTask(String amrId) {
            this.amrId = amrId;
        }

        @Override
        public void run() {
            Long lastTime = lastTimeMap.get(amrId);
            long nextDelay = getIdleTimeNanos() - lastTime;

            // Example with a 10 s idle time: the first message at 0 s schedules a check at 10 s. A
            // message at 5 s leaves 5 s elapsed, so the check is rescheduled a full 10 s later. At
            // 20 s it sees 15 s and fires, so an event comes between one and two idle times after
            // the last message.
            if (nextDelay >= idleTimeNanos) {
                IdleStateEvent idleStateEvent = new IdleStateEvent();
                idleStateEvent.setAmrId(amrId);
                context.fireUserEventTriggered(idleStateEvent);
                lastTimeMap.remove(amrId);
            } else {
                createSchedule(amrId);
            }
        }
    }

    static class IdleStateEvent {
        private String amrId;

        public String getAmrId() {
            return amrId;
        }

        public void setAmrId(String amrId) {
            this.amrId = amrId;
        }
    }
}
