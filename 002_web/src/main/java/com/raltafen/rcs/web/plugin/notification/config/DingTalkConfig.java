/*
 * Binds the properties under the "notification" prefix into a Spring configuration bean. It holds
 * the DingTalk webhook, the title placed before each message, the text appended after it, and the
 * switch read before exception messages are sent.
 */
package com.raltafen.rcs.web.plugin.notification.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "notification")
public class DingTalkConfig {

    private String dingTalkWebHook;
    private String addressTitle;
    private String appendMessage;
    /**
     * A primitive boolean, so it is false until the property sets it, and exception messages stay
     * off by default.
     */
    private boolean openDingTalkNotification;

    public String getDingTalkWebHook() {
        return dingTalkWebHook;
    }

    public void setDingTalkWebHook(String dingTalkWebHook) {
        this.dingTalkWebHook = dingTalkWebHook;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getAppendMessage() {
        return appendMessage;
    }

    public void setAppendMessage(String appendMessage) {
        this.appendMessage = appendMessage;
    }

    public boolean isOpenDingTalkNotification() {
        return openDingTalkNotification;
    }

    public void setOpenDingTalkNotification(boolean openDingTalkNotification) {
        this.openDingTalkNotification = openDingTalkNotification;
    }
}
