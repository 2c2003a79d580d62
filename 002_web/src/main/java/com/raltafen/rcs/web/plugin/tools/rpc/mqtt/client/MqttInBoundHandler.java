/*
 * Routes an incoming reply to the MqttFuture that MqttSender registered for the AMR id parsed from
 * its topic.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt.client;

import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.MqttSender;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.TopicUtils;
import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttResMessage;

public class MqttInBoundHandler {

    public void read0(String topic, MqttResMessage resMessage) {
        MqttFuture future = MqttSender.map.get(TopicUtils.parseAmrId(topic));
        // A reply for an AMR with no registered future is discarded.
        if (future == null) {
            return;
        }
        future.setResMessage(resMessage);
    }

}
