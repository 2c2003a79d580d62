/*
 * Starts one shared application for every test class that extends this base, and gives those tests
 * JSON-over-HTTP helpers against it. startProgram creates the test database if it is absent,
 * reserves three free ports by briefly binding sockets, and launches the application with those
 * ports and that database. The static context field makes every start after the first return at
 * once, so later test classes reuse the running program. admin logs in with a cookie-keeping
 * client; post, put and get all go through uri and send, which throws on any non-200 status and
 * parses the body as a JSON object.
 */
package com.raltafen.rcs.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.jlego.core.JLegoApplication;
import com.raltafen.rcs.core.base.ProgramConstant;

import java.net.CookieManager;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the program once for all tests as the README's start command does (the host stand-in with
 * RCSWebPlugin and the core), on a database of the tests' own and on free ports.
 */
public abstract class RcsTestBase {

    /**
     * Bare server URL; startProgram appends a query string for the setup connection, and the
     * database name plus a query string for the application's datasource.
     */
    protected static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/";

    /**
     * Can be overridden with -Drcs.test.db, so separate runs can use separate schemas.
     */
    protected static final String DB_NAME = System.getProperty("rcs.test.db", "rcs_test");

    /**
     * Null until the first startProgram; nothing here resets it, so once set it marks the program
     * as started for every later test class.
     */
    protected static ConfigurableApplicationContext context;

    protected static int httpPort;

    @BeforeAll
    static synchronized void startProgram() throws Exception {
        // JUnit runs @BeforeAll once per test class, so each subclass reaches this method; the
        // synchronized null check turns every call after the first into a no-op.
        if (context != null) {
            return;
        }
        try (Connection connection = DriverManager.getConnection(DB_URL + "?useSSL=false", "rcs", "rcs")) {
            connection.createStatement().execute("CREATE DATABASE IF NOT EXISTS " + DB_NAME + " DEFAULT CHARACTER SET utf8mb4");
        }
        int callingDevicePort;
        // Binding to port 0 lets the OS pick free ports; the sockets close when the try block
        // ends, and only their numbers are kept for the application to bind.
        try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(0); ServerSocket http = new ServerSocket(0)) {
            httpPort = http.getLocalPort();
            // The UDP port goes straight into the static ProgramConstant field instead of onto the
            // command line; tests read it back from there to point robots at the server.
            ProgramConstant.COMMON_SERVER_PORT = udp.getLocalPort();
            callingDevicePort = tcp.getLocalPort();
        }
        // the notification strategies are on so their beans exist; tests point them at their own peers
        context = JLegoApplication.run("--server.port=" + httpPort, "--call.device.server.port=" + callingDevicePort,
                "--spring.datasource.url=" + DB_URL + DB_NAME + "?useUnicode=true&characterEncoding=utf8&useSSL=false",
                "--notification.strategy.email=true", "--notification.strategy.http=true",
                "--notification.strategy.dingTalk=true");
    }

    /**
     * A client keeping its session cookie, logged in as the seeded admin.
     */
    protected static HttpClient admin() throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        JSONObject login = post(client, "/login", "{\"username\":\"admin\",\"password\":\"admin123\"}");
        // A false state means the login was refused; throwing here stops the test instead of
        // letting later requests run without a session.
        if (!login.getBooleanValue("state")) {
            throw new IllegalStateException("admin login refused: " + login);
        }
        return client;
    }

    protected static JSONObject post(HttpClient client, String path, Object body) throws Exception {
        // A String body is sent unchanged, so callers can pass raw JSON text; any other object is
        // serialized with fastjson. put has no such branch and always serializes.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        return send(client, HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    protected static JSONObject put(HttpClient client, String path, Object body) throws Exception {
        return send(client, HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))));
    }

    protected static JSONObject get(HttpClient client, String path) throws Exception {
        return send(client, HttpRequest.newBuilder(uri(path)).GET());
    }

    protected static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + httpPort + path);
    }

    private static JSONObject send(HttpClient client, HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Only non-200 statuses throw; refusals by the application still arrive as 200 with state
        // false and an errMsg, which the tests check themselves.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.statusCode() + " " + response.body());
        }
        // Expects a JSON object body; the log download, which returns bytes, is read by its test
        // without going through this method.
        return JSON.parseObject(response.body());
    }
}
