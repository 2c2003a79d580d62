package com.raltafen.rcs.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.stubs.robot.RobotStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shared test fixtures, made through the HTTP API as a user would: the sample map of
 * src/test/resources/maps (goals LM1-LM9 with the crossing LM9, the door DOOR1 between LM3 and LM4,
 * the charge pile CP1, the rest station REST1, the stations ST1 and ST2) in an area of its own,
 * a group there and AMRs on it.
 */
public final class Fixtures {

    /** Unique across runs on the same database: names and AMR ids must not repeat. */
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() / 1000 % 10_000_000 * 100);

    /** An area with the sample map uploaded into it and a group, all three named name. */
    public record Site(long areaId, long mapId, long groupId, String name) {
    }

    private Fixtures() {
    }

    /** A number not given out before, for AMR ids and names. */
    public static long uniqueId() {
        return NEXT.incrementAndGet();
    }

    /** A new area named prefix + a unique number, the sample map in it and a group. */
    public static Site site(HttpClient admin, String prefix) throws Exception {
        String name = prefix + uniqueId();
        long areaId = createArea(admin, name);
        long mapId = uploadMap(admin, areaId, name);
        return new Site(areaId, mapId, createGroup(admin, areaId, name), name);
    }

    public static long createArea(HttpClient admin, String name) throws Exception {
        ok(RcsTestBase.post(admin, "/area/update", new JSONObject().fluentPut("name", name)));
        return areaId(admin, name);
    }

    /** The id of the area as the admin's /area/list shows it; fails when it is not listed. */
    public static long areaId(HttpClient admin, String name) throws Exception {
        JSONArray areas = ok(RcsTestBase.post(admin, "/area/list", new JSONObject().fluentPut("name", name)))
                .getJSONObject("data").getJSONArray("data");
        return byName(areas, "name", name);
    }

    public static long createGroup(HttpClient admin, long areaId, String name) throws Exception {
        ok(RcsTestBase.post(admin, "/group/addOrUpdate", new JSONObject().fluentPut("groupName", name).fluentPut("areaId", areaId)));
        // the seeded admin is user 1
        return byName(ok(RcsTestBase.get(admin, "/group/list?userId=1&areaId=" + areaId)).getJSONArray("data"), "groupName", name);
    }

    /** Uploads the sample map as mapName.zip into the area (its map is named mapName); returns the map id. */
    public static long uploadMap(HttpClient admin, long areaId, String mapName) throws Exception {
        upload(admin, "areaId", String.valueOf(areaId), mapName);
        return mapId(admin, areaId, mapName);
    }

    /** Uploads the sample map as mapName.zip with the area given by field (areaId, or areaName, which may name a new area). */
    public static void upload(HttpClient admin, String field, String area, String mapName) throws Exception {
        String boundary = "rcs" + uniqueId();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + area + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + mapName + ".zip\"\r\n"
                + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(sampleZip());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> response = admin.send(HttpRequest.newBuilder(RcsTestBase.uri("/map/uploadFile"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        ok(JSON.parseObject(response.body()));
    }

    /** The id of the map as the admin's /map/mapList of the area shows it; fails when it is not listed. */
    public static long mapId(HttpClient admin, long areaId, String mapName) throws Exception {
        JSONArray maps = ok(RcsTestBase.get(admin, "/map/mapList?areaIds=" + areaId)).getJSONObject("data").getJSONArray("data");
        return byName(maps, "name", mapName);
    }

    /** Registers AMR amrId (type 1, no MAC address, so a robot stand-in may take it) in the site's area and group. */
    public static void registerAmr(HttpClient admin, Site site, long amrId) throws Exception {
        JSONObject amr = new JSONObject().fluentPut("id", amrId).fluentPut("name", "amr" + amrId).fluentPut("type", 1)
                .fluentPut("areaId", site.areaId()).fluentPut("groupId", site.groupId());
        ok(RcsTestBase.post(admin, "/amr/register", new JSONObject().fluentPut("amrPo", amr)
                .fluentPut("amrGroupConfigPo", new JSONObject().fluentPut("groupId", site.groupId()))));
    }

    /**
     * Starts a robot stand-in (battery 80, jumping a point a heartbeat) for AMR amrId of the site at
     * the goal vertex and waits until the AMR is listed online. The core's traffic grace after start
     * (RESTART_TRAFFIC_WAIT_TIME) is set to 0, so robots of a test just started get their points at once.
     */
    public static RobotStandIn startRobot(HttpClient admin, Site site, long amrId, String vertex) throws Exception {
        ProgramConstant.RESTART_TRAFFIC_WAIT_TIME = 0;
        JSONObject goal = ok(RcsTestBase.get(admin, "/map/getAreaAllVertexes/" + site.areaId())).getJSONArray("data").stream()
                .map(JSONObject.class::cast).filter(v -> vertex.equals(v.getString("code"))).findFirst().orElseThrow();
        RobotStandIn robot = new RobotStandIn("127.0.0.1", ProgramConstant.COMMON_SERVER_PORT, String.valueOf(amrId),
                site.name(), vertex, goal.getDoubleValue("x"), goal.getDoubleValue("y"), 0, 80);
        robot.start();
        waitFor("AMR " + amrId + " online", () -> onlineAmr(admin, amrId) != null);
        return robot;
    }

    /** The AMR as /amr/getOnlineAmrById shows it, null while it is not online. */
    public static JSONObject onlineAmr(HttpClient admin, long amrId) throws Exception {
        return RcsTestBase.get(admin, "/amr/getOnlineAmrById?id=" + amrId).getJSONObject("data");
    }

    /** Adds a chain of move tasks to the goals, in order, through /task/add for the site's area; returns its id. */
    public static long addChain(HttpClient admin, Site site, String... goals) throws Exception {
        JSONArray tasks = new JSONArray();
        for (String goal : goals) {
            tasks.add(new JSONObject().fluentPut("endPointCode", goal).fluentPut("action", 0));
        }
        return ok(RcsTestBase.post(admin, "/task/add", new JSONObject().fluentPut("tasks", tasks)
                .fluentPut("taskChain", new JSONObject().fluentPut("areaId", site.areaId()).fluentPut("name", "chain" + uniqueId()))))
                .getLongValue("data");
    }

    /** As addChain, the chain bound to AMR amrId. */
    public static long addChainFor(HttpClient admin, Site site, long amrId, String... goals) throws Exception {
        JSONArray tasks = new JSONArray();
        for (String goal : goals) {
            tasks.add(new JSONObject().fluentPut("endPointCode", goal).fluentPut("action", 0));
        }
        return ok(RcsTestBase.post(admin, "/task/add", new JSONObject().fluentPut("tasks", tasks).fluentPut("taskChain",
                new JSONObject().fluentPut("areaId", site.areaId()).fluentPut("amrId", amrId).fluentPut("name", "chain" + uniqueId()))))
                .getLongValue("data");
    }

    /** The chain as /task/getTaskChainByIds shows it: taskChainPo and taskPos. */
    public static JSONObject chain(HttpClient admin, long chainId) throws Exception {
        return ok(RcsTestBase.get(admin, "/task/getTaskChainByIds?taskChainIds=" + chainId)).getJSONArray("data").getJSONObject(0);
    }

    /** The vertex codes the AMR holds, as /traffic/locked/find lists them. */
    public static List<String> locked(HttpClient admin, long amrId) throws Exception {
        return ok(RcsTestBase.get(admin, "/traffic/locked/find?amrId=" + amrId)).getJSONArray("data").toJavaList(String.class);
    }

    /** Waits until the chain has the status (TaskChainStatusEnum, e.g. 2 executed, 3 cancelled). */
    public static void waitChain(HttpClient admin, long chainId, int status) throws Exception {
        waitFor("chain " + chainId + " status " + status,
                () -> chain(admin, chainId).getJSONObject("taskChainPo").getIntValue("status") == status);
    }

    /** Polls the condition every 100 ms and fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; !condition.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** A DELETE call, as the web page makes for some records. */
    public static JSONObject delete(HttpClient client, String path) throws Exception {
        return JSON.parseObject(client.send(HttpRequest.newBuilder(RcsTestBase.uri(path)).DELETE().build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    /** The sample map's .lxmap, .yaml and .png zipped. */
    public static byte[] sampleZip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[]{"sample.lxmap", "sample.yaml", "sample.png"}) {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = Fixtures.class.getResourceAsStream("/maps/" + name)) {
                    in.transferTo(out);
                }
            }
        }
        return zip.toByteArray();
    }

    /** The reply if its state is true, else an exception with its message. */
    public static JSONObject ok(JSONObject reply) {
        if (!reply.getBooleanValue("state")) {
            throw new IllegalStateException("refused: " + reply);
        }
        return reply;
    }

    private static long byName(JSONArray rows, String key, String name) {
        return rows.stream().map(JSONObject.class::cast).filter(r -> name.equals(r.getString(key))).findFirst()
                .orElseThrow(() -> new IllegalStateException(name + " not in " + rows)).getLongValue("id");
    }
}
