package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.comm.CommServer;

import java.net.BindException;
import java.net.DatagramSocket;

import org.junit.jupiter.api.Test;

/**
 * The host stand-in starts the core and the web plug-in against MariaDB.
 */
class StartTest extends RcsTestBase {

    @Test
    void programStartsWithPluginCoreAndSettings() throws Exception {
        assertTrue(context.getBean(RCSWebPlugin.class) != null);
        // application.yml sets amr.offline.time to 10; RCSCoreAutoConfiguration copies it over
        assertEquals(10, ProgramConstant.AMR_OFFLINE_TIME);
        assertThrows(BindException.class, () -> new DatagramSocket(ProgramConstant.COMMON_SERVER_PORT).close());
        // a robot server that cannot bind its port says so
        assertThrows(IllegalStateException.class, () -> new CommServer().start(ProgramConstant.COMMON_SERVER_PORT));
        assertTrue(admin() != null);
    }
}
