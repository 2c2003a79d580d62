/*
 * Tests the robot-reported side of the program with simulated robots: exceptions that robots raise
 * and clear open and close rows in the warn log, the time-statistics job is driven by hand around
 * a fixed midnight window, a recover call from the screen skips the running task, and an uploaded,
 * enabled software version is pushed over HTTP to an idle robot at a rest station and recorded.
 * The tests poll with Fixtures.waitFor and mix HTTP calls with reads through JdbcTemplate and
 * beans taken from the shared context. RobotTestBase stops every robot they start after each test.
 */
package com.raltafen.rcs.web;

import static com.raltafen.rcs.web.Fixtures.addChain;
import static com.raltafen.rcs.web.Fixtures.addChainFor;
import static com.raltafen.rcs.web.Fixtures.chain;
import static com.raltafen.rcs.web.Fixtures.ok;
import static com.raltafen.rcs.web.Fixtures.onlineAmr;
import static com.raltafen.rcs.web.Fixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.stubs.robot.RobotStandIn;
import com.raltafen.rcs.web.plugin.analysis.amr.job.AmrTimeStaticsJob;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Heartbeat exceptions in the warn log, the time statistics of a working robot, the screen's
 * recover call and the robot software update, with robot stand-ins.
 */
class RobotSideJobsTest extends RobotTestBase {

    /** The robot's undervoltage code, seeded in the warn list as 欠压. */
    private static final long UNDERVOLTAGE = 0x0000000300000002L;

    @Test
    void exceptionsOfTwoRobotsAreLoggedAndEachClosesWhenCleared() throws Exception {
        // Two robots on different points report the same exception, so both rows must open, and
        // each must close when its own robot clears it.
        long a = Fixtures.uniqueId();
        long b = Fixtures.uniqueId();
        robot(a, "LM1").setException(UNDERVOLTAGE, 1);
        robot(b, "LM8").setException(UNDERVOLTAGE, 1);
        waitFor("both logged", () -> warnStates(a, b).equals(List.of("欠压 open", "欠压 open")));
        // robots holds only this test's robots, as JUnit gives each test method a fresh instance
        // and so a fresh list.
        robots.forEach(RobotStandIn::clearException);
        waitFor("both closed", () -> warnStates(a, b).equals(List.of("欠压 closed", "欠压 closed")));
    }

    private List<String> warnStates(long a, long b) throws Exception {
        // Filters the warn log to the two ids; the first page of ten is enough for the two rows
        // expected.
        JSONArray page = ok(post(admin, "/analysis/amr/warn/getWarnLogPage", new JSONObject().fluentPut("currentPage", 1)
                .fluentPut("pageSize", 10).fluentPut("amrIds", List.of(a, b)))).getJSONObject("data").getJSONArray("list");
        // an empty page comes without a list; a page row tells its state by its close time
        return page == null ? List.of() : page.stream().map(JSONObject.class::cast)
                .map(r -> r.getString("warnName") + (r.getDate("closeTime") == null ? " open" : " closed")).toList();
    }

    @Test
    void workTimeOfAWorkingRobotIsWrittenAtTheWindowEndAndReturned() throws Exception {
        long amrId = Fixtures.uniqueId();
        robot(amrId, "LM1").setStep(0.05);
        addChainFor(admin, site, amrId, "LM5");
        waitFor("working", () -> "工作中".equals(onlineAmr(admin, amrId).getString("state")));
        // a robot standing on the crossing LM9 keeps another, bound for LM6 across it, waiting in traffic
        robot(Fixtures.uniqueId(), "LM9");
        long waiting = Fixtures.uniqueId();
        robot(waiting, "LM2");
        addChainFor(admin, site, waiting, "LM6");
        // The traffic state string carries detail after its prefix, so only the prefix is matched.
        waitFor("waiting in traffic", () -> onlineAmr(admin, waiting).getString("state").startsWith("交管-"));
        // The job is driven through its bean, with reflection on the private insert, instead of
        // waiting for its schedule.
        AmrTimeStaticsJob job = context.getBean(AmrTimeStaticsJob.class);
        // the job writes on the tick at the end of a two-hour window, e.g. at midnight; the window before is written first
        LocalDateTime midnight = LocalDate.now().atStartOfDay();
        Method insert = AmrTimeStaticsJob.class.getDeclaredMethod("insert", LocalDateTime.class);
        insert.setAccessible(true);
        // Today's 00:00 minus two hours is 22:00 of the day before, so the first insert writes the
        // window ending then; after the handler runs, the second insert writes the window ending
        // at 00:00, the one the loop below looks up.
        insert.invoke(job, midnight.minusHours(2));
        job.amrTimeStaticsHandler();
        insert.invoke(job, midnight);
        for (long robot : List.of(amrId, waiting)) {
            JSONObject window = ok(post(admin, "/analysis/amr/time/statics", new JSONObject().fluentPut("amrIds", List.of(robot))))
                    .getJSONArray("data").getJSONObject(0).getJSONArray("details").stream().map(JSONObject.class::cast)
                    .filter(w -> w.getDate("endTime").getTime() == Timestamp.valueOf(midnight).getTime()).findFirst().orElseThrow();
            // The driving robot and the one waiting in traffic must both show a work time of at
            // least 5 and no charge time in that window.
            assertTrue(window.getLongValue("workTime") >= 5, window.toString());
            assertEquals(0, window.getLongValue("chargeTime"));
        }
    }

