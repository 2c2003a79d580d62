/*
 * Tests MqttSender.publishSync. The test plays the AGV with a Paho client on the broker: it
 * subscribes to one id's request topic and answers each request on the response topic with
 * b_success, b_read and the request's m_data echoed back. publishSync is then called with [7,8],
 * and the result must succeed and carry that array back.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.web.RcsTestBase;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttReqMessage;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttResMessage;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

/**
 * A request is published on the AGV's request topic through the broker (mosquitto on
 * 127.0.0.1:1883, as application.yml sets it) and the AGV's reply on its response topic is returned.
 */
class MqttSenderTest extends RcsTestBase {

    @Test
    void requestGetsItsReply() throws Exception {
        // The id is the nanosecond clock mod 1,000,000, for example 123456789012 gives 789012, so
        // each run uses its own topics on the shared broker.
        String amrId = String.valueOf(System.nanoTime() % 1_000_000);
        // A random client id keeps this client from clashing with other clients on the broker, and
        // MemoryPersistence writes no files.
        MqttAsyncClient agv = new MqttAsyncClient("tcp://127.0.0.1:1883", "agv-" + UUID.randomUUID(), new MemoryPersistence());
        agv.connect().waitForCompletion(5000);
        try {
            // the AGV answers each request with its own data
            agv.subscribe("/docker_json/agv" + amrId + "/request", 2, (topic, message) -> {
                JSONObject request = JSON.parseObject(new String(message.getPayload()));
                String reply = "{\"b_success\":true,\"b_read\":true,\"m_data\":" + request.getJSONArray("m_data") + "}";
                // The reply is not retained, so later runs never receive this old reply.
                agv.publish("/docker_json/agv" + amrId + "/response", reply.getBytes(), 2, false);
            }).waitForCompletion(5000);

            MqttResMessage reply = MqttSender.publishSync(amrId, new MqttReqMessage(true, JSON.parseArray("[7,8]")));

            // The check allows for a null result, and reports it as no reply.
            assertTrue(reply != null && reply.isB_success(), "no reply");
            assertEquals(JSON.parseArray("[7,8]"), reply.getM_data());
        } finally {
            agv.disconnect().waitForCompletion(5000);
            agv.close();
        }
    }
}
