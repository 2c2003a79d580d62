/*
 * A listener that reacts to AMR exception events when DingTalk notification is switched on. It
 * turns each event that has at least one exception message into Markdown text, wraps it in the
 * configured title and trailer, and sends it through TextMessageSender. intercept returns 0 for
 * every event.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.raltafen.rcs.core.event.AmrExceptionEvent;
import com.raltafen.rcs.core.event.InterceptCapableListener;
import com.raltafen.rcs.core.event.RCSEvent;
import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.IAmrException;
import com.raltafen.rcs.web.plugin.notification.config.DingTalkConfig;
import com.raltafen.rcs.web.plugin.notification.service.sender.TextMessageSender;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ExceptionReporter implements InterceptCapableListener<AmrIdentity> {

    @Resource
    private TextMessageSender textMessageSender;

    @Resource
    private DingTalkConfig dingTalkConfig;

    public int intercept(RCSEvent<AmrIdentity> event) {
        return 0;
    }

    public void listener(RCSEvent<AmrIdentity> rcsEvent) {
        // Casting through Object lets the instanceof check and the cast compile against the
        // generic event type; any other event type is ignored.
        if ((Object) rcsEvent instanceof AmrExceptionEvent) {
            if (!dingTalkConfig.isOpenDingTalkNotification()) return;
            AmrExceptionEvent event = (AmrExceptionEvent) (Object) rcsEvent;
            AmrIdentity source = event.getSource();
            IAmrException amrException = event.getAmrException();
            List<String> strings = amrException.getException();
            // An empty exception list sends nothing, and a null list would throw at this size
            // call.
            if (strings.size() == 0) return;
            int level = amrException.getLevel();
            // For example, AMR 12 at level 3 with ["E1","E2"] produces "**AMR:** 12 … **异常等级：** 3
            // … **异常内容：** [E1, E2]", because the list prints through its toString.
            String notificationMessage = "\n\n **AMR:** " + source.getAmrId()
                    + " \n\n**异常等级：** " + level +
                    "\n\n**异常内容：** " + strings
                    + "\n\n";
            String warmMessage = dingTalkConfig.getAddressTitle() + notificationMessage + dingTalkConfig.getAppendMessage();
            textMessageSender.send(warmMessage);
        }
    }

}
