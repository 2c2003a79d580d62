/*
 * Fans one warning out to every NotificationStrategy bean in the context, in the order of the
 * injected list. Each strategy runs inside its own try, so one failure is logged and the remaining
 * strategies still run. Results are only logged and never returned.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class WarnMessageFacade {
    private static final Logger log = LoggerFactory.getLogger(WarnMessageFacade.class);

    /**
     * Because the dependency is optional, the list stays null when no strategy property is
     * enabled, and the empty check below handles that case.
     */
    @Autowired(required = false)
    private List<NotificationStrategy> notificationStrategyList;

    public void sendWarnMessage(PushWarnLogBo message) {

        if (CollectionUtils.isEmpty(notificationStrategyList)) {
            return;
        }
        for (NotificationStrategy notificationStrategy : notificationStrategyList) {
            log.info("send warn message [{}] by [{}]", message, notificationStrategy.getStrategyName());
            try {
                Object sendMessage = notificationStrategy.sendMessage(message);
                log.info("send warn message result is [{}]", sendMessage);
            } catch (Exception e) {
                // Only the exception's toString is logged, without a stack trace.
                log.error("===> send robot warn message error: " + e);
            }
        }
    }
}
