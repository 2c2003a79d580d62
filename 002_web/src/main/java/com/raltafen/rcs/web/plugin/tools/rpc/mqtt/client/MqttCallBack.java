/*
 * Handles Paho client events for one MqttClient. Connection changes update its connected flag, and
 * a completed connection subscribes again. Each incoming message is parsed as JSON into an
 * MqttResMessage and passed to MqttInBoundHandler on a private single-thread executor. This keeps
 * Paho's callback thread free while messages are processed one at a time in arrival order.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt.client;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttResMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttCallBack implements MqttCallbackExtended {

    private ExecutorService es = Executors.newFixedThreadPool(1);

    private MqttClient mqttClient;

    private MqttInBoundHandler mqttInBoundHandler = new MqttInBoundHandler();

    private Logger logger = LoggerFactory.getLogger(getClass());

    public MqttCallBack(MqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverUri) {
        // With a clean session the broker forgets subscriptions when the connection drops, so the
        // response topic is subscribed again on every completed connection.
        mqttClient.setConnected(true);
        mqttClient.subscribe();
        logger.info("mqtt client connect");
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // Clearing the flag makes MqttSender skip publishes until the client reconnects.
        mqttClient.setConnected(false);
        logger.info("mqtt client connect lost");
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        es.submit(() -> {
            try {
                logger.info("receive a mqtt message {} to topic {}", mqttMessage, topic);
                // The payload bytes are decoded with the platform's default charset.
                JSONObject jsonObject = JSONObject.parseObject(new String(mqttMessage.getPayload()));
                mqttInBoundHandler.read0(topic, MqttResMessage.build(jsonObject));
            } catch (Exception e) {
                // A parse or handler failure is logged and that message is dropped, so later
                // messages are still handled.
                logger.error("failed to handle mqtt message {} to topic {}", mqttMessage, topic, e);
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }
}