    @Test
    void recoverWithAKeyTypeNoHandlerClaimsSkipsTheRunningTaskAndTheNextRuns() throws Exception {
        long amrId = Fixtures.uniqueId();
        RobotStandIn robot = robot(amrId, "LM1");
        robot.setStep(0.05);
        long chainId = addChain(admin, site, "LM5", "LM8");
        waitFor("working", () -> "工作中".equals(onlineAmr(admin, amrId).getString("state")));
        // keyType none is one that no handler claims; the recover must still skip the task the
        // robot is running.
        ok(post(admin, "/screen/recover", new JSONObject().fluentPut("keyType", "none").fluentPut("amrId", String.valueOf(amrId))));
        robot.setStep(0);
        Fixtures.waitChain(admin, chainId, 2);
        JSONArray tasks = chain(admin, chainId).getJSONArray("taskPos");
        // Statuses in task order: 4 for the skipped task to LM5, 2 for the task to LM8 that then
        // ran.
        assertEquals(List.of(4, 2), tasks.stream().map(t -> ((JSONObject) t).getIntValue("status")).toList());
    }

    @Test
    void enabledVersionIsSentToAnIdleRobotAtARestStationAndRecorded() throws Exception {
        BlockingQueue<String> updates = new LinkedBlockingQueue<>();
        // the robot's update port, on the address its datagrams come from
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 9998), 0);
        listener.createContext("/tool/update/quiet/update", exchange -> {
            updates.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the response headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        listener.start();
        try {
            // REST1 becomes an enabled rest station, so the idle robot started there is eligible
            // for the update.
            ok(post(admin, "/rest/station/add", new JSONObject().fluentPut("name", site.name()).fluentPut("mapId", site.mapId())
                    .fluentPut("restVertexCodes", "REST1").fluentPut("enable", true)));
            long amrId = Fixtures.uniqueId();
            // The notice gives the robot's current version as hontai_1.0.
            robot(amrId, "REST1").sendNotice("B" + amrId, 1, "hontai_1.0");
            // The AMR id inside the version name makes each run's upload distinct, so lastVersion
            // can be matched exactly.
            String version = "hontai_2." + amrId;
            uploadVersion(version + ".zip");
            assertEquals(version, ok(get(admin, "/noumenon/version")).getJSONObject("data").getString("lastVersion"));
            ok(get(admin, "/noumenon/enable?enable=true&versionCode=" + version));

            // Waits up to 30 seconds for the push; on time-out poll returns null and the next
            // assertion fails.
            String body = updates.poll(30, TimeUnit.SECONDS);
            assertEquals("noumenons/hontai/" + version + ".zip", JSONObject.parseObject(body).getString("url"));
            waitFor("update recorded", () -> version.equals(context.getBean(JdbcTemplate.class)
                    .queryForObject("SELECT MAX(version_code) FROM amr_version_update_info WHERE amr_id = ?", String.class, amrId)));
        } finally {
            // The listener is stopped and the versions deleted even when an assertion fails, so
            // later tests do not get pushes meant for this one.
            listener.stop(0);
            ok(get(admin, "/noumenon/delete"));
        }
        // After the delete no last version may be reported.
        assertNull(ok(get(admin, "/noumenon/version")).getJSONObject("data").getString("lastVersion"));
    }

    private void uploadVersion(String fileName) throws Exception {
        // The unique id gives each upload its own multipart boundary.
        String boundary = "rcs" + Fixtures.uniqueId();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(Fixtures.sampleZip());
        // The closing delimiter is the boundary followed by two dashes, as multipart/form-data
        // requires.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> response = admin.send(HttpRequest.newBuilder(uri("/noumenon/uploadFile"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        ok(JSONObject.parseObject(response.body()));
    }
}
