/*
 * Drives devices end to end: each test registers equipment, protocols or calling boxes through the
 * HTTP API as admin, points them at Modbus or calling-box endpoints it starts itself, and then
 * checks both sides, the server's replies and error texts and the writes each device records as
 * strings of the form unit U write A = V. Setting a register on a device is how a test makes that
 * device report a state, and every robot and device that is started gets stopped in a finally
 * block.
 */
package com.raltafen.rcs.web;

import static com.raltafen.rcs.web.Fixtures.addChain;
import static com.raltafen.rcs.web.Fixtures.chain;
import static com.raltafen.rcs.web.Fixtures.startRobot;
import static com.raltafen.rcs.web.Fixtures.waitChain;
import static com.raltafen.rcs.web.Fixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.stubs.callingbox.CallingBoxStandIn;
import com.raltafen.rcs.stubs.modbus.ModbusDeviceStandIn;
import com.raltafen.rcs.stubs.robot.RobotStandIn;
import com.raltafen.rcs.web.Fixtures.Site;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A door, custom elevator protocols, calling boxes and a robot arm, with the robot,
 * Modbus device and calling box stand-ins on loopback.
 */
class DevicesTest extends RcsTestBase {

    @Test
    void doorOnTheRouteIsOpenedBeforeTheRobotPassesAndReleasedAfter() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "door-");
        // Its port is read back with getPort when the door is registered below.
        ModbusDeviceStandIn door = new ModbusDeviceStandIn(0);
        door.start();
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = startRobot(admin, site, amrId, "LM1");
        try {
            // Address 100 receives the expected open (1) and close (2) writes, and register 101 is
            // where the door later reports itself open.
            long doorId = Fixtures.ok(post(admin, "/equipment/add", new JSONObject().fluentPut("code", site.name()).fluentPut("typeId", 1)
                    .fluentPut("ip", "127.0.0.1").fluentPut("port", door.getPort()).fluentPut("addr", 100).fluentPut("passVal", 1)
                    .fluentPut("map", site.mapId()).fluentPut("vertexCodes", "DOOR1"))).getLongValue("data");
            long chainId = addChain(admin, site, "LM5");
            waitFor("open command", () -> door.getReceived().contains("unit 1 write 100 = 1"));
            // Gives the robot time to move; without this pause the check below could pass only
            // because the robot had not started yet.
            Thread.sleep(1000);
            // As long as the door has not reported open, the robot must not have reached DOOR1.
            assertFalse(robot.getReached().stream().anyMatch(p -> p.startsWith("DOOR1/")), robot.getReached().toString());
            // the door reports itself open
            door.setRegister(101, 1);
            // Status 2 is the end state every test here waits for, and the close write is checked
            // only after it.
            waitChain(admin, chainId, 2);
            waitFor("close command", () -> door.getReceived().contains("unit 1 write 100 = 2"));
            Fixtures.ok(post(admin, "/equipment/clear?id=" + doorId + "&amrId=" + amrId, ""));
            // An unknown equipment id (-1) must return the failure message instead of success.
            assertEquals("操作失败", post(admin, "/equipment/clear?id=-1&amrId=" + amrId, "").getString("errMsg"));
            Fixtures.ok(post(admin, "/equipment/delete?id=" + doorId, ""));
        } finally {
            robot.stop();
            door.stop();
        }
    }

    @Test
    void elevatorProtocolIsKeptWhileBoundAndEquipmentVerticesAreNotSharedTwice() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "protocol-");
        // The four type managers in the order they are returned; equipment below uses typeId 1 for
        // the door and typeId 3, listed back as ModbusCustomElevator, for elevators.
        assertEquals(List.of("ModbusAutomaticDoor", "ModbusElevator", "ModbusCustomElevator", "Modbus485Elevator"),
                get(admin, "/equipment/type").getJSONArray("data").stream().map(t -> ((JSONObject) t).getString("manager")).toList());
        assertTrue(get(admin, "/equipmentProtocol/keywordList").getJSONObject("data").containsKey("开门呼叫"));
        // Added with protocolId 0; the id it actually gets is looked up by name after the add.
        JSONObject protocol = new JSONObject().fluentPut("protocolId", 0).fluentPut("protocolName", site.name())
                .fluentPut("equipmentProtocolPos", List.of(new JSONObject().fluentPut("keyword", "开门呼叫").fluentPut("addr", 2).fluentPut("value", 1)));
        Fixtures.ok(post(admin, "/equipmentProtocol/add", protocol));
        // Sending the same body again is refused because of its duplicate name.
        assertEquals("协议名称重复", post(admin, "/equipmentProtocol/add", protocol).getString("errMsg"));
        int protocolId = protocol(admin, site.name()).getIntValue("protocolId");
        // After disabling, the protocol is still listed, now with enable false.
        Fixtures.ok(patch(admin, "/equipmentProtocol/enable/" + protocolId + "/false"));
        assertFalse(protocol(admin, site.name()).getBooleanValue("enable"));
        // Turns the add body into an update body in place, with the real id and addr 3 in its
        // first keyword row.
        protocol.fluentPut("protocolId", protocolId).getJSONArray("equipmentProtocolPos").getJSONObject(0).put("addr", 3);
        Fixtures.ok(put(admin, "/equipmentProtocol/update", protocol));
        assertEquals(3, protocol(admin, site.name()).getJSONArray("equipmentProtocolPos").getJSONObject(0).getIntValue("addr"));
        // A second protocol named with a trailing b, followed by an update that tries to rename it
        // to the first protocol's name.
        JSONObject other = ((JSONObject) protocol.clone()).fluentPut("protocolId", 0).fluentPut("protocolName", site.name() + "b");
        Fixtures.ok(post(admin, "/equipmentProtocol/add", other));
        other.fluentPut("protocolId", protocol(admin, site.name() + "b").getIntValue("protocolId")).fluentPut("protocolName", site.name());
        assertEquals("协议名称重复", put(admin, "/equipmentProtocol/update", other).getString("errMsg"));
        assertNotNull(protocol(admin, site.name() + "b"), "a rename to a taken name keeps the protocol");

        // Nothing in this test listens on port 1502; only the API's checks on binding are
        // exercised.
        JSONObject elevator = new JSONObject().fluentPut("code", site.name()).fluentPut("typeId", 3).fluentPut("protocolId", protocolId)
                .fluentPut("ip", "127.0.0.1").fluentPut("port", 1502).fluentPut("addr", 0).fluentPut("passVal", 1)
                .fluentPut("map", site.mapId()).fluentPut("vertexCodes", "LM9,LM8");
        long elevatorId = Fixtures.ok(post(admin, "/equipment/add", elevator)).getLongValue("data");
        // LM8 is already bound to the first elevator, so a second equipment on it is refused.
        assertEquals("绑定点位重复或非法", post(admin, "/equipment/add", ((JSONObject) elevator.clone()).fluentPut("vertexCodes", "LM8"))
                .getString("errMsg"));
        // Rebinding the same equipment to LM8 alone is accepted.
        Fixtures.ok(post(admin, "/equipment/update", elevator.fluentPut("id", elevatorId).fluentPut("enable", true).fluentPut("vertexCodes", "LM8")));
        JSONArray listed = post(admin, "/equipment/list", new JSONObject().fluentPut("mapIds", List.of(site.mapId())))
                .getJSONObject("data").getJSONArray("data");
        assertEquals(List.of("LM8", "ModbusCustomElevator"), List.of(listed.getJSONObject(0).getString("vertexCode"),
                listed.getJSONObject(0).getString("equipmentType")));
        // A protocol that is bound to equipment cannot be deleted; once the equipment is gone it
        // can be, and a lookup by name then gives null.
        assertEquals("协议已被设备绑定,不允许删除!", Fixtures.delete(admin, "/equipmentProtocol/delete/" + protocolId).getString("errMsg"));
        Fixtures.ok(post(admin, "/equipment/delete?id=" + elevatorId, ""));
        Fixtures.ok(Fixtures.delete(admin, "/equipmentProtocol/delete/" + protocolId));
        assertNull(protocol(admin, site.name()));
    }

    @Test
    void customElevatorIsReleasedWhenTheChainEndsJustPastIt() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "elevator-");
        // at floor 1 (register 1), door open (4), AGV mode granted (7)
        ModbusDeviceStandIn elevator = new ModbusDeviceStandIn(0);
        elevator.setRegister(1, 1);
        elevator.setRegister(4, 1);
        elevator.setRegister(7, 1);
        elevator.start();
        // Each keyword gets address i + 1 and value 1, so the fifth and eighth keywords get 5 and
        // 8, the writes the wait below looks for, and the ninth gets 9, the register set after
        // those writes are seen.
        String[] keywords = {"楼层到达", "1楼呼叫", "开门呼叫", "开门到位", "关门呼叫", "申请AGV模式", "申请成功", "释放AGV模式", "释放成功"};
        JSONArray rows = new JSONArray();
        for (int i = 0; i < keywords.length; i++) {
            rows.add(new JSONObject().fluentPut("keyword", keywords[i]).fluentPut("addr", i + 1).fluentPut("value", 1));
        }
        Fixtures.ok(post(admin, "/equipmentProtocol/add", new JSONObject().fluentPut("protocolId", 0).fluentPut("protocolName", site.name())
                .fluentPut("equipmentProtocolPos", rows)));
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        // LM4-LM9-LM8 is the one shortest route
        RobotStandIn robot = startRobot(admin, site, amrId, "LM4");
        // LM9 is both the elevator's vertex and its inside vertex.
        long elevatorId = Fixtures.ok(post(admin, "/equipment/add", new JSONObject().fluentPut("code", site.name()).fluentPut("typeId", 3)
                .fluentPut("protocolId", protocol(admin, site.name()).getIntValue("protocolId")).fluentPut("ip", "127.0.0.1")
                .fluentPut("port", elevator.getPort()).fluentPut("addr", 0).fluentPut("passVal", 1).fluentPut("map", site.mapId())
                .fluentPut("vertexCodes", "LM9").fluentPut("insideVertexCodes", "LM9"))).getLongValue("data");
        try {
            // Waits for the chain to LM8 to reach status 2; the close and release writes are
            // checked only after that.
            waitChain(admin, addChain(admin, site, "LM8"), 2);
            waitFor("close door and AGV mode release", () -> elevator.getReceived().containsAll(List.of("unit 1 write 5 = 1", "unit 1 write 8 = 1")));
            // Answers at address 9, after which the robot's lock on LM9 has to go away.
            elevator.setRegister(9, 1);
            waitFor("LM9 released", () -> !Fixtures.locked(admin, amrId).contains("LM9"));
        } finally {
            robot.stop();
            elevator.stop();
            // Deletes the equipment even when an assertion has failed.
            Fixtures.ok(post(admin, "/equipment/delete?id=" + elevatorId, ""));
        }
    }

    @Test
    void buttonPressSubmitsItsBoundTemplateAndIsLogged() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "box-");
        long amrId = Fixtures.uniqueId();
        Fixtures.registerAmr(admin, site, amrId);
        RobotStandIn robot = startRobot(admin, site, amrId, "LM2");
        String ip = "127.1." + amrId % 200 + "." + (amrId / 200 % 200 + 1);
        // Connects to the server's calling-device port and presents itself as ip, which is how the
        // log rows below are found.
        CallingBoxStandIn box = new CallingBoxStandIn("127.0.0.1", callingDevicePort(), ip);
        try {
            JSONObject chain = new JSONObject().fluentPut("name", site.name()).fluentPut("type", 0).fluentPut("priority", 1)
                    .fluentPut("areaId", site.areaId()).fluentPut("groupId", site.groupId()).fluentPut("amrId", amrId)
                    .fluentPut("repeatFlag", false).fluentPut("enable", true);
            // A one-task template for this robot that ends at LM4 on the site's map.
            Fixtures.ok(post(admin, "/taskChainTemplate/add", new JSONObject().fluentPut("taskChainTemplatePo", chain).fluentPut("taskTemplatePos",
                    List.of(new JSONObject().fluentPut("sequence", 1).fluentPut("action", 0).fluentPut("endPointCode", "LM4").fluentPut("mapId", site.mapId())))));
            // Takes the first template listed for this robot's id, which is the one just added,
            // since the id comes from uniqueId.
            long templateId = get(admin, "/taskChainTemplate/listByAmrId/" + amrId).getJSONArray("data").getJSONObject(0)
                    .getJSONObject("taskChainTemplatePo").getLongValue("id");
            long deviceId = Fixtures.ok(post(admin, "/device/calling/add", new JSONObject().fluentPut("code", site.name()).fluentPut("ip", ip)
                    .fluentPut("typeId", 2))).getLongValue("data");
            // Binds button 2 to the template and leaves button 1 unbound.
            Fixtures.ok(post(admin, "/device/calling/details/update", List.of(new JSONObject().fluentPut("deviceId", deviceId)
                    .fluentPut("buttonId", 2).fluentPut("taskId", templateId))));
            assertEquals(templateId, get(admin, "/device/calling/details?id=" + deviceId).getJSONArray("data").getJSONObject(0)
                    .getJSONObject("taskChainTemplatePo").getLongValue("id"));

            box.start();
            // The reply to a press must equal the frame for that button.
            assertArrayEquals(CallingBoxStandIn.frame(2), box.press(2));
            JSONObject logged = log(admin, ip);
            assertEquals(List.of(deviceId, "按钮2"), List.of(logged.getLongValue("deviceId"), logged.getString("buttonId")));
            // The taskId of the log row is the chain that the press created.
            waitChain(admin, logged.getLongValue("taskId"), 2);
            assertTrue(robot.getLocationName().startsWith("LM4/"), robot.getLocationName());
            // The reply is not checked here; the newest log row must show the unbound-template
            // response.
            box.press(1);
            assertEquals("未绑定任务链模板", log(admin, ip).getString("response"));

            // Once the box is disabled, even the bound button 2 is refused like an unknown box.
            Fixtures.ok(post(admin, "/device/calling/update", new JSONObject().fluentPut("id", deviceId).fluentPut("enable", false)));
            box.press(2);
            assertEquals("呼叫器未注册或启用", log(admin, ip).getString("response"));
            Fixtures.ok(post(admin, "/device/calling/delete?id=" + deviceId, ""));
            // Deleting the device also removes its button bindings.
            assertTrue(get(admin, "/device/calling/details?id=" + deviceId).getJSONArray("data").isEmpty());
        } finally {
            box.stop();
            robot.stop();
        }
    }

    @Test
    void unknownBoxIsRefusedAndLogged() throws Exception {
        HttpClient admin = admin();
        long n = Fixtures.uniqueId();
        // Same derivation as in the button test but under 127.2, so this ip never equals one from
        // the 127.1 range.
        String ip = "127.2." + n % 200 + "." + (n / 200 % 200 + 1);
        CallingBoxStandIn box = new CallingBoxStandIn("127.0.0.1", callingDevicePort(), ip);
        box.start();
        try {
            // Pressed while no device is registered for this ip.
            box.press(3);
        } finally {
            box.stop();
        }
        JSONObject logged = log(admin, ip);
        // An unregistered box is logged with device id 0 and the fixed code for unknown boxes.
        assertEquals(List.of(0L, "未注册呼叫器", "按钮3", "呼叫器未注册或启用"), List.of(logged.getLongValue("deviceId"),
                logged.getString("deviceCode"), logged.getString("buttonId"), logged.getString("response")));
    }

    @Test
    void armStepOfARoboticAmrTalksToItsModbusDevice() throws Exception {
        HttpClient admin = admin();
        Site site = Fixtures.site(admin, "arm-");
        // the arm answers on the robot's own address, Modbus port 502; register 19 = 1: reset done
        ModbusDeviceStandIn arm = new ModbusDeviceStandIn(502);
        arm.setRegister(19, 1);
        arm.start();
        long amrId = Fixtures.uniqueId();
        // Registered directly, not through Fixtures.registerAmr, so that the robot gets type 2.
        JSONObject amr = new JSONObject().fluentPut("id", amrId).fluentPut("name", "arm" + amrId).fluentPut("type", 2)
                .fluentPut("areaId", site.areaId()).fluentPut("groupId", site.groupId());
        Fixtures.ok(post(admin, "/amr/register", new JSONObject().fluentPut("amrPo", amr)
                .fluentPut("amrGroupConfigPo", new JSONObject().fluentPut("groupId", site.groupId()))));
        RobotStandIn robot = startRobot(admin, site, amrId, "LM1");
        try {
            // The arm fields in extend are 1 and count 3, matching the last two numbers of the
            // write expected below.
            JSONObject task = new JSONObject().fluentPut("endPointCode", "LM2").fluentPut("action", 0)
                    .fluentPut("extend", "{\"robotic-amr\":\"\",\"robotic-arm\":\"1\",\"robotic-arm-count\":\"3\"}");
            long chainId = Fixtures.ok(post(admin, "/task/add", new JSONObject().fluentPut("tasks", List.of(task)).fluentPut("taskChain",
                    new JSONObject().fluentPut("areaId", site.areaId()).fluentPut("amrId", amrId).fluentPut("name", site.name())))).getLongValue("data");
            long taskId = chain(admin, chainId).getJSONArray("taskPos").getJSONObject(0).getLongValue("id");
            // Keeps the low 15 bits of the task id, e.g. 40000 & 0x7FFF = 7232, while any id below
            // 32768 stays unchanged, so the int cast never overflows.
            int code = (int) (taskId & 0x7FFF);
            // task code, type CATCH, count
            waitFor("arm task", () -> arm.getReceived().contains("unit 1 write 0 = [" + code + ", 1, 3]"));
            // Status 1 while the arm step is pending; the chain must not end before the arm
            // answers.
            assertEquals(1, chain(admin, chainId).getJSONObject("taskChainPo").getIntValue("status"));
            // The arm reports the same code at register 10 and 1 at register 11, after which the
            // chain should end and register 10 should be written back to 0.
            arm.setRegister(10, code);
            arm.setRegister(11, 1);
            waitChain(admin, chainId, 2);
            assertTrue(arm.getReceived().contains("unit 1 write 10 = 0"), arm.getReceived().toString());
        } finally {
            robot.stop();
            arm.stop();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when the property is missing.
     */
    private static int callingDevicePort() {
        return Integer.parseInt(context.getEnvironment().getProperty("call.device.server.port"));
    }

    /** The newest calling-device log row of the box at ip. */
    private static JSONObject log(HttpClient admin, String ip) throws Exception {
        // Throws if the box has no log row yet, because the first element of an empty array is
        // read.
        return post(admin, "/device/calling/log", new JSONObject().fluentPut("ip", ip).fluentPut("currentPage", 1).fluentPut("pageSize", 1))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
    }

    /** The protocol of this name from /equipmentProtocol/list, or null. */
    private static JSONObject protocol(HttpClient admin, String name) throws Exception {
        // name.equals tolerates rows without a protocolName, and no match gives null rather than
        // an exception.
        return get(admin, "/equipmentProtocol/list").getJSONArray("data").stream().map(JSONObject.class::cast)
                .filter(p -> name.equals(p.getString("protocolName"))).findFirst().orElse(null);
    }

    private static JSONObject patch(HttpClient client, String path) throws Exception {
        // HttpRequest.Builder has no patch shortcut, so the method is set by name with an empty
        // body, and the reply is parsed as JSON.
        return JSON.parseObject(client.send(HttpRequest.newBuilder(uri(path)).method("PATCH", HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }
}
