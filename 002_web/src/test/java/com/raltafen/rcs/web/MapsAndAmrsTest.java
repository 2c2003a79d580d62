/*
 * Runs the admin's HTTP calls for areas, maps, special vertices, map connections, AMR registration
 * and per-AMR task-chain types. Each test builds its own uniquely named area, usually a full
 * Fixtures.Site, so repeated runs on one database do not collide. Assertions read the state,
 * errMsg and data fields of the JSON replies. The last test also runs a RobotStandIn, because
 * task-chain types are stored for an online AMR, and stops it in a finally block.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.stubs.robot.RobotStandIn;
import com.raltafen.rcs.web.Fixtures.Site;

import java.net.http.HttpClient;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Areas, maps, special vertices, map connections, AMR records and their task-chain
 * types, as the admin runs them over HTTP.
 */
class MapsAndAmrsTest extends RcsTestBase {

    @Test
    void areaIsListedAndRefusesDeleteWhileItHoldsAMap() throws Exception {
        HttpClient admin = admin();
        String name = "area-" + Fixtures.uniqueId();
        long areaId = Fixtures.createArea(admin, name);
        long mapId = Fixtures.uploadMap(admin, areaId, name);
        // /area/monitor must return exactly the one area asked for, not every area of the admin.
        JSONArray shown = Fixtures.ok(post(admin, "/area/monitor", new JSONObject().fluentPut("areaIds", List.of(areaId)))).getJSONArray("data");
        assertEquals(List.of(areaId), shown.stream().map(area -> ((JSONObject) area).getJSONObject("areaPo").getLongValue("id")).toList());
        JSONObject refused = post(admin, "/area/delete/" + areaId, "");
        // The exact server message is compared, so changing its text on the server breaks this
        // test.
        assertEquals("请先解绑当前区域所有地图", refused.getString("errMsg"));
        // Only after the map is deleted is the area free to be deleted.
        Fixtures.ok(post(admin, "/map/delete/" + mapId, ""));
        Fixtures.ok(post(admin, "/area/delete/" + areaId, ""));
        assertTrue(post(admin, "/area/list", new JSONObject().fluentPut("name", name)).getJSONObject("data").getJSONArray("data").isEmpty());
    }

