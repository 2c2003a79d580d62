/*
 * Covers log in and log out, the Shiro realm, area- and group-scoped users, roles with their menu
 * tree, and groups. Each HttpClient gets its own CookieManager, so each holds its own session.
 * Requests are refused once that session is logged out. Names carry a per-run suffix, so repeated
 * runs against the same database don't collide.
 */
package com.raltafen.rcs.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.AmrToken;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.ThirdPartyToken;
import com.raltafen.rcs.web.plugin.user.model.ThirdParty;
import com.raltafen.rcs.web.plugin.user.model.po.ThirdPartyPo;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.crypto.hash.Md5Hash;
import org.apache.shiro.mgt.SecurityManager;
import org.junit.jupiter.api.Test;

/**
 * Log in and out, users scoped to their areas and groups, roles with their menu tree, groups.
 */
class UserJobsTest extends RcsTestBase {

    /**
     * Base-36 of nanoTime, a short suffix that differs between runs.
     */
    private static final String UNIQUE = Long.toString(System.nanoTime(), 36);

    @Test
    void adminLogsInWrongPasswordIsRefusedAndLogoutEndsTheSession() throws Exception {
        HttpClient client = client();
        assertEquals("admin", login(client, "admin", "admin123").getJSONObject("data").getString("username"));
        assertTrue(post(client, "/user/list", "{}").getBooleanValue("state"));
        // A fresh client, so the failed login can't touch the logged-in session used above and
        // below.
        assertFalse(login(client(), "admin", "wrong").getBooleanValue("state"));
        assertTrue(get(client, "/logout").getBooleanValue("state"));
        // The same client, once logged out, is refused.
        assertRefused(client, "/user/list");
    }

    @Test
    void amrAndThirdPartyTokensAuthenticateThroughTheRealm() {
        // Authenticates through the SecurityManager directly, without HTTP or a session.
        SecurityManager securityManager = context.getBean(SecurityManager.class);
        // AMR id 7 with the MD5 hex of that same id is accepted; the primary principal is the
        // token itself.
        AmrToken amr = new AmrToken("7", new Md5Hash("7").toString());
        assertEquals(amr, securityManager.authenticate(amr).getPrincipals().getPrimaryPrincipal());
        assertThrows(AuthenticationException.class, () -> securityManager.authenticate(new AmrToken("7", "x")));
        ThirdPartyPo third = new ThirdPartyPo();
        third.setName("tp" + UNIQUE);
        third.setToken("secret");
        third.setEnable(true);
        // The third party is written straight through its model with token "secret" and enabled.
        ThirdParty.insert(third);
        assertTrue(securityManager.authenticate(new ThirdPartyToken(third.getName(), "secret")) != null);
        assertThrows(AuthenticationException.class, () -> securityManager.authenticate(new ThirdPartyToken(third.getName(), "x")));
    }

    @Test
    void userWithAreaAndGroupLogsInSeesItsAreaOnlyAndIsDisabledThenDeleted() throws Exception {
        HttpClient admin = admin();
        long area = area(admin, "ua" + UNIQUE);
        // A second area exists so the user's area list has something to leave out.
        area(admin, "ub" + UNIQUE);
        long group = group(admin, "ug" + UNIQUE, area);
        // The new role's id comes back in data.
        long role = post(admin, "/role/add", Map.of("rolePo", Map.of("roleCode", "ur" + UNIQUE))).getLongValue("data");
        String name = "u" + UNIQUE;
        long user = post(admin, "/user/add", Map.of("userPo", Map.of("username", name, "password", "pw", "roleId", role),
                "areaIds", List.of(area), "groupIds", List.of(group))).getLongValue("data");
        JSONArray listed = post(admin, "/user/list", Map.of("keyWord", name)).getJSONObject("data").getJSONArray("data");
        assertEquals(user, listed.getJSONObject(0).getLongValue("id"));

        HttpClient client = client();
        assertTrue(login(client, name, "pw").getBooleanValue("state"));
        JSONArray areas = post(client, "/area/list", "{}").getJSONObject("data").getJSONArray("data");
        // The user sees only the one area given at creation, though another area was added just
        // before.
        assertEquals(1, areas.size());
        assertEquals(area, areas.getJSONObject(0).getLongValue("id"));
        assertEquals(group, get(client, "/group/list?userId=" + user).getJSONArray("data").getJSONObject(0).getLongValue("id"));
        // a chain of another area stays out of the user's task list, also when the list asks for no chain filter
        Fixtures.addChain(admin, Fixtures.site(admin, "uc" + UNIQUE), "LM2");
        assertTrue(post(client, "/task/list", Map.of("currentPage", 1, "pageSize", 10)).getJSONObject("data").getJSONArray("data").isEmpty());

        assertTrue(get(admin, "/user/enabled?userId=" + user + "&state=false").getBooleanValue("state"));
        // A disabled user can no longer log in, and the error message says so.
        assertEquals("该用户被禁用", login(client(), name, "pw").getString("errMsg"));
        assertTrue(get(admin, "/user/delete?userId=" + user).getBooleanValue("state"));
        // After the delete, the user's info can't be fetched.
        assertFalse(get(admin, "/user/getUserInfo?userId=" + user).getBooleanValue("state"));
    }

