/*
 * Tests the /externalTraffic crossing service and the core's third-party traffic that calls it.
 * Each test first writes its crossing and bindings straight into the database through
 * JdbcTemplate, then makes the service or cache reload them, since both read them only at start.
 * The first test drives the HTTP endpoints directly. The second goes through the core's
 * IThirdTraffic. Both check the outcome in the crossing's status column.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.rcs.core.traffic.third.DefaultThirdTraffic;
import com.raltafen.rcs.core.traffic.third.IThirdTraffic;
import com.raltafen.rcs.core.traffic.third.ThirdPartTrafficCache;
import com.raltafen.rcs.core.traffic.third.ThirdTrafficFinder;
import com.raltafen.rcs.web.plugin.externaltraffic.service.ExternalTrafficConfService;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * /externalTraffic grants a crossing to one device at a time by the stored priorities; the
 * core's third-party traffic asks it over HTTP at the address application.yml gives.
 */
class ExternalTrafficTest extends RcsTestBase {

    private final JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void devicesGetCrossingOneAfterTheOtherByPriority() throws Exception {
        // The nanoTime suffix gives each run its own crossing, so rows left by earlier runs never
        // match.
        String code = "X" + System.nanoTime();
        jdbc.update("INSERT INTO external_traffic_conf(traffic_code, status) VALUES (?, 0)", code);
        // Device codes are the crossing code plus a suffix (see apply). With code "X123", this row
        // gives priority 5 to device "X123high" only.
        jdbc.update("INSERT INTO external_traffic_device_priority(device_code, priority, enable) VALUES (?, 5, 1)", code + "high");
        // the priorities are read when the service starts
        context.getBean(ExternalTrafficConfService.class).afterPropertiesSet();

        // A holder that applies again is granted again. Others are refused until it releases.
        assertTrue(apply(code, "first"));
        assertFalse(apply(code, "low"));
        assertFalse(apply(code, "high"));
        assertTrue(apply(code, "first"));
        release(code, "first");
        // Once "first" has released, "low" is still refused and "high", which has a stored
        // priority, gets the crossing.
        assertFalse(apply(code, "low"));
        assertTrue(apply(code, "high"));
        assertFalse(apply(code, "low"));
        release(code, "high");
        assertTrue(apply(code, "low"));
        // A crossing code with no external_traffic_conf row is refused.
        assertFalse(get(client, "/externalTraffic/apply/" + code + "missing/low").getBooleanValue("state"));
        assertTrue(get(client, "/externalTraffic/clearAll").getBooleanValue("state"));
        // clearAll puts the crossing's status back to 0.
        assertEquals(0, status(code));
    }

    @Test
    void coreThirdPartyTrafficAppliesOverHttp() throws Exception {
        String code = "C" + System.nanoTime();
        // Any long not used before serves as the map id here; it only has to match the
        // third_part_traffic row.
        long mapId = System.nanoTime();
        jdbc.update("INSERT INTO external_traffic_conf(traffic_code, status) VALUES (?, 0)", code);
        // the crossing is bound to the core's own third-party traffic by its key
        String key = context.getBean(DefaultThirdTraffic.class).getKey();
        // Both points P1 and P2 are bound to the same crossing, so a robot on either one competes
        // for it.
        jdbc.update("INSERT INTO third_part_traffic(map_id, traffic_code, traffic_key, bound_points) VALUES (?, ?, ?, ?)",
                mapId, code, key, "[\"P1\",\"P2\"]");
        // the crossings' points are read when the cache starts
        context.getBean(ThirdPartTrafficCache.class).syncThirdPartTrafficConf();
        IThirdTraffic traffic = context.getBean(ThirdTrafficFinder.class).getThirdTraffic(key);

        assertTrue(traffic.apply(mapId, "P1", "r1"));
        assertEquals(1, status(code));
        // Robot r2 is refused while r1 holds the crossing, even though it asks at the other bound
        // point.
        assertFalse(traffic.apply(mapId, "P2", "r2"));
        assertTrue(traffic.releaseAll());
        assertEquals(0, status(code));
        assertTrue(traffic.apply(mapId, "P2", "r2"));
        assertTrue(traffic.releaseAll());
    }

    private boolean apply(String code, String device) throws Exception {
        // The device sent is code + device, which is the form the priority rows use.
        return get(client, "/externalTraffic/apply/" + code + "/" + code + device).getBooleanValue("state");
    }

    private void release(String code, String device) throws Exception {
        // A release must succeed, so a failed release stops the test here.
        assertTrue(get(client, "/externalTraffic/release/" + code + "/" + code + device).getBooleanValue("state"));
    }

    private int status(String code) {
        // queryForObject throws when no row matches, so an unknown code fails rather than
        // returning 0.
        return jdbc.queryForObject("SELECT status FROM external_traffic_conf WHERE traffic_code = ?", Integer.class, code);
    }
}
