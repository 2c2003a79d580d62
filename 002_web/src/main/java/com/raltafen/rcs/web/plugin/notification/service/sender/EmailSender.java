/*
 * Sends a prepared MimeMessage through Spring's JavaMailSender, filling in the MessageSender
 * contract with a Boolean result.
 */
package com.raltafen.rcs.web.plugin.notification.service.sender;

import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * 邮件发送者
 **/
@Component
public class EmailSender extends MessageSender<Boolean, MimeMessage>{

    @Autowired
    private JavaMailSender javaMailSender;

    /**
     * Returns true whenever the send call returns; a failed send shows up as an exception, never
     * as false.
     */
    @Override
    public Boolean send(MimeMessage message) throws Exception {
        javaMailSender.send(message);
        return true;
    }
}
