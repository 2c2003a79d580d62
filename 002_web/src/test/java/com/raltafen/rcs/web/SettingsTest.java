/*
 * Checks that global config written through the HTTP API, changed by update, or edited in the
 * database and then refreshed, is mirrored into the static
 * ProgramConstant.RESTART_TRAFFIC_WAIT_TIME, and that refused writes store nothing. The config
 * test puts the field back and deletes its rows in finally, since the running program and its
 * database are shared by all test classes. A second test checks the sizes of the lists the web
 * settings endpoint returns.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.ProgramConstant;

import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Global config and web settings.
 */
class SettingsTest extends RcsTestBase {

    @Test
    void storedGlobalConfigReachesProgramConstant() throws Exception {
        String key = "RESTART_TRAFFIC_WAIT_TIME";
        // Saved so that finally can restore the static field for the other tests sharing this JVM.
        int before = ProgramConstant.RESTART_TRAFFIC_WAIT_TIME;
        JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
        HttpClient admin = admin();
        try {
            // an unknown key or a value of the wrong type is refused and stores no row
            for (Map<String, String> refused : List.of(Map.of("key", "NO_SUCH_KEY", "value", "1"), Map.of("key", key, "value", "abc"))) {
                assertEquals("没有这个Key或者value类型错误", post(admin, "/globalconfig/add", refused).getString("errMsg"));
                // A refused add must leave no row behind for either key.
                assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM global_config WHERE `key` = ?", Integer.class, refused.get("key")));
            }
            assertTrue(post(admin, "/globalconfig/add", Map.of("key", key, "value", "41")).getBooleanValue("state"));
            assertEquals(41, ProgramConstant.RESTART_TRAFFIC_WAIT_TIME);
            // A second add of a key that already exists is refused; changes go through update.
            assertFalse(post(admin, "/globalconfig/add", Map.of("key", key, "value", "40")).getBooleanValue("state"));
            assertTrue(put(admin, "/globalconfig/update", Map.of("key", key, "value", "42")).getBooleanValue("state"));
            assertEquals(42, ProgramConstant.RESTART_TRAFFIC_WAIT_TIME);
            // an update of the wrong type is refused and the stored value stays
            assertEquals("value没有定义或者value类型错误", put(admin, "/globalconfig/update", Map.of("key", key, "value", "abc")).getString("errMsg"));
            assertEquals("42", jdbc.queryForObject("SELECT value FROM global_config WHERE `key` = ?", String.class, key));
            // Writes the database directly, past the API, so only the refresh below can bring 43
            // into the constant.
            jdbc.update("UPDATE global_config SET value = '43' WHERE `key` = ?", key);
            assertTrue(get(admin, "/globalconfig/refresh").getBooleanValue("state"));
            assertEquals(43, ProgramConstant.RESTART_TRAFFIC_WAIT_TIME);
            assertTrue(get(admin, "/globalconfig/all").getJSONObject("data").getJSONArray("list").stream()
                    .anyMatch(row -> key.equals(((JSONObject) row).getString("key")) && "43".equals(((JSONObject) row).getString("value"))));
        } finally {
            // Removes NO_SUCH_KEY too, so no row from this test is left whatever happened above.
            jdbc.update("DELETE FROM global_config WHERE `key` IN (?, 'NO_SUCH_KEY')", key);
            ProgramConstant.RESTART_TRAFFIC_WAIT_TIME = before;
        }
    }

    @Test
    void webSettingsComeBackFromApplicationYml() throws Exception {
        JSONObject data = get(admin(), "/web/setting").getJSONObject("data");
        // Expected list sizes from the configured web settings; a change there must be mirrored
        // here.
        Map<String, Integer> sizes = Map.of("mapLayers", 4, "robotStatus", 6, "robotDetailStatus", 4,
                "taskStatus", 7, "taskState", 6, "orderPriority", 3);
        sizes.forEach((list, size) -> assertEquals(size, data.getJSONArray(list).size(), list));
        // The first robotStatus entry's color is checked as a sample of the values, not just the
        // sizes.
        assertEquals("#52c41a", data.getJSONArray("robotStatus").getJSONObject(0).getString("color"));
    }
}
