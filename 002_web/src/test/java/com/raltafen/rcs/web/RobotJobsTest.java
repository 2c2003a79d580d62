/*
 * Drives the running program end to end with simulated robots that report to the common UDP port.
 * Each test registers robots on its site through RobotTestBase.robot, adds task chains through the
 * HTTP API, and polls the online-AMR and chain endpoints with Fixtures.waitFor and waitChain until
 * the expected state appears. The cases cover coming online and heartbeat time-out, manual
 * unregistering, refusal of an unregistered id, dispatch to the nearest idle robot, load-status
 * validation, cancelling, reassigning, robot-side finish calls and stored notices. Every robot a
 * test starts is stopped after it by RobotTestBase.
 */
package com.raltafen.rcs.web;

import static com.raltafen.rcs.web.Fixtures.addChain;
import static com.raltafen.rcs.web.Fixtures.chain;
import static com.raltafen.rcs.web.Fixtures.onlineAmr;
import static com.raltafen.rcs.web.Fixtures.waitChain;
import static com.raltafen.rcs.web.Fixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.comm.protocol.LXMessage.RobotMessage.RobotMessageCase;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;
import com.raltafen.rcs.stubs.robot.RobotStandIn;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A robot stand-in on the sample map comes online, runs the chains added
 * over HTTP, is cancelled, reassigned and finished from the robot side, and sends notices.
 */
class RobotJobsTest extends RobotTestBase {

