/*
 * Response message holding a success flag, a read flag and a data array, filled only by the static
 * build method from a parsed JSON object, since the class has no setters.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MqttResMessage {

    private boolean b_success;
    private boolean b_read;
    private JSONArray m_data;

    public boolean isB_success() {
        return b_success;
    }

    public boolean isB_read() {
        return b_read;
    }

    public JSONArray getM_data() {
        return m_data;
    }

    public static MqttResMessage build(JSONObject object) {
        MqttResMessage resMessage = new MqttResMessage();
        // getBooleanValue yields false for a missing key, so an absent "b_success" reads as
        // failure; a missing "m_data" leaves the array null.
        resMessage.b_success = object.getBooleanValue("b_success");
        resMessage.b_read = object.getBooleanValue("b_read");
        resMessage.m_data = object.getJSONArray("m_data");
        return resMessage;
    }

    @Override
    public String toString() {
        return "MqttResMessage{" +
                "b_success=" + b_success +
                ", b_read=" + b_read +
                ", m_data=" + m_data +
                '}';
    }
}
