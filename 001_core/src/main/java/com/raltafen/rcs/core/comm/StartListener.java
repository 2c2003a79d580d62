/*
 * Once Spring reports the application ready, starts a CommServer on
 * ProgramConstant.COMMON_SERVER_PORT and then appends every Listener bean in the context to the
 * Broadcaster. Listeners are added with addLastListener in the iteration order of the map that
 * getBeansOfType returns.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.event.Listener;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class StartListener implements ApplicationListener<ApplicationReadyEvent> {

        @Resource
        private Broadcaster broadcaster;

        @Override
        public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
            // 程序启动完毕后启动通信服务并注册所有监听器
            CommServer server = new CommServer();
            // The server is started before any listener is registered with the broadcaster.
            server.start(ProgramConstant.COMMON_SERVER_PORT);
            ApplicationContext con = applicationReadyEvent.getApplicationContext();
            Map<String, Listener> beansOfType = con.getBeansOfType(Listener.class);
            // Only the bean values are used; the bean names in k are ignored.
            beansOfType.forEach((k,e) ->
                broadcaster.addLastListener(e)
            );
        }
}
