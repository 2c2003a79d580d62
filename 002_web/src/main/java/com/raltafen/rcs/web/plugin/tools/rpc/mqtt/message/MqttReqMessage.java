/*
 * Mutable request message carrying a read flag and a fastjson data array, plus a session id that
 * callers can change.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message;

import com.alibaba.fastjson.JSONArray;

public class MqttReqMessage {

    private boolean b_read;
    private JSONArray m_data;
    private Integer session_id;

    public MqttReqMessage(boolean b_read, JSONArray m_data) {
        this.b_read = b_read;
        this.m_data = m_data;

        // Each new message starts with session id 1 until setSession_id replaces it; toString
        // leaves the session id out.
        session_id = 1;
    }

    public Integer getSession_id() {
        return session_id;
    }

    public void setSession_id(Integer session_id) {
        this.session_id = session_id;
    }

    public void setB_read(boolean b_read) {
        this.b_read = b_read;
    }

    public void setM_data(JSONArray m_data) {
        this.m_data = m_data;
    }

    public boolean isB_read() {
        return b_read;
    }

    public JSONArray getM_data() {
        return m_data;
    }

    @Override
    public String toString() {
        return "ReqMessage{" +
                "b_read=" + b_read +
                ", m_data=" + m_data +
                '}';
    }
}
