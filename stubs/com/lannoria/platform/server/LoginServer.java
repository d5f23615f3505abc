/*
 * STAND-IN for the platform's login server, which is not served anywhere. It answers the login
 * check that the adapter sends (GET /pay/yxjd/login?userId=...&extra=...) with 200 and a JSON
 * object holding the userId and extra it was sent, and with 400 when either is missing. It uses
 * the JDK's own HTTP server and listens on 127.0.0.1 only.
 */
package com.lannoria.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginServer {

    private final HttpServer mServer;

    /** Starts the server on 127.0.0.1 and the given port, 0 for any free one. */
    public LoginServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/pay/yxjd/login", this::login);
        mServer.start();
    }

    /** host:port, as the platform's init info gives it. */
    public String getHost() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String userId = query.get("userId");
        String extra = query.get("extra");
        int status = 400;
        String body = "missing userId or extra";
        if (userId != null && !userId.isEmpty() && extra != null && !extra.isEmpty()) {
            try {
                body = new JSONObject().put("userId", userId).put("extra", extra).toString();
                status = 200;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
