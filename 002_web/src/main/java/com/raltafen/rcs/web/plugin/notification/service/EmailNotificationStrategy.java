/*
 * An email strategy, created only when notification.strategy.email is "true". buildMessage
 * resolves the receivers from the user IDs in the configuration through UserService. It then
 * builds a multipart HTML MIME message with spring.mail.username as sender, every receiver in BCC
 * and a fixed subject. sendMessage sends that message through JavaMailSender and returns true, or
 * returns false without sending when no message could be built. A failed lookup affects only that
 * one user ID.
 */
package com.raltafen.rcs.web.plugin.notification.service;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;
import com.raltafen.rcs.web.plugin.user.model.vo.UserInfoVo;
import com.raltafen.rcs.web.plugin.user.service.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@ConditionalOnProperty(prefix = "notification.strategy", name = "email", havingValue = "true")
public class EmailNotificationStrategy implements NotificationStrategy<Boolean, MimeMessage> {
    private static final Logger log = LoggerFactory.getLogger(EmailNotificationStrategy.class);

    private static final String NAME = "Email";
    /**
     * Used both as the mail subject and as the red heading at the top of the HTML body.
     */
    private static final String WARN_PUSH = "AMR异常告警通知";

    @Autowired
    private JavaMailSender javaMailSender;

    @Value("${spring.mail.username}")
    private String emailSender;

    /**
     * Holds comma-separated user IDs, not addresses; for example, "3,7" triggers two user lookups.
     * The placeholder has no default, so the property must exist whenever this bean is created.
     */
    @Value("${notification.strategy.email.receiverIds}")
    private String emailReceiverIds;

    @Autowired
    private UserService userService;

    /**
     * Exceptions from building or sending propagate to the caller, which is WarnMessageFacade in
     * this package.
     */
    @Override
    public Boolean sendMessage(PushWarnLogBo message) throws Exception {
        // 构建MimeMessage
        MimeMessage mimeMessage = buildMessage(message);
        // Null when the receiver property is blank or no receiver resolves; the caller gets false
        // and nothing is sent.
        if (null == mimeMessage) {
            log.info("mimeMessage not have any content and will do nothing");
            return false;
        }
        javaMailSender.send(mimeMessage);
        return true;
    }

    @Override
    public MimeMessage buildMessage(PushWarnLogBo warnLogMessageVO) throws Exception {
        // 构建发件收件人信息 Step1 配置收件人
        String[] receivers = getReceiverEmailByConfig();
        // The null check covers a blank property, and the length check covers IDs that all failed
        // to resolve to an address.
        if (null == receivers || receivers.length == 0) {
            log.warn("config [{}] strategy but not found any user info in configuration", getStrategyName());
            return null;
        }
        MimeMessage mimeMessage = javaMailSender.createMimeMessage();
        // The true flag puts the helper in multipart mode.
        MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage, true);
        mimeMessageHelper.setFrom(emailSender);
        // BCC keeps each receiver's address hidden from the others; no To header is set.
        mimeMessageHelper.setBcc(receivers);
        mimeMessageHelper.setSubject(WARN_PUSH);

        // 组合发送的内容 Step2 配置消息内容
        buildEmailMessageContent(mimeMessageHelper, warnLogMessageVO);

        // 返回配置报文数据
        log.info("build mimeMessage detail is [{}]", mimeMessage);
        return mimeMessage;
    }

    /**
     * 构建Email报文内容
     */
    private void buildEmailMessageContent(MimeMessageHelper mimeMessageHelper, PushWarnLogBo message) throws MessagingException {
        StringBuilder htmlMessageBuilder = new StringBuilder();
        htmlMessageBuilder.append("<h3> <span style=\"background-color: red; color: yellow; padding: 0 3px;\">")
                .append(WARN_PUSH)
                .append("</span></h3>");
        htmlMessageBuilder.append("<strong>所处地图：</strong>").append(message.getMapId()).append("<br/>");
        htmlMessageBuilder.append("<strong>异常AMR：</strong>").append(message.getAmrName()).append("<br/>");
        htmlMessageBuilder.append("<strong>任务链ID：</strong>").append(message.getOrderChainId()).append("<br/>");
        htmlMessageBuilder.append("<strong>异常详情：</strong>").append(message.getWarnName()).append("<br/>");
        htmlMessageBuilder.append("<strong>异常等级：</strong>").append(message.getWarnLevel()).append("<br/>");
        // A new formatter is created on every call because SimpleDateFormat is not thread-safe, so
        // it must not become a shared field without synchronization. The time is formatted in the
        // JVM's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        htmlMessageBuilder.append("<strong>发生时间：</strong>").append(formatter.format(message.getStartTime())).append("<br/>");

        mimeMessageHelper.setText(htmlMessageBuilder.toString(), true);
    }

    /**
     * 获取配置参数中的邮箱地址
     */
    private String[] getReceiverEmailByConfig() {
        if (!StringUtils.hasText(emailReceiverIds)) {
            return null;
        }
        // The property is split on commas only, so each entry must be plain digits. For example, "
        // 7" makes Long.valueOf throw, and the catch below skips that entry.
        String[] userIds = emailReceiverIds.split(",");
        List<String> emailReceiverList = new ArrayList<>(userIds.length);
        for (String userId : userIds) {
            try {
                // Parsing, the lookup and reading the user record all sit inside one try, so a
                // failure for one ID is logged and the loop moves on to the next.
                BaseResponse<UserInfoVo> userByInfo = userService.getUserByInfo(Long.valueOf(userId));
                UserInfoVo data = userByInfo.getData();
                if (null != data) {
                    String mail = data.getUserPo().geteMail();
                    // Users without an address are skipped. Duplicates are not removed, so an ID
                    // listed twice adds the same address twice.
                    if (StringUtils.hasText(mail)) {
                        emailReceiverList.add(mail);
                    }
                }
            } catch (Exception e) {
                log.warn("get email from config throw exception" + e);
            }
        }
        // The array may be empty, which buildMessage treats the same as having no receivers.
        String[] receivers = emailReceiverList.toArray(new String[emailReceiverList.size()]);
        return receivers;
    }

    @Override
    public String getStrategyName() {
        return NAME;
    }
}
