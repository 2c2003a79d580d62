/*
 * Moves RobotStandIn robots on the sample map and watches the traffic endpoints. The crossing test
 * polls both robots' locked points every 100 ms for up to 30 s. It asserts that no point is held
 * by both robots, that each robot held LM9 at some poll, and that b was reported as waiting for a.
 * It then releases a's locks. The head-on test passes only if both chains finish and at least one
 * robot left the shared route. The block test replaces, finds, refuses and clears the traffic
 * blocks of an area.
 */
package com.raltafen.rcs.web;

import static com.raltafen.rcs.web.Fixtures.addChainFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.stubs.robot.RobotStandIn;
import com.raltafen.rcs.web.Fixtures.Site;

import java.net.http.HttpClient;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Traffic over the sample map's crossing LM9 with two robot stand-ins; traffic blocks.
 */
class TrafficTest extends RcsTestBase {

    @Test
    void robotsOnCrossingRoutesNeverHoldTheSamePointAndBothFinish() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "cross-");
        long a = Fixtures.uniqueId();
        long b = Fixtures.uniqueId();
        // a starts at LM8 heading for LM4 and b at LM2 heading for LM6, so their routes cross at
        // LM9.
        RobotStandIn ra = robot(admin, site, a, "LM8");
        RobotStandIn rb = robot(admin, site, b, "LM2");
        try {
            long ca = addChainFor(admin, site, a, "LM4");
            long cb = addChainFor(admin, site, b, "LM6");
            Set<String> crossingHolders = new HashSet<>();
            boolean waitShown = false;
            // The loop ends once both chains report status 2; the sleep sits in the update clause,
            // so every check runs before the next pause.
            for (long end = System.currentTimeMillis() + 30_000; status(admin, ca) != 2 || status(admin, cb) != 2; Thread.sleep(100)) {
                // Fails the test once 30 s pass without both chains finishing.
                assertTrue(System.currentTimeMillis() < end, "chains not finished");
                List<String> la = Fixtures.locked(admin, a);
                List<String> lb = Fixtures.locked(admin, b);
                // Checked at every poll, so two robots never hold any point together in the polled
                // states.
                assertTrue(la.stream().noneMatch(lb::contains), "both hold a point: " + la + " " + lb);
                if (la.contains("LM9")) {
                    crossingHolders.add("a");
                }
                if (lb.contains("LM9")) {
                    crossingHolders.add("b");
                }
                JSONObject info = get(admin, "/traffic/info?amrId=" + b);
                // The |= keeps the flag true once any poll shows b's traffic info naming a as the
                // robot occupying its way.
                waitShown |= info.getBooleanValue("state") && info.getJSONObject("data") != null
                        && String.valueOf(a).equals(info.getJSONObject("data").getString("occupiedRobotId"));
            }
            // Both robots must have been seen holding LM9, so the crossing was actually contended
            // and not avoided.
            assertEquals(Set.of("a", "b"), crossingHolders);
            assertTrue(waitShown, "b was never shown waiting for a");
            ra.stop();
            // The release runs after a's robot is stopped. It must empty a's locks and leave b's
            // untouched.
            Fixtures.ok(get(admin, "/traffic/locked/release?amrId=" + a));
            assertTrue(Fixtures.locked(admin, a).isEmpty());
            assertTrue(!Fixtures.locked(admin, b).isEmpty());
        } finally {
            // stop is called again here so both robots end even when an assertion throws partway.
            ra.stop();
            rb.stop();
        }
    }

    @Test
    void headOnRobotsWaitingOnEachOtherAreResolvedByTheDeadlockHandler() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "deadlock-");
        long a = Fixtures.uniqueId();
        long b = Fixtures.uniqueId();
        RobotStandIn ra = robot(admin, site, a, "LM8");
        // b starts at the far end of the route that a is about to drive.
        RobotStandIn rb = robot(admin, site, b, "DOOR1");
        try {
            // both routes run LM8-LM9-LM4-DOOR1, one each way
            long ca = addChainFor(admin, site, a, "DOOR1");
            long cb = addChainFor(admin, site, b, "LM8");
            Fixtures.waitChain(admin, ca, 2);
            Fixtures.waitChain(admin, cb, 2);
            List<String> route = List.of("LM8", "LM9", "LM4", "DOOR1");
            // If every point both robots reached lay on the shared route, neither stepped aside
            // and the deadlock was not resolved that way.
            assertTrue(!route.containsAll(names(ra)) || !route.containsAll(names(rb)), "no robot stepped aside");
        } finally {
            ra.stop();
            rb.stop();
        }
    }

    @Test
    void trafficBlocksOfAnAreaAreReplacedFoundAndRefusedWithoutIds() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "block-");
        // The area's vertexes give the database ids the block configuration is written with.
        JSONArray vertexes = get(admin, "/map/getAreaAllVertexes/" + site.areaId()).getJSONArray("data");
        long lm9 = id(vertexes, "LM9");
        long lm2 = id(vertexes, "LM2");
        // One block named cross, holding LM2 and LM9.
        JSONArray blocks = new JSONArray().fluentAdd(new JSONObject().fluentPut("name", "cross").fluentPut("ids", List.of(lm2, lm9)));
        Fixtures.ok(post(admin, "/traffic/block/update", new JSONObject().fluentPut("area", site.areaId()).fluentPut("blocks", blocks)));

        JSONObject found = get(admin, "/traffic/block/find?areaId=" + site.areaId()).getJSONObject("data").getJSONArray("blocks").getJSONObject(0);
        assertEquals("cross", found.getString("name"));
        // ids come back as a string of [mapId, vertexId] pairs; with map 3 and vertexes 11 and 19
        // it reads [[3,11],[3,19]].
        assertEquals("[[" + site.mapId() + "," + lm2 + "],[" + site.mapId() + "," + lm9 + "]]", found.getString("ids"));
        JSONObject byCode = get(admin, "/traffic/block/findByCode?mapId=" + site.mapId() + "&code=LM2");
        // Asking by a member code answers the codes of every block holding it, here the single
        // block LM2 and LM9.
        assertEquals(List.of(List.of("LM2", "LM9")), byCode.getJSONArray("arrayListList").toJavaList(List.class));
        // LM1 is in no block, so the answer carries code 0.
        assertEquals(0, get(admin, "/traffic/block/findByCode?mapId=" + site.mapId() + "&code=LM1").getIntValue("code"));

        JSONObject noIds = new JSONObject().fluentPut("area", site.areaId()).fluentPut("blocks", List.of(new JSONObject().fluentPut("name", "x")));
        // A block with no ids can't be parsed; the update is refused and the stored cross block
        // remains.
        assertEquals("配置无法解析", post(admin, "/traffic/block/update", noIds).getString("errMsg"));
        assertEquals("cross", get(admin, "/traffic/block/find?areaId=" + site.areaId()).getJSONObject("data").getJSONArray("blocks")
                .getJSONObject(0).getString("name"));
        Fixtures.ok(post(admin, "/traffic/block/update", new JSONObject().fluentPut("area", site.areaId()).fluentPut("blocks", List.of())));
        // An empty block list removes the area's configuration, so find answers no data at all.
        assertNull(get(admin, "/traffic/block/find?areaId=" + site.areaId()).get("data"));
    }

    private static long id(JSONArray vertexes, String code) {
        // Throws when the code isn't a vertex of the area, failing the test early.
        return vertexes.stream().map(JSONObject.class::cast).filter(v -> code.equals(v.getString("code"))).findFirst().orElseThrow().getLongValue("id");
    }

    private static List<String> names(RobotStandIn robot) {
        // Keeps the point code before the slash and drops the ROTATE_FAKE entries the robot also
        // reports.
        return robot.getReached().stream().map(p -> p.split("/")[0]).filter(p -> !p.startsWith("ROTATE_FAKE")).toList();
    }

    private static int status(HttpClient admin, long chainId) throws Exception {
        return Fixtures.chain(admin, chainId).getJSONObject("taskChainPo").getIntValue("status");
    }

    /** A robot stand-in for a new AMR of the site, online at the vertex, moving 0.5 m a heartbeat. */
    private static RobotStandIn robot(HttpClient admin, Site site, long amrId, String vertex) throws Exception {
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, vertex);
        // Half a metre per heartbeat keeps both robots on the road long enough for the polls to
        // see the contention.
        robot.setStep(0.5);
        return robot;
    }
}