    @Test
    void uploadedSampleMapAnswersWithItsVerticesAndEdges() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "map-");
        JSONArray vertexes = get(admin, "/map/getMapVertexes/" + site.mapId()).getJSONArray("vertexes");
        // The counts come from the sample map resource: 14 vertices and 34 edges. Editing
        // sample.lxmap changes them.
        assertEquals(14, vertexes.size());
        JSONObject cp1 = vertexes.stream().map(v -> ((JSONObject) v).getJSONObject("vertexPo"))
                .filter(v -> "CP1".equals(v.getString("code"))).findFirst().orElseThrow();
        // CP1 is stored with type 2 at x = -2.0.
        assertEquals(2, cp1.getIntValue("type"));
        assertEquals(-2.0, cp1.getDoubleValue("x"));
        JSONArray edges = get(admin, "/map/getMapEdges/" + site.mapId()).getJSONArray("edges");
        assertEquals(34, edges.size());
        // The area holds this map alone, so its area-wide vertex list has the same 14 entries.
        assertEquals(14, get(admin, "/map/getAreaAllVertexes/" + site.areaId()).getJSONArray("data").size());
        // ST2 hangs off LM3, on the passage LM2-LM3-DOOR1-LM4 alone
        JSONArray passages = post(admin, "/map/getPassageway", new JSONObject().fluentPut("key", site.mapId()).fluentPut("value", "ST2"))
                .getJSONArray("passageway");
        // The list itself is passed as the failure message, so a mismatch shows every passage
        // found.
        assertEquals(List.of("LM2/LM4"), passages.stream().map(p -> ((JSONObject) p).getString("key")).toList(), passages.toString());
    }

    @Test
    void mapUploadedOrBoundToANewAreaNameIsListedAtOnce() throws Exception {
        HttpClient admin = admin();
        String name = "map-" + Fixtures.uniqueId();
        // the admin's areas are cached by this list; the new areas must show all the same
        Fixtures.ok(post(admin, "/area/list", new JSONObject()));
        Fixtures.upload(admin, "areaName", name, name);
        // mapId and areaId throw when the name is not listed, so these lines are the assertions.
        Fixtures.mapId(admin, Fixtures.areaId(admin, name), name);
        // Binding the map to a new area name creates that area, which must then be listed with the
        // map in it.
        Fixtures.ok(post(admin, "/map/boundMapArea", new JSONObject().fluentPut("mapName", name).fluentPut("areaName", name + "b")));
        Fixtures.mapId(admin, Fixtures.areaId(admin, name + "b"), name);
    }

    @Test
    void specialVertexIsAddedListedAndRefusedTwice() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "special-");
        JSONObject vertex = new JSONObject().fluentPut("mapId", site.mapId()).fluentPut("vertexCode", "REST1").fluentPut("type", 1);
        Fixtures.ok(post(admin, "/specialVertex/add", vertex));
        // Adding the same vertex to the same map a second time is refused.
        assertFalse(post(admin, "/specialVertex/add", vertex).getBooleanValue("state"));
        JSONArray listed = post(admin, "/specialVertex/list", new JSONObject().fluentPut("mapId", site.mapId())).getJSONArray("data");
        assertEquals("REST1", listed.getJSONObject(0).getString("vertexCode"));
        // Deletes the record so the vertex is freed. The reply is not checked.
        Fixtures.delete(admin, "/specialVertex/delete/" + listed.getJSONObject(0).getLongValue("id"));
    }

    @Test
    void mapConnectionIsAddedListedAndDeleted() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "connect-");
        // A second copy of the sample map goes into the same area under the name site.name() +
        // "b", so both maps share vertex codes.
        long second = Fixtures.uploadMap(admin, site.areaId(), site.name() + "b");
        long id = Fixtures.ok(post(admin, "/map/connect/add", new JSONObject().fluentPut("sourceMapId", site.mapId())
                .fluentPut("sourceConnectPoint", "LM5").fluentPut("targetMapId", second).fluentPut("targetConnectPoint", "LM1")))
                .getLongValue("data");
        JSONArray listed = get(admin, "/map/connect/list?areaId=" + site.areaId()).getJSONArray("data");
        // The area is new, so the first row listed must be the connection just added.
        assertEquals(id, listed.getJSONObject(0).getLongValue("id"));
        Fixtures.ok(get(admin, "/map/connect/delete?id=" + id));
        assertTrue(get(admin, "/map/connect/list?areaId=" + site.areaId()).getJSONArray("data").isEmpty());
    }

    @Test
    void registeredAmrIsListedAndItsNameIsNotTakenTwice() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "amr-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        JSONArray page = post(admin, "/amr/getAmrPageList", new JSONObject().fluentPut("amrId", amrId).fluentPut("currentPage", 1)
                .fluentPut("pageSize", 10)).getJSONObject("data").getJSONArray("data");
        // The group was created with the site's name, so the page shows that name as groupName.
        assertEquals(site.name(), page.getJSONObject(0).getString("groupName"));
        assertEquals("FR12312", page.getJSONObject(0).getString("typeModel"));
        // The twin has a fresh id but reuses the name "amr" + amrId, so registration is refused
        // for the name alone.
        JSONObject twin = new JSONObject().fluentPut("id", Fixtures.uniqueId()).fluentPut("name", "amr" + amrId).fluentPut("type", 1)
                .fluentPut("areaId", site.areaId());
        JSONObject refused = post(admin, "/amr/register", new JSONObject().fluentPut("amrPo", twin));
        assertTrue(refused.getString("errMsg").endsWith("已经注册"), refused.toString());
    }

    @Test
    void taskChainTypesOfAnOnlineAmrAreStoredListedAndDeleted() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "types-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = new RobotStandIn("127.0.0.1", ProgramConstant.COMMON_SERVER_PORT, String.valueOf(amrId), site.name(),
                "LM2", 5, 0, 0, 80);
        robot.start();
        try {
            // Polls at most 50 times at 100 ms, about 5 s, and does not fail by itself, so an AMR
            // still offline shows up in the later assertions.
            for (int i = 0; i < 50 && !get(admin, "/amr/getOnlineAmrById?id=" + amrId).getBooleanValue("state"); i++) {
                Thread.sleep(100);
            }
            // a config of an AMR of no area of this site comes first in the table
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
            // A negative amr_id matches no AMR registered here, since uniqueId is positive.
            // Inserting it first puts a row of another area ahead of ours in the table.
            jdbc.update("INSERT INTO amr_task_chain_type_config (amr_id, task_chain_type_info) VALUES (?, '[3]')", -amrId);
            // amrId is sent as a string, and the listing later returns it as a string too.
            Fixtures.ok(post(admin, "/amrTaskChainTypeConfig/add", new JSONObject().fluentPut("amrId", String.valueOf(amrId))
                    .fluentPut("taskChainTypeList", List.of(1, 2))));
            JSONObject row = post(admin, "/amrTaskChainTypeConfig/pageList", new JSONObject().fluentPut("amrId", amrId)
                    .fluentPut("currentPage", 1).fluentPut("pageSize", 10)).getJSONObject("data").getJSONArray("data").getJSONObject(0);
            assertEquals(List.of(1, 2), row.getJSONArray("taskChainTypeList").toJavaList(Integer.class));
            // the area filter pages the area's rows alone
            JSONObject areaPage = post(admin, "/amrTaskChainTypeConfig/pageList", new JSONObject().fluentPut("areaId", site.areaId())
                    .fluentPut("currentPage", 1).fluentPut("pageSize", 1)).getJSONObject("data");
            // With pageSize 1 and a total of 1, the foreign row is shown not to be counted for
            // this area.
            assertEquals(1, areaPage.getLongValue("total"));
            assertEquals(row.getLongValue("id"), areaPage.getJSONArray("data").getJSONObject(0).getLongValue("id"));
            // The foreign row is removed by SQL, since it belongs to no AMR of the site.
            jdbc.update("DELETE FROM amr_task_chain_type_config WHERE amr_id = ?", -amrId);
            Fixtures.ok(Fixtures.delete(admin, "/amrTaskChainTypeConfig/delete/" + row.getLongValue("id")));
            // After the delete, no row of /amrTaskChainTypeConfig/list carries this AMR, compared
            // as a string.
            assertFalse(get(admin, "/amrTaskChainTypeConfig/list").getJSONArray("data").stream()
                    .anyMatch(r -> String.valueOf(amrId).equals(((JSONObject) r).getString("amrId"))));
        } finally {
            robot.stop();
        }
    }
}