    @Test
    void roleWithPermissionsIsListedAndItsMenuTreeComesBack() throws Exception {
        HttpClient admin = admin();
        String code = "r" + UNIQUE;
        long role = post(admin, "/role/add", Map.of("rolePo", Map.of("roleCode", code), "permissionIds", List.of(1, 7)))
                .getLongValue("data");
        assertEquals(role, post(admin, "/role/list", Map.of("keyWord", code)).getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getLongValue("id"));
        // one branch per first-level menu of the seeded permissions 1 and 7
        JSONArray tree = get(admin, "/permission/getPermissionlistByRole?roleId=" + role).getJSONArray("data");
        // Each branch is an array whose first element carries its first-level menu; permissions 1
        // and 7 give branches 1 and 2.
        assertEquals(Set.of(1L, 2L), tree.stream().map(branch -> ((JSONArray) branch).getJSONObject(0)
                .getJSONObject("menuFirstPo").getLong("id")).collect(Collectors.toSet()));
        assertTrue(get(admin, "/role/delete?roleId=" + role).getBooleanValue("state"));
    }

    @Test
    void groupAddedToAnAreaIsListedAndDeleted() throws Exception {
        HttpClient admin = admin();
        long area = area(admin, "ga" + UNIQUE);
        long group = group(admin, "g" + UNIQUE, area);
        // Sent as an HTTP DELETE through send.
        assertTrue(send(admin, "DELETE", "/group/delete/" + group).getBooleanValue("state"));
        // Once deleted, the group no longer shows for admin in that area.
        assertTrue(get(admin, "/group/list?userId=" + adminId(admin) + "&areaId=" + area).getJSONArray("data").isEmpty());
    }

    private static HttpClient client() {
        // A new CookieManager per client keeps each client's session cookie apart.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    private static JSONObject login(HttpClient client, String username, String password) throws Exception {
        return post(client, "/login", Map.of("username", username, "password", password));
    }

    private static void assertRefused(HttpClient client, String path) {
        // the filter chain sends a caller without a logged-in subject to the login URL
        assertTrue(assertThrows(IllegalStateException.class, () -> post(client, path, "{}")).getMessage().startsWith("302"));
    }

    private static long adminId(HttpClient admin) throws Exception {
        // Logs in again on the same client just to read admin's id from the answer.
        return login(admin, "admin", "admin123").getJSONObject("data").getLongValue("id");
    }

    private static long area(HttpClient admin, String name) throws Exception {
        // An update with only a name creates the area; its id is then found by that name.
        assertTrue(post(admin, "/area/update", Map.of("name", name)).getBooleanValue("state"));
        return post(admin, "/area/list", Map.of("name", name)).getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getLongValue("id");
    }

    private static long group(HttpClient admin, String name, long area) throws Exception {
        assertTrue(post(admin, "/group/addOrUpdate", Map.of("groupName", name, "areaId", area)).getBooleanValue("state"));
        // Lists the area's groups as admin sees them; the first must be the group just added.
        JSONArray groups = get(admin, "/group/list?userId=" + adminId(admin) + "&areaId=" + area).getJSONArray("data");
        assertEquals(name, groups.getJSONObject(0).getString("groupName"));
        return groups.getJSONObject(0).getLongValue("id");
    }

    private static JSONObject send(HttpClient client, String method, String path) throws Exception {
        // No request body; the answer is read as text and parsed as JSON.
        HttpRequest request = HttpRequest.newBuilder(uri(path)).method(method, HttpRequest.BodyPublishers.noBody()).build();
        return JSONObject.parseObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }
}
