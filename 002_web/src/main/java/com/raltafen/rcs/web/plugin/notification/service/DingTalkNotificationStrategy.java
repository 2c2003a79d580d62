/*
 * A notification strategy, created only when notification.strategy.dingTalk is "true", that turns
 * a warning into Markdown-style text and hands it to TextMessageSender. sendMessage calls
 * buildMessage and then returns the sender's SendResult. The configured title and appended text
 * wrap every message.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;
import com.raltafen.rcs.web.plugin.notification.config.DingTalkConfig;
import com.raltafen.rcs.web.plugin.notification.model.SendResult;
import com.raltafen.rcs.web.plugin.notification.service.sender.TextMessageSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "notification.strategy", name = "dingTalk", havingValue = "true")
public class DingTalkNotificationStrategy implements NotificationStrategy<SendResult, String> {

    private static final Logger log = LoggerFactory.getLogger(TextMessageSender.class);

    private static final String NAME = "DingTalk";

    @Autowired
    private DingTalkConfig dingTalkConfig;

    @Autowired
    private TextMessageSender textMessageSender;

    @Override
    public SendResult sendMessage(PushWarnLogBo message) throws Exception {
        return textMessageSender.send(buildMessage(message));
    }

    @Override
    public String getStrategyName() {
        // This name is what WarnMessageFacade logs when it dispatches to this strategy.
        return NAME;
    }

    /**
     * DingTalk组装信息
     */
    @Override
    public String buildMessage(PushWarnLogBo message) {
        // Each field gets its own paragraph with a bold label; for example, AMR "A1", level 2 and
        // warning "Lost" give "\n\n**AMR:** A1 \n\n**Level:** 2\n\n**Message:** Lost\n\n".
        String notificationMessage = "\n\n**AMR:** " + message.getAmrName()
                + " \n\n**Level:** " + message.getWarnLevel() +
                "\n\n**Message:** " + message.getWarnName()
                + "\n\n";
        // If the title or the appended text is unset, it is concatenated as the literal text
        // "null".
        String warnMessage = dingTalkConfig.getAddressTitle() + notificationMessage + dingTalkConfig.getAppendMessage();
        return warnMessage;
    }
}
