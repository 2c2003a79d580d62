package com.raltafen.rcs.web.plugin.equipment.callingdevice.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TCP server for calling devices on call.device.server.port.
 */
@Component
public class CallingDeviceServer {
    private final Logger logger = LoggerFactory.getLogger(CallingDeviceServer.class);

    @Autowired
    private ServerBootstrap serverBootstrap;

    @Autowired
    private ServerConfig serverConfig;

    /**
     * Binds the port and blocks until the server channel closes (the event loop groups shut down
     * with the context).
     */
    public void start() {
        try {
            ChannelFuture future = serverBootstrap.bind(serverConfig.getPort()).sync();
            logger.info("calling device server listening on port {}", serverConfig.getPort());
            future.channel().closeFuture().sync();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logger.error("calling device server failed on port {}", serverConfig.getPort(), e);
        }
    }
}
