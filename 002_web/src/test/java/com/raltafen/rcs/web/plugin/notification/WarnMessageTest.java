/*
 * Tests that a warning reaches the HTTP listener, the mail sink and the DingTalk webhook, and that
 * an AMR exception event reaches the webhook. A local HTTP server on a free port queues the path
 * and body of every request, and a one-shot SMTP sink runs on a background FutureTask. The HTTP
 * strategy URL, the DingTalk webhook and the mail port are pointed at these two listeners. One
 * warning is then sent through WarnMessageFacade, after which DingTalk notification is switched on
 * and an AMR exception is broadcast. The finally block switches the flag off again and stops the
 * server.
 */
package com.raltafen.rcs.web.plugin.notification;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.rcs.core.event.AmrExceptionEvent;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.RobotAmrException;
import com.raltafen.rcs.web.RcsTestBase;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.PushWarnLogBo;
import com.raltafen.rcs.web.plugin.notification.config.DingTalkConfig;
import com.raltafen.rcs.web.plugin.notification.service.HTTPNotificationStrategy;
import com.raltafen.rcs.web.plugin.notification.service.WarnMessageFacade;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A warning goes out through each enabled strategy (HTTP, email, DingTalk), and an AMR
 * exception event through DingTalk.
 */
class WarnMessageTest extends RcsTestBase {

    @Test
    void warningReachesHttpListenerSmtpSinkAndWebhook() throws Exception {
        // The handler runs on the server's threads, so a blocking queue hands each request to the
        // test thread, which waits in take or poll.
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Each entry is "path body", so the checks below can tell the two paths apart by a
            // prefix with its trailing space, such as "/warn ".
            posts.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] ok = "{\"state\":true}".getBytes(StandardCharsets.UTF_8);
            // The length given here becomes the Content-Length, so it must equal the number of
            // bytes written next.
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        http.start();
        // Port 0 picks any free loopback port. smtpSession accepts once, so only a single mail
        // session is answered.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Wrapping the session in a FutureTask lets the test wait at most 10 s for its
            // transcript; get throws TimeoutException if no mail arrives.
            FutureTask<String> mail = new FutureTask<>(() -> smtpSession(smtp));
            new Thread(mail).start();
            String listener = "http://127.0.0.1:" + http.getAddress().getPort();
            // The private field is set by name through reflection, so renaming that field breaks
            // this line at run time.
            ReflectionTestUtils.setField(context.getBean(HTTPNotificationStrategy.class), "notificatHttpUrl",
                    listener + "/warn");
            context.getBean(DingTalkConfig.class).setDingTalkWebHook(listener + "/dingtalk");
            ((JavaMailSenderImpl) context.getBean(JavaMailSender.class)).setPort(smtp.getLocalPort());

            // A random id means the checks match only posts about this warning.
            String amr = "amr-" + UUID.randomUUID();
            PushWarnLogBo warn = new PushWarnLogBo(amr, "undervoltage", "12884901890");
            warn.setStartTime(new Date());
            context.getBean(WarnMessageFacade.class).sendWarnMessage(warn);

            // The transcript holds every line the client sent, so the RCPT TO command shows the
            // recipient.
            assertTrue(mail.get(10, TimeUnit.SECONDS).contains("RCPT TO:<admin@localhost>"), "mailed to admin's e_mail");
            // take waits without a limit for each of the two posts. They may arrive in either
            // order, so both are collected first and then matched with anyMatch.
            List<String> got = List.of(posts.take(), posts.take());
            assertTrue(got.stream().anyMatch(p -> p.startsWith("/warn ") && p.contains(amr)), got.toString());
            assertTrue(got.stream().anyMatch(p -> p.startsWith("/dingtalk ") && p.contains(amr)), got.toString());

            // ExceptionReporter hears AMR exceptions once notification.openDingTalkNotification is on
            context.getBean(DingTalkConfig.class).setOpenDingTalkNotification(true);
            context.getBean(Broadcaster.class).broadcast(new AmrExceptionEvent(new AmrIdentity(amr),
                    new RobotAmrException(List.of(7L), List.of("lost"), 0)));
            // poll returns null after 10 s with no post, and the assertion message then prints
            // null.
            String exception = posts.poll(10, TimeUnit.SECONDS);
            assertTrue(exception != null && exception.startsWith("/dingtalk ") && exception.contains(amr), exception);
        } finally {
            // Reset here so that later tests sharing the context do not send AMR exceptions to
            // DingTalk.
            context.getBean(DingTalkConfig.class).setOpenDingTalkNotification(false);
            http.stop(0);
        }
    }

    /** Answers one SMTP session and returns the lines the client sent. */
    private static String smtpSession(ServerSocket server) throws Exception {
        // accept blocks until the mail sender connects, and the resources close when the session
        // ends.
        try (Socket socket = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            StringBuilder said = new StringBuilder();
            // In SMTP the server speaks first, with a 220 greeting.
            out.write("220 sink\r\n");
            out.flush();
            // While data is true, body lines are recorded but not answered, until a lone "." ends
            // the message.
            boolean data = false;
            for (String line; (line = in.readLine()) != null; ) {
                said.append(line).append('\n');
                String reply;
                if (data) {
                    if (!".".equals(line)) {
                        continue;
                    }
                    data = false;
                    reply = "250 queued";
                } else if (line.startsWith("DATA")) {
                    data = true;
                    reply = "354 go on";
                } else {
                    // For example, EHLO, MAIL FROM and RCPT TO each get 250 ok, DATA gets 354, the
                    // body gets no replies, "." gets 250 queued, and QUIT gets 221, which ends the
                    // loop.
                    reply = line.startsWith("QUIT") ? "221 bye" : "250 ok";
                }
                out.write(reply + "\r\n");
                out.flush();
                if (reply.startsWith("221")) {
                    break;
                }
            }
            return said.toString();
        }
    }
}