    @Test
    void robotComesOnlineWithPoseBatteryAndStateThenTimesOutWhenSilent() throws Exception {
        // uniqueId keeps the robots of different tests apart, since all of them share one running
        // fleet and database.
        long amrId = Fixtures.uniqueId();
        RobotStandIn robot = robot(amrId, "LM2");
        // Coming online is asynchronous, so the test polls for the idle state string before
        // reading the listing.
        waitFor("idle", () -> "空闲".equals(onlineAmr(admin, amrId).getString("state")));
        // Taking element 0 relies on this robot being the only online robot listed for the test's
        // area.
        JSONObject listed = get(admin, "/amr/onlineAmr?areaId=" + site.areaId()).getJSONArray("data").getJSONObject(0);
        assertEquals(String.valueOf(amrId), listed.getString("id"));
        assertEquals(site.mapId(), listed.getLongValue("mapId"));
        assertEquals("LM2", listed.getJSONObject("coordinate").getString("location"));
        assertEquals(5.0, listed.getJSONObject("coordinate").getDoubleValue("x"));
        assertEquals(80.0, listed.getDoubleValue("batteryPercentile"));
        // Pause takes effect at once: the very next read already shows the paused state string,
        // with no polling.
        Fixtures.ok(post(admin, "/amr/taskCommand/pause/" + amrId, "{}"));
        assertEquals("外部中断", onlineAmr(admin, amrId).getString("state"));
        Fixtures.ok(post(admin, "/amr/taskCommand/resume/" + amrId, "{}"));
        // Resume, unlike pause, is polled for rather than read once.
        waitFor("idle again", () -> "空闲".equals(onlineAmr(admin, amrId).getString("state")));
        // The log download is read as raw bytes instead of through get, because send would try to
        // parse it as JSON; its first two bytes must be the ZIP signature PK.
        byte[] logs = admin.send(HttpRequest.newBuilder(uri("/amr/rcs/log/download")).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        assertEquals("PK", new String(logs, 0, 2));

        // Stopping the robot silences its heartbeats; the AMR stays listed, and once the
        // heartbeats time out its exception codes must include 50.
        robot.stop();
        waitFor("heartbeat time-out (code 50)", () -> onlineAmr(admin, amrId).getJSONObject("amrException")
                .getJSONArray("exceptionCodes").contains(50));
    }

    @Test
    void robotTakenOfflineByHandLeavesItsPointFree() throws Exception {
        long gone = Fixtures.uniqueId();
        long other = Fixtures.uniqueId();
        RobotStandIn goneRobot = robot(gone, "LM2");
        robot(other, "LM1");
        // The robot is stopped and then unregistered; the other robot's chain to LM3 can only
        // complete if LM2, which lies on its route, is released.
        goneRobot.stop();
        Fixtures.ok(get(admin, "/amr/unRegister?amrId=" + gone));
        // LM1-LM2-LM3 is the one shortest route to LM3
        waitChain(admin, Fixtures.addChainFor(admin, site, other, "LM3"), 2);
    }

    @Test
    void unknownRobotIdIsNotRegistered() throws Exception {
        long amrId = Fixtures.uniqueId();
        // Built directly instead of through robot(), so the id is never registered; it is still
        // added to robots so that stopRobots stops it.
        RobotStandIn robot = new RobotStandIn("127.0.0.1", ProgramConstant.COMMON_SERVER_PORT,
                String.valueOf(amrId), site.name(), "LM1", 0, 0, 0, 80);
        robots.add(robot);
        robot.start();
        // A fixed wait, since there is no state change to poll for: the point is that nothing
        // happens.
        Thread.sleep(1000);
        assertFalse(get(admin, "/amr/getOnlineAmrById?id=" + amrId).getBooleanValue("state"));
        // The core must send the unregistered robot no message at all.
        assertTrue(robot.getReceived().isEmpty());
    }

    @Test
    void chainAddedForTheAreaRunsOnTheRobotToExecuted() throws Exception {
        RobotStandIn robot = robot(Fixtures.uniqueId(), "LM1");
        // The chain names no robot; with this the only robot in the area, the fleet has to
        // dispatch both tasks to it.
        long chainId = addChain(admin, site, "LM3", "LM5");
        // Status 2 is the finished value for the chain, and the same number every task must carry
        // below.
        waitChain(admin, chainId, 2);
        // Reached points may carry a suffix after a slash, so only the part before it is compared;
        // containsAll ignores order and extra points.
        List<String> reached = robot.getReached().stream().map(p -> p.split("/")[0]).toList();
        assertTrue(reached.containsAll(List.of("LM2", "LM3", "DOOR1", "LM4", "LM5")), reached.toString());
        assertEquals("LM5", robot.getLocationName().split("/")[0]);
        chain(admin, chainId).getJSONArray("taskPos").forEach(t -> assertEquals(2, ((JSONObject) t).getIntValue("status")));
    }

    @Test
    void chainForTheAreaGoesToTheNearestIdleRobot() throws Exception {
        long near1 = Fixtures.uniqueId();
        long near5 = Fixtures.uniqueId();
        robot(near1, "LM1");
        robot(near5, "LM5");
        // whichever robot the fleet lists last, one of the two chains is nearer the other robot
        long toLm2 = addChain(admin, site, "LM2");
        waitChain(admin, toLm2, 2);
        // After the first chain near1 stands at LM2, so the second chain, to LM6, is expected on
        // near5.
        assertEquals(near1, chain(admin, toLm2).getJSONObject("taskChainPo").getLongValue("amrId"));
        long toLm6 = addChain(admin, site, "LM6");
        waitChain(admin, toLm6, 2);
        assertEquals(near5, chain(admin, toLm6).getJSONObject("taskChainPo").getLongValue("amrId"));
    }

    @Test
    void chainWhoseTasksCarryALoadStatusIsAcceptedAndAnUnknownOneRefused() throws Exception {
        // A chain with one task of loading 0 and one of loading 1 is accepted; a single task with
        // loading 2 makes the whole add fail with the shown message.
        Fixtures.ok(post(admin, "/task/add", loadingChain(0, 1)));
        assertEquals("子任务上下料属性不合法，任务添加失败", post(admin, "/task/add", loadingChain(2)).getString("errMsg"));
    }

    @Test
    void cancelReachesTheRobotAsTaskControl() throws Exception {
        long amrId = Fixtures.uniqueId();
        RobotStandIn robot = robot(amrId, "LM1");
        robot.setStep(0.5);
        long chainId = addChain(admin, site, "LM5");
        // a cancel before the robot reports its task running only drops it in the core
        waitFor("the task reported running", () -> onlineAmr(admin, amrId).getIntValue("taskState") == 0);
        Fixtures.ok(post(admin, "/task/cancel/" + chainId, "{}"));
        // A cancel of a running task must reach the robot as a TASK_CONTROL message; afterwards
        // the chain status is 3 and the robot reports its task done.
        waitFor("a task control", () -> received(robot, RobotMessageCase.TASK_CONTROL));
        assertEquals(3, chain(admin, chainId).getJSONObject("taskChainPo").getIntValue("status"));
        assertEquals(RobotStandIn.TASK_DONE, robot.getTaskState());
    }

    @Test
    void chainReassignedWhileRunningEndsAtTheNewGoal() throws Exception {
        long amrId = Fixtures.uniqueId();
        RobotStandIn robot = robot(amrId, "LM1");
        robot.setStep(0.5);
        long chainId = addChain(admin, site, "LM5");
        // a cancel before the robot reports its task running only drops it in the core
        waitFor("the task reported running", () -> onlineAmr(admin, amrId).getIntValue("taskState") == 0);
        // isRetained false with one new task to LM8 replaces the rest of the route; the robot must
        // end at LM8 and the first original task carries status 5 instead of 2.
        Fixtures.ok(put(admin, "/taskChain/reassignByTaskChainId/" + chainId, Map.of("isRetained", false,
                "reassignTasks", List.of(Map.of("endPointCode", "LM8", "action", 0, "mapId", site.mapId())))));
        robot.setStep(0);
        waitChain(admin, chainId, 2);
        assertEquals("LM8", robot.getLocationName().split("/")[0]);
        JSONObject first = chain(admin, chainId).getJSONArray("taskPos").getJSONObject(0);
        assertEquals(5, first.getIntValue("status"));
    }

    @Test
    void robotSideFinishTaskEndsTheTaskOfARobotPausedByItsFailure() throws Exception {
        long amrId = Fixtures.uniqueId();
        RobotStandIn robot = robot(amrId, "LM1");
        robot.setStep(0.1);
        long chainId = addChain(admin, site, "LM3");
        waitFor("a robot task", () -> received(robot, RobotMessageCase.ROBOT_TASK));
        // While the task runs normally the robot-side finish returns 4, and an unknown AMR id
        // returns 2; neither ends the task.
        assertEquals("4", ercs("/ercs/finishTask", amrId));
        assertEquals("2", ercs("/ercs/finishTask", Fixtures.uniqueId()));

        robot.failTask();
        waitFor("exception pause", () -> "异常暂停".equals(onlineAmr(admin, amrId).getString("state")));
        // Only once failTask has put the robot into the exception-pause state does the finish call
        // return 1 and let the chain complete.
        assertEquals("1", ercs("/ercs/finishTask", amrId));
        waitChain(admin, chainId, 2);
    }

    @Test
    void noticeStoresBatteryAndVersionOnTheAmr() throws Exception {
        long amrId = Fixtures.uniqueId();
        RobotStandIn robot = robot(amrId, "LM1");
        robot.sendNotice("BAT-" + amrId, 12, "v1.2.3");
        // The fleet's in-memory AMR is read straight from the Spring context, since the notice
        // fields are checked there and not over HTTP.
        FleetManager fleet = context.getBean(FleetManager.class);
        // the version is merged last
        waitFor("notice", () -> fleet.getAmr(String.valueOf(amrId)).getAmrNoticeInfo() != null
                && fleet.getAmr(String.valueOf(amrId)).getAmrNoticeInfo().getVersionInfo().getHontaiVersion() != null);
        AmrNoticeInfo notice = fleet.getAmr(String.valueOf(amrId)).getAmrNoticeInfo();
        assertEquals("BAT-" + amrId, notice.getBatteryInfo().getBatterySerialNumber());
        assertEquals(12, notice.getBatteryInfo().getChargeNum());
        assertEquals("v1.2.3", notice.getVersionInfo().getHontaiVersion());
    }

    /** A chain of the site with a task to LM2 for each loading value (LoadStatusEnum: 0 empty, 1 full). */
    private JSONObject loadingChain(int... loadings) {
        // Each loading value becomes one task to LM2 with action 0, in the given order.
        List<JSONObject> tasks = Arrays.stream(loadings).mapToObj(loading -> new JSONObject().fluentPut("endPointCode", "LM2")
                .fluentPut("action", 0).fluentPut("loading", loading)).toList();
        // Only areaId is set on the chain, so no robot is named in the request.
        return new JSONObject().fluentPut("tasks", tasks).fluentPut("taskChain", new JSONObject().fluentPut("areaId", site.areaId()));
    }

    private static boolean received(RobotStandIn robot, RobotMessageCase type) {
        // Scans everything the robot has received so far, so the check stays true once a message
        // of that type has arrived.
        return robot.getReceived().stream().anyMatch(m -> m.getRobotMessageCase() == type);
    }

    /** A robot-side call under /ercs with the amrId header and no session; the bare result code. */
    private static String ercs(String path, long amrId) throws Exception {
        // A fresh client with no cookie manager, so the call carries no admin session; the raw
        // body is returned because these endpoints answer with a bare code, not JSON.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri(path)).header("amrId", String.valueOf(amrId))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
