/*
 * Starts the calling-device server once Spring has injected this bean. The start call runs on a
 * single background thread, so context startup does not wait on it.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.server;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerStarter implements InitializingBean {

    @Autowired
    private CallingDeviceServer callingDeviceServer;

    private Executor executor = Executors.newFixedThreadPool(1);

    @Override
    public void afterPropertiesSet() throws Exception {
        // start runs on the pool thread, so an exception it throws stays on that thread and does
        // not fail the Spring context.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callingDeviceServer.start();
            }
        });
    }

}
