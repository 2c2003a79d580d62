package com.raltafen.rcs.web;

import com.raltafen.rcs.stubs.robot.RobotStandIn;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Tests with robot stand-ins on a site of their own: the stand-ins a test starts are stopped after it.
 */
abstract class RobotTestBase extends RcsTestBase {

    protected HttpClient admin;

    protected Fixtures.Site site;

    protected final List<RobotStandIn> robots = new ArrayList<>();

    @BeforeEach
    void site() throws Exception {
        admin = admin();
        site = Fixtures.site(admin, getClass().getSimpleName());
    }

    @AfterEach
    void stopRobots() {
        robots.forEach(RobotStandIn::stop);
    }

    /**
     * Registers an AMR and brings its stand-in online at the vertex.
     */
    protected RobotStandIn robot(long amrId, String vertex) throws Exception {
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, vertex);
        robots.add(robot);
        return robot;
    }
}
