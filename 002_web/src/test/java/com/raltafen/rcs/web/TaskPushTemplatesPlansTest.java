/*
 * Drives the web plug-in over HTTP as admin, in three flows: task push, chain templates and plans.
 * The push test points the TaskPush bean's pushUrl at a local JDK HttpServer that refuses the
 * first push of its chain. It waits for the retried push, checks the task_push row, and restores
 * the URL in finally. The template test adds, lists, renames, edits, submits and deletes a
 * template bound to a RobotStandIn, which runs the submitted chain. The plan test adds a plan due
 * now and an old finished plan, waits for the execution, runs the history clear directly, then
 * disables and deletes the plan.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.task.push.TaskPush;
import com.raltafen.rcs.stubs.robot.RobotStandIn;
import com.raltafen.rcs.web.Fixtures.Site;
import com.raltafen.rcs.web.plugin.task.services.PlanTaskScheduled;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A finished chain with is_return pushed to the upstream system, task-chain templates
 * submitted as chains, plans submitting their templates at their time.
 */
class TaskPushTemplatesPlansTest extends RcsTestBase {

    /**
     * Status the chains and their tasks must report before the tests read their results; the waits
     * and assertions compare against it.
     */
    private static final int EXECUTED = 2;

    @Test
    void finishedReturnChainReachesThePeerAfterARefusal() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "push-");
        long amrId = Fixtures.uniqueId();
        // Starts at -1 so no chain id matches it. Pushes that reach the peer before the id is set,
        // or that belong to other chains, are not recorded.
        AtomicLong chainId = new AtomicLong(-1);
        // The HTTP handler adds on the server's thread while the test thread polls size and reads,
        // so the list must tolerate concurrent access.
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress() when
        // pushUrl is rewritten.
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/task/push", exchange -> {
            JSONObject push = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // pushUrl belongs to a shared bean, so chains from other tests may arrive here too.
            // They are answered as received but not recorded.
            boolean mine = push.getJSONObject("taskChainPo").getLongValue("id") == chainId.get();
            if (mine) {
                received.add(push);
            }
            // the first push of the chain is refused, so it has to come again
            byte[] answer = ("{\"receive\":" + (mine && received.size() == 1 ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        peer.start();
        // Unwraps any Spring proxy so reflection reads and writes the field on the real object
        // rather than on the proxy.
        Object taskPush = AopTestUtils.getUltimateTargetObject(context.getBean(TaskPush.class));
        // Kept so the finally block can restore the URL for the other tests that share the
        // context.
        Object url = ReflectionTestUtils.getField(taskPush, "pushUrl");
        ReflectionTestUtils.setField(taskPush, "pushUrl", "http://127.0.0.1:" + peer.getAddress().getPort() + "/task/push");
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, "LM2");
        try {
            // isReturn 1 is the flag that makes a finished chain get pushed upstream.
            JSONObject chain = new JSONObject().fluentPut("name", site.name()).fluentPut("areaId", site.areaId())
                    .fluentPut("amrId", amrId).fluentPut("priority", 1).fluentPut("isReturn", 1);
            chainId.set(Fixtures.ok(post(admin, "/task/add", new JSONObject().fluentPut("taskChain", chain)
                    .fluentPut("tasks", List.of(task("LM4"))))).getLongValue("data"));
            // Two recorded pushes mean the refused push was sent again.
            Fixtures.waitFor("two pushes", () -> received.size() >= 2);
            // Index 1 is the accepted retry; its chain and task must show the robot, target LM4
            // and the finished status.
            JSONObject push = received.get(1);
            assertEquals(List.of(amrId, EXECUTED), List.of(push.getJSONObject("taskChainPo").getLongValue("amrId"),
                    push.getJSONObject("taskChainPo").getIntValue("status")));
            assertEquals(List.of("LM4", EXECUTED), List.of(push.getJSONObject("taskPo").getString("endPointCode"),
                    push.getJSONObject("taskPo").getIntValue("status")));
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
            // The row reaches status 1 only after the peer's accepting answer, so this waits
            // rather than reading once.
            Fixtures.waitFor("push row finished", () -> jdbc.queryForObject("SELECT status FROM task_push WHERE task_chain_id = ?", Integer.class, chainId.get()) == 1);
            assertEquals(1, jdbc.queryForObject("SELECT push_index FROM task_push WHERE task_chain_id = ?", Integer.class, chainId.get()));
        } finally {
            robot.stop();
            // Restored before the peer stops, so later pushes don't go to a closed port.
            ReflectionTestUtils.setField(taskPush, "pushUrl", url);
            peer.stop(0);
        }
    }

    @Test
    void submittedTemplateBecomesAChainThatRunsOnTheRobot() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "template-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = Fixtures.startRobot(admin, site, amrId, "LM2");
        try {
            // The template is bound to this AMR and targets LM6, which the first targets check
            // expects.
            Fixtures.ok(post(admin, "/taskChainTemplate/add", template(site, amrId, "LM6")));
            JSONObject stored = Fixtures.ok(get(admin, "/taskChainTemplate/listByAmrId/" + amrId)).getJSONArray("data").getJSONObject(0);
            long templateId = stored.getJSONObject("taskChainTemplatePo").getLongValue("id");
            // The paged list searched by the site's name must find the same template id as the
            // per-AMR list.
            assertEquals(templateId, Fixtures.ok(post(admin, "/taskChainTemplate/list", new JSONObject().fluentPut("name", site.name())))
                    .getJSONObject("data").getJSONArray("list").getJSONObject(0).getJSONObject("taskChainTemplatePo").getLongValue("id"));
            // an update to the name of another template is refused and keeps the template and its task
            JSONObject other = template(site, null, "LM1");
            // A second template, not bound to a robot, takes the name the stored one will try to
            // use.
            other.getJSONObject("taskChainTemplatePo").put("name", site.name() + "b");
            Fixtures.ok(post(admin, "/taskChainTemplate/add", other));
            stored.getJSONObject("taskChainTemplatePo").put("name", site.name() + "b");
            // The rename collides with the other template's name and is refused with this error
            // message.
            assertEquals("任务链模板名称已存在!", post(admin, "/taskChainTemplate/update", stored).getString("errMsg"));
            // Only the local JSON is reset here; the refused update left the server's copy alone,
            // as the following check shows.
            stored.getJSONObject("taskChainTemplatePo").put("name", site.name());
            assertEquals(List.of("LM6"), targets(admin, amrId));
            // a task added in the editor carries no template id; the update puts it under the template
            stored.put("taskTemplatePos", List.of(task("LM4").fluentPut("mapId", site.mapId())));
            Fixtures.ok(post(admin, "/taskChainTemplate/update", stored));
            assertEquals(List.of("LM4"), targets(admin, amrId));

            // Submitting answers the id of the new chain in data.
            long chainId = Fixtures.ok(get(admin, "/taskChainTemplate/submit/" + templateId)).getLongValue("data");
            // not repeatable: refused while its chain is unfinished
            assertEquals("模板不可重复提交!", get(admin, "/taskChainTemplate/submit/" + templateId).getString("errMsg"));
            Fixtures.waitChain(admin, chainId, EXECUTED);
            JSONObject chain = Fixtures.chain(admin, chainId).getJSONObject("taskChainPo");
            assertEquals(List.of(site.name(), amrId), List.of(chain.getString("name"), chain.getLongValue("amrId")));
            // Reached entries read "code/…", so the last one must begin with LM4/ for the robot to
            // have ended at the edited target.
            assertTrue(robot.getReached().get(robot.getReached().size() - 1).startsWith("LM4/"), robot.getReached().toString());

            Fixtures.ok(get(admin, "/taskChainTemplate/delete/" + templateId));
            // After the delete, the AMR has no template left to list.
            assertTrue(get(admin, "/taskChainTemplate/listByAmrId/" + amrId).getJSONArray("data").isEmpty());
        } finally {
            robot.stop();
        }
    }

    @Test
    void planDueNowSubmitsItsTemplateAndOldFinishedPlansAreCleared() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "plan-");
        Fixtures.ok(post(admin, "/taskChainTemplate/add", template(site, null, "LM4")));
        long templateId = Fixtures.ok(post(admin, "/taskChainTemplate/list", new JSONObject().fluentPut("name", site.name())))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getJSONObject("taskChainTemplatePo").getLongValue("id");
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        // Started a second ago and ending a day later, so this plan is due now; status is left
        // null.
        Fixtures.ok(post(admin, "/planTask/add", plan(site.name(), now - 1000, now + day, null, templateId)));
        // Ended eight days ago with status 2, so it is the old finished plan that the history
        // clear must remove.
        Fixtures.ok(post(admin, "/planTask/add", plan(site.name() + "old", now - 9 * day, now - 8 * day, 2, templateId)));
        long planId = plan(admin, site.name()).getLongValue("id");

        // A one-element array lets the lambda store the last answer, since captured locals must be
        // effectively final.
        JSONArray[] executions = new JSONArray[1];
        // data is checked for null first, because the detail may hold nothing before the first
        // execution.
        Fixtures.waitFor("an execution", () -> (executions[0] = get(admin, "/planTask/executeDetail/" + planId).getJSONArray("data")) != null
                && executions[0].getJSONObject(0).getIntValue("executeCount") == 1);
        assertEquals(site.name(), executions[0].getJSONObject(0).getString("taskChainTemplateName"));
        // Filtering by the site's area keeps chains of other tests out, so the first row is the
        // one the plan submitted.
        JSONArray chains = Fixtures.ok(post(admin, "/task/list", new JSONObject().fluentPut("currentPage", 1).fluentPut("pageSize", 10)
                .fluentPut("taskChain", new JSONObject().fluentPut("areaId", site.areaId())))).getJSONObject("data").getJSONArray("data");
        assertEquals(site.name(), chains.getJSONObject(0).getJSONObject("taskChainPo").getString("name"));

        // Called directly instead of waiting for its schedule.
        context.getBean(PlanTaskScheduled.class).clearHistoryPlan();
        assertNull(plan(admin, site.name() + "old"));
        // enable/0 switches the plan off, which the list must then show as false.
        Fixtures.ok(get(admin, "/planTask/enable/0/" + planId));
        assertFalse(plan(admin, site.name()).getBooleanValue("enable"));
        Fixtures.ok(Fixtures.delete(admin, "/planTask/delete/" + planId));
        assertNull(plan(admin, site.name()));
    }

    /** The targets of the tasks of the AMR's template, as /taskChainTemplate/listByAmrId shows them. */
    private static List<String> targets(HttpClient admin, long amrId) throws Exception {
        // Reads the first template of the AMR, so it expects exactly the one template these tests
        // bind to it.
        return Fixtures.ok(get(admin, "/taskChainTemplate/listByAmrId/" + amrId)).getJSONArray("data").getJSONObject(0)
                .getJSONArray("taskTemplatePos").stream().map(t -> ((JSONObject) t).getString("endPointCode")).toList();
    }

    private static JSONObject task(String target) {
        // A single first-in-sequence task with action 0 toward the given point code.
        return new JSONObject().fluentPut("sequence", 1).fluentPut("action", 0).fluentPut("endPointCode", target);
    }

    private static JSONObject template(Site site, Long amrId, String target) {
        // amrId may be null, which leaves the template unbound to any robot.
        JSONObject chain = new JSONObject().fluentPut("name", site.name()).fluentPut("type", 0).fluentPut("priority", 1)
                .fluentPut("areaId", site.areaId()).fluentPut("groupId", site.groupId()).fluentPut("amrId", amrId)
                .fluentPut("repeatFlag", false).fluentPut("enable", true);
        return new JSONObject().fluentPut("taskChainTemplatePo", chain)
                .fluentPut("taskTemplatePos", List.of(task(target).fluentPut("mapId", site.mapId())));
    }

    private static JSONObject plan(String name, long start, long end, Integer status, long templateId) {
        // One loop of loopType 0 over the time window, with one detail naming the template to
        // submit.
        return new JSONObject().fluentPut("planTaskPo", new JSONObject().fluentPut("name", name).fluentPut("loopType", 0)
                .fluentPut("loopCount", 1).fluentPut("startTime", start).fluentPut("endTime", end).fluentPut("enable", true)
                .fluentPut("status", status)).fluentPut("planTaskDetailPos", List.of(Map.of("taskChainTemplateId", templateId)));
    }

    /** The plan of this name from /planTask/list, or null. */
    private static JSONObject plan(HttpClient admin, String name) throws Exception {
        // Fetches up to 1000 plans and matches by name on the client side; answers null when no
        // plan has that name.
        return Fixtures.ok(post(admin, "/planTask/list", new JSONObject().fluentPut("currentPage", 1).fluentPut("pageSize", 1000)))
                .getJSONObject("data").getJSONArray("list").stream().map(JSONObject.class::cast)
                .filter(p -> name.equals(p.getString("name"))).findFirst().orElse(null);
    }
}
