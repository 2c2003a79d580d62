/*
 * Wraps a Paho MqttAsyncClient that connects during construction to the broker named in
 * MqttConfig, subscribes to the response topic pattern and publishes requests as JSON. bootstrap
 * builds the connection and installs MqttCallBack, which keeps the connected flag and the
 * subscription in step after losses and automatic reconnects. Publishes are queued on a
 * single-thread executor, so they leave in submission order without blocking the caller.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt.client;

import com.alibaba.fastjson.JSON;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.MqttConfig;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttReqMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttClient {

    private ExecutorService es = Executors.newFixedThreadPool(1);

    private Logger logger = LoggerFactory.getLogger(getClass());

    private String broker;

    private String topic;

    /**
     * Every instance connects with this same id; under MQTT, a second connection with the same id
     * makes the broker drop the first.
     */
    private String clientId = "JMQTT_CLIENT";

    /**
     * QoS 2, exactly-once delivery, is used for both publishing and subscribing.
     */
    private int qos = 2;

    /**
     * MqttSender reads this before each publish; bootstrap and MqttCallBack set it.
     */
    private boolean connected;

    private MqttAsyncClient client;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * The config is read here, so MqttConfig's setters must have run first; otherwise broker and
     * topic are null.
     */
    public MqttClient() {
        this.broker = MqttConfig.broker;
        this.topic = MqttConfig.topic;
        bootstrap();
    }

    public void publish(String topic, MqttReqMessage reqMessage) {

        es.submit(() -> {
            try {
                // The message is not retained. A failed publish is only logged, and the caller is
                // not told.
                client.publish(topic, JSON.toJSONString(reqMessage).getBytes(), qos, false);
                logger.info("publish a message " + JSON.toJSONString(reqMessage));
            } catch (MqttException e) {
                logger.error("publish to " + topic + " failed", e);
            }
        });
    }

    public void subscribe() {
        try {
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void bootstrap() {
        MqttAsyncClient pubClient = null;
        try {
            pubClient = new MqttAsyncClient(broker, clientId, new MemoryPersistence());
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(true);
            connectOptions.setAutomaticReconnect(true);
            connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            logger.info("Connecting to broker: " + broker);
            IMqttToken token = pubClient.connect(connectOptions);
            // Blocks construction until the first connection completes or fails.
            token.waitForCompletion();
            // The callback is installed after the first connect, so bootstrap subscribes and sets
            // connected itself for that connection.
            pubClient.setCallback(new MqttCallBack(this));
            pubClient.subscribe(topic, qos);
            // client and connected are set only on success. On failure, client stays null,
            // connected stays false, and the half-built client is closed.
            client = pubClient;
            connected = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (pubClient != null) {
                closeQuietly(pubClient);
            }
        }
    }

    /**
     * Disconnects only when the client is connected, then releases its resources. Errors are
     * logged, not thrown.
     */
    private void closeQuietly(MqttAsyncClient c) {
        try {
            if (c.isConnected()) {
                c.disconnectForcibly();
            }
            c.close();
        } catch (MqttException e) {
            logger.warn("closing mqtt client failed", e);
        }
    }
}
