/*
 * Builds each AMR's request topic from the configured response pattern, and extracts the AMR id
 * back out of a response topic.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt;

public class TopicUtils 
{

    public static String createTopic(String amrId){
        //   /docker_json/agv{amrId}/request
        String topic = (MqttConfig.topic.substring(0, MqttConfig.topic.lastIndexOf("/")) + "/request").replace("+", "agv" + amrId);
        return topic;
    }

    public static String parseAmrId(String topic){
        //   /docker_json/agv{amrId}/response
        String amrId = topic.split("/")[2].substring(3);
        return amrId;
    }
}
