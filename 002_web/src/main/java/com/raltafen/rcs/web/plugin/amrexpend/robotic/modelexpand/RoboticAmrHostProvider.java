/*
 * Supplies the arm's address: the AMR's host name, and port 502, the standard Modbus TCP port, for
 * every AMR.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.modelexpand;

import com.raltafen.rcs.core.fleet.AbstractAmr;

import org.springframework.stereotype.Component;

@Component
public class RoboticAmrHostProvider {

    private static final int defaultPort = 502;


    public String getRoboticAmrHost(AbstractAmr abstractAmr) {
        return abstractAmr.getHostName();
    }

    public int getRoboticAmrPort(AbstractAmr abstractAmr) {
        return defaultPort;
    }


}
