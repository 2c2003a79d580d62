/*
 * Starts the UDP endpoint that robots talk to: a single datagram channel bound to the given port.
 * Its pipeline decodes datagrams into robot messages, encodes outgoing ones, tracks how long each
 * robot has been silent, and then hands messages and idle events to the business handlers, in that
 * order.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.base.ProgramConstant;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CommServer {


    /**
     * Channel attribute mapping each robot id to the address its latest datagram came from; the
     * decoder fills it.
     */
    public static final AttributeKey<Map<String, InetSocketAddress>> AMR_IP_MAPPING =
        AttributeKey.newInstance("AMR_IP_MAPPING");

    //启动服务器
    public void start(int port) {
        NioEventLoopGroup worker = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(worker)
                    .channel(NioDatagramChannel.class)
                    .option(ChannelOption.SO_RCVBUF, 2048 * 1024) // 设置接收缓冲区为2MB
                    .option(ChannelOption.SO_SNDBUF, 1024 * 1024); // 设置发送缓冲区为1MB
            //添加业务处理handler
            bootstrap.handler(new ChannelInitializer<NioDatagramChannel>() {
                @Override
                protected void initChannel(NioDatagramChannel ch) {
                    ChannelPipeline pipeline = ch.pipeline();
                    pipeline.addLast(new DatagramToMessageDecoder())
                            .addLast(new RobotMessageToDatagramEncoder())
                            .addLast(new IdleStateHandler(ProgramConstant.AMR_OFFLINE_TIME, TimeUnit.SECONDS))
                            .addLast(new CommInboundHandler());

                }
            });
            // 服务器端口绑定
            ChannelFuture f = bootstrap.bind(port).sync();
            // The close future is not waited on, so start returns once the bind succeeds while the
            // event loop keeps the channel running.
            f.channel().closeFuture();

        } catch (Exception e) {
            // On any failure the worker group is released before the error is rethrown, so a
            // failed start leaves no event loop threads behind.
            worker.shutdownGracefully();
            throw new IllegalStateException("robot server failed on port " + port, e);
        }

    }

}
