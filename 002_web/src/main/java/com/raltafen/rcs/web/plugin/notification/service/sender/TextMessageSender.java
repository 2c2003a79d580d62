/*
 * Sends a plain text message to a DingTalk webhook. send wraps the string in a two-level JSON
 * body, posts it through HttpUtil to the configured URL, and turns the reply into a SendResult.
 */
package com.raltafen.rcs.web.plugin.notification.service.sender;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.http.HttpUtil;
import com.raltafen.rcs.web.plugin.notification.config.DingTalkConfig;
import com.raltafen.rcs.web.plugin.notification.model.SendResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 钉钉文本消息发送者: posts {"msgtype":"text","text":{"content":...}} to notification.dingTalkWebHook.
 **/
@Component
public class TextMessageSender extends MessageSender<SendResult, String> {

    /**
     * The webhook URL is read from this config on every send rather than cached.
     */
    @Autowired
    private DingTalkConfig dingTalkConfig;

    /**
     * A peer that cannot be reached or answers with an error status gives success false.
     */
    @Override
    public SendResult send(String message) {
        JSONObject text = new JSONObject();
        text.put("content", message);
        JSONObject body = new JSONObject();
        body.put("msgtype", "text");
        body.put("text", text);
        // Success depends only on doPost returning a non-null body; the reply is passed on without
        // being parsed.
        String response = HttpUtil.doPost(dingTalkConfig.getDingTalkWebHook(), body.toJSONString());
        return new SendResult(response != null, response);
    }
}
