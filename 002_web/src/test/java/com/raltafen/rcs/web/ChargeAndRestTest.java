/*
 * End-to-end checks through the server's HTTP API as admin: each test builds a site, registers a
 * robot, drives it by setting its battery or leaving it idle, and waits for the server to move it.
 * Piles are read back from the page endpoint and their history from the detail endpoint, and each
 * test stops its robot in a finally block.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.stubs.robot.RobotStandIn;
import com.raltafen.rcs.web.Fixtures.Site;

import java.net.http.HttpClient;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A robot under its charge level is sent by the low-power strategy to a free adapted pile
 * (the core's scan runs every 20 s), a robot idle past its rest config's idle time to the rest station.
 */
class ChargeAndRestTest extends RcsTestBase {

    /**
     * Charges at the robot's own level, then frees the pile when the robot drives off, checking
     * the single history row at both ends.
     */
    @Test
    void robotUnderItsLevelChargesAtTheFreePileWhichIsReleasedWhenItLeaves() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "charge-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        long pileId = addPile(admin, site, "CP1");
        Fixtures.ok(get(admin, "/chargeConf/update/amrAdaptation?amrId=" + amrId + "&adaptation=1"));
        // 40 is above the common level 1 (20), under this robot's own
        Fixtures.ok(post(admin, "/amrChargeConfig/add", new JSONObject().fluentPut("amrId", amrId).fluentPut("level1", 50)
                .fluentPut("level2", 60).fluentPut("level3", 80)));
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, "LM2");
        try {
            // 40 is below this robot's level1 of 50, so the low-power scan should pick it up; the
            // wait may last up to one scan period.
            robot.setBattery(40);
            // Both conditions are needed, because reaching the vertex alone does not show that the
            // pile was marked as occupied by this robot.
            Fixtures.waitFor("robot at the pile", () -> robot.getLocationName().startsWith("CP1/")
                    && pile(admin, site, pileId).getLongValue("occupy") == amrId);
            JSONObject history = history(admin, pileId);
            assertEquals(amrId, history.getLongValue("amrId"));
            // The history row must record the same chain the pile points to while it is occupied.
            assertEquals(pile(admin, site, pileId).getLongValue("taskChainId"), history.getLongValue("taskChainId"));
            // charged: the robot takes a chain away from the pile
            robot.setBattery(90);
            // 90 is above all three levels set above (50, 60, 80), and the new chain to ST1 is
            // what takes the robot off the pile.
            Fixtures.addChain(admin, site, "ST1");
            Fixtures.waitFor("pile released", () -> pile(admin, site, pileId).getLongValue("occupy") == 0);
            // The same single row now has to carry an end time.
            assertNotNull(history(admin, pileId).getDate("endTime"));
        } finally {
            robot.stop();
        }
    }

    @Test
    void disabledPileIsPassedOverForAFartherFreeOne() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "pile-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        long near = addPile(admin, site, "CP1");
        long far = addPile(admin, site, "ST2");
        // Disables the nearer pile, so a free pile farther from LM1 has to be chosen.
        Fixtures.ok(get(admin, "/chargePile/enable?id=" + near + "&state=false"));
        Fixtures.ok(get(admin, "/chargeConf/update/amrAdaptation?amrId=" + amrId + "&adaptation=1"));
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, "LM1");
        try {
            // 10 is below the common level 1 of 20, so no per-robot charge config is needed here.
            robot.setBattery(10);
            Fixtures.waitFor("robot at the far pile", () -> robot.getLocationName().startsWith("ST2/"));
            assertEquals(amrId, pile(admin, site, far).getLongValue("occupy"));
            assertEquals(0, pile(admin, site, near).getLongValue("occupy"));
        } finally {
            robot.stop();
        }
    }

    @Test
    void robotIdlePastItsIdleTimeGoesToTheRestStation() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "rest-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        Fixtures.ok(post(admin, "/rest/station/add", new JSONObject().fluentPut("name", site.name()).fluentPut("mapId", site.mapId())
                .fluentPut("restVertexCodes", "REST1").fluentPut("enable", true)));
        // Reads the new station's id from the first row listed for the site's map.
        long stationId = post(admin, "/rest/station/list", new JSONObject().fluentPut("mapId", site.mapId()))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getLongValue("id");
        // an area without maps has no station, and a second page of the site's one station is empty
        long bareArea = Fixtures.createArea(admin, site.name() + "-bare");
        for (JSONObject filter : List.of(new JSONObject().fluentPut("areaId", bareArea),
                new JSONObject().fluentPut("areaId", site.areaId()).fluentPut("currentPage", 2).fluentPut("pageSize", 1))) {
            assertTrue(post(admin, "/rest/station/list", filter).getJSONObject("data").getJSONArray("list").isEmpty(), filter.toString());
        }
        // 1 s instead of the default 60 s (amr.rest.idle.time)
        Fixtures.ok(post(admin, "/rest/config/add", new JSONObject().fluentPut("amrId", amrId).fluentPut("restStationId", stationId)
                .fluentPut("idle", 1)));
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, "LM2");
        try {
            // No chain is added; being idle alone must take the robot from LM2 to REST1.
            Fixtures.waitFor("robot at the rest station", () -> robot.getLocationName().startsWith("REST1/"));
        } finally {
            robot.stop();
        }
    }

    /** Adds a pile of model 1 on the site's vertex; returns its id. */
    private static long addPile(HttpClient admin, Site site, String vertex) throws Exception {
        // The pile is named after the site name followed by the vertex code, so a site named S
        // gives SCP1; data holds the new id.
        return Fixtures.ok(post(admin, "/chargePile/add", new JSONObject().fluentPut("name", site.name() + vertex)
                .fluentPut("mapId", site.mapId()).fluentPut("vertexCode", vertex).fluentPut("chargeModelId", 1))).getLongValue("data");
    }

    private static JSONObject pile(HttpClient admin, Site site, long pileId) throws Exception {
        // Pages the piles of the site's map and picks the one with this id; orElseThrow fails the
        // test if it is not on the returned page.
        return post(admin, "/chargePile/page", new JSONObject().fluentPut("mapId", site.mapId())).getJSONObject("data").getJSONArray("data")
                .stream().map(JSONObject.class::cast).filter(p -> p.getLongValue("id") == pileId).findFirst().orElseThrow();
    }

    /** The pile's only history row. */
    private static JSONObject history(HttpClient admin, long pileId) throws Exception {
        JSONObject page = post(admin, "/chargePile/history/detail", new JSONObject().fluentPut("chargePileId", pileId)
                .fluentPut("currentPage", 1).fluentPut("pageSize", 10)).getJSONObject("data");
        // Fails unless the pile has exactly one history row, so each test charges only once at a
        // fresh pile.
        assertEquals(1, page.getIntValue("total"));
        return page.getJSONArray("data").getJSONObject(0);
    }
}
