/*
 * Static gateway that sends request messages to AMRs over one shared MqttClient, either without
 * waiting or waiting for a reply. publishSync registers an MqttFuture under the AMR id in map
 * before publishing. The callback thread later finds that future through MqttInBoundHandler and
 * completes it.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt;

import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.client.MqttClient;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.client.MqttFuture;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttReqMessage;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttResMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttSender {

    private static final Logger logger = LoggerFactory.getLogger(MqttSender.class);

    /**
     * Created when this class is first initialised, so MqttConfig must already hold its values by
     * then.
     */
    private static MqttClient client = new MqttClient();

    /**
     * Holds one pending future per AMR id; a new publishSync for the same id replaces the earlier
     * entry.
     */
    public static Map<String, MqttFuture> map = new ConcurrentHashMap<>();

    /**
     * When the client is not connected, the message is dropped without notice.
     */
    public synchronized static void publishAsync(String amrId, MqttReqMessage reqMessage) {
        if (client.isConnected()) {
            client.publish(TopicUtils.createTopic(amrId), reqMessage);
        }
    }

    public synchronized static void publishAsyncTopic(String topic, MqttReqMessage reqMessage) {
        if (client.isConnected()) {
            client.publish(topic, reqMessage);
        }
    }

    /**
     * All three methods synchronize on the class, so other publishes wait while this one waits up
     * to 3000 ms for a reply. It returns null when disconnected or when no reply arrives in time.
     */
    public synchronized static MqttResMessage publishSync(String amrId, MqttReqMessage reqMessage
    ) throws InterruptedException {
        if (!client.isConnected()) {
            logger.info("mqtt server is not connected");
            return null;
        }
        logger.info("publish ========================" + reqMessage);
        MqttFuture future = new MqttFuture();
        // The future is registered before publishing, so a fast reply always finds it.
        map.put(amrId, future);
        client.publish(TopicUtils.createTopic(amrId), reqMessage);
        MqttResMessage mqttResMessage = future.get();
        logger.info("receve====================" + mqttResMessage);
        return mqttResMessage;
    }
}
