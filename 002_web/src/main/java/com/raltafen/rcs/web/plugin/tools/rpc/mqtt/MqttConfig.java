/*
 * Holds the broker URL and the response topic pattern in static fields that Spring fills from
 * mqtt.broker and mqtt.topic. Classes outside Spring, such as MqttClient and TopicUtils, read them
 * from there. Both stay null until this bean is created.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("mqttUtilConfig")
public class MqttConfig {

    public  static String broker;
    public  static String topic;

    @Value("${mqtt.broker:tcp://127.0.0.1:1883}")
    public void setBroker(String broker) {
        this.broker = broker;
    }

    @Value("${mqtt.topic:/docker_json/+/response}")
    public void setTopic(String topic) {
        this.topic = topic;
    }
}
