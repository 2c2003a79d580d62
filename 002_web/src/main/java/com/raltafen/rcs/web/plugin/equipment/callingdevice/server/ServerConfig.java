/*
 * Spring configuration for the Netty TCP server that calling devices connect to. Settings come
 * from call.device.server.* properties, with defaults of port 8082, two boss threads, two worker
 * threads, keep-alive on and a backlog of 100. Each accepted connection gets a pipeline that first
 * cuts the byte stream into delimiter-ended frames and then passes each frame to the message
 * handler. The bootstrap is only built here; nothing in this class binds the port, and getPort
 * exposes the configured value. Both event loop groups are beans that Spring shuts down gracefully
 * when the context closes.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class ServerConfig {
    @Value("${call.device.server.port:8082}")
    private int port;
    @Value("${call.device.server.boss-Count:2}")
    private int bossCount;
    @Value("${call.device.server.worker-Count:2}")
    private int workerCount;
    @Value("${call.device.server.keep-Alive:true}")
    private boolean keepAlive;
    @Value("${call.device.server.backlog:100}")
    private int backlog;

    public int getPort() {
        return port;
    }

    @Bean
    ServerBootstrap serverBootstrap() {
        ServerBootstrap bootstrap = new ServerBootstrap();

        // bossGroup() and workerGroup() are called directly, but inside a @Configuration class
        // Spring routes these calls to the singleton beans. The bootstrap therefore uses the same
        // groups that are shut down on close. SO_BACKLOG applies to the listening socket, while
        // SO_KEEPALIVE applies to each accepted socket.
        bootstrap.group(bossGroup(), workerGroup())
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, backlog)
                .childOption(ChannelOption.SO_KEEPALIVE, keepAlive)
                .handler(new LoggingHandler(LogLevel.TRACE))
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ChannelPipeline pipeline = ch.pipeline();
                        // Calling the prototype-scoped bean method gives each channel its own
                        // decoder. A frame decoder buffers partial bytes per connection, so one
                        // instance must not be shared between channels.
                        pipeline.addLast(delimiterBasedFrameDecoder());
                        // messageInboundHandler is a singleton, so one instance is added to every
                        // connection's pipeline. Netty allows this only for a handler marked
                        // @Sharable.
                        pipeline.addLast(messageInboundHandler());
                    }
                });

        return bootstrap;
    }

    @Bean(name = "workerGroup", destroyMethod = "shutdownGracefully")
    public NioEventLoopGroup workerGroup() {
        // These threads carry out reads and writes on the accepted connections.
        return new NioEventLoopGroup(workerCount);
    }

    @Bean(name = "bossGroup", destroyMethod = "shutdownGracefully")
    public NioEventLoopGroup bossGroup() {
        // These threads accept incoming connections and hand them to the worker group.
        return new NioEventLoopGroup(bossCount);
    }

    @Bean
    public StringDecoder stringDecoder() {
        return new StringDecoder();
    }

    /**
     * Frames from the calling device end with the byte 0xBB; the delimiter is kept in the frame.
     */
    @Bean
    @Scope(value = "prototype")
    public DelimiterBasedFrameDecoder delimiterBasedFrameDecoder() {
        byte[] bytes = {(byte)187};
        ByteBuf delemiter = Unpooled.buffer();
        delemiter.writeBytes(bytes);
        // 1024 is the longest frame allowed before a delimiter. Because failFast is true, a
        // TooLongFrameException is raised as soon as that length is passed instead of after the
        // delimiter finally arrives.
        return new DelimiterBasedFrameDecoder(1024,false,true,delemiter);
    }

    @Bean
    public MessageInboundHandler messageInboundHandler() {
        return new MessageInboundHandler();
    }
}
