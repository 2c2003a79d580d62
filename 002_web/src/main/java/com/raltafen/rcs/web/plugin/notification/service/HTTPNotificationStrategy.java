/*
 * A strategy, created only when notification.strategy.http is "true", that posts each warning as
 * JSON to a configurable URL. buildMessage copies the warning into an HTTPNotificationParam.
 * sendMessage serializes it with fastjson, posts it with HttpUtil, logs both the request and the
 * reply, and maps a non-empty reply onto BaseResponse.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.http.HttpUtil;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;
import com.raltafen.rcs.web.plugin.notification.model.HTTPNotificationParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@ConditionalOnProperty(prefix = "notification.strategy", name = "http", havingValue = "true")
public class HTTPNotificationStrategy implements NotificationStrategy<BaseResponse, HTTPNotificationParam> {
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * When notification.http.url is not set, this falls back to a local endpoint on port 8081.
     */
    @Value("${notification.http.url:http://127.0.0.1:8081/warn/push}")
    private String notificatHttpUrl;

    @Override
    public HTTPNotificationParam buildMessage(PushWarnLogBo warnLogMessageVO) throws Exception {
        return new HTTPNotificationParam().build(warnLogMessageVO);
    }

    @Override
    public BaseResponse sendMessage(PushWarnLogBo message) throws Exception {
        HTTPNotificationParam param = buildMessage(message);
        log.info("SEND HTTP STRATEGY WARN PUSH PARAM IS {}", param);
        String res = HttpUtil.doPost(notificatHttpUrl, JSONObject.toJSONString(param));
        log.info("RECEIVE HTTP STRATEGY WARN PUSH RESPONSE IS {}", res);
        // A null or empty reply returns null instead of a response object. A reply that is not
        // JSON makes parseObject throw, and that exception reaches the caller.
        if(StringUtils.hasLength(res)){
            return JSONObject.toJavaObject(JSON.parseObject(res), BaseResponse.class);
        }
        return null;
    }

    @Override
    public String getStrategyName() {
        // The facade's logs show this name rather than the class name.
        return "WEB-HTTP";
    }
}
