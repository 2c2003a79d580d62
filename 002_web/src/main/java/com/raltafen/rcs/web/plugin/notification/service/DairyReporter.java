/*
 * A Spring component whose method runs on a cron schedule and has an injected text message sender.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.raltafen.rcs.web.plugin.notification.service.sender.TextMessageSender;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DairyReporter {

    @Resource
    private TextMessageSender textMessageSender;

    /**
     * A six-field Spring cron where the first field is seconds, so 0/5 fires at seconds 0, 5, 10 …
     * 55 of every minute.
     */
    @Scheduled(cron = "0/5 * * * * *")
    public void scheduled() {
    }
}
