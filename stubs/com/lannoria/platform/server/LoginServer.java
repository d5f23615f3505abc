/*
 * STAND-IN for the platform's login server, which is not served anywhere. It answers the login
 * check that the adapter sends (GET /pay/yxjd/login?userId=...&extra=...) with 200 and a JSON
 * object holding the userId and extra it was sent, and with 400 when either is missing. It uses
 * the JDK's own HTTPS server and listens on 127.0.0.1 only, with a self-signed certificate for
 * 127.0.0.1 that the JDK's keytool makes once per process; this process's HTTPS connections are
 * set to trust that certificate, as a device trusts the real server's.
 */
package com.lannoria.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginServer {

    private static SSLContext sSslContext;

    private final HttpsServer mServer;

    /**
     * The TLS context of a self-signed certificate for 127.0.0.1, made on first use; making it
     * also sets this process's HTTPS connections to trust it.
     */
    public static synchronized SSLContext sslContext() throws IOException {
        if (sSslContext == null) {
            File dir = Files.createTempDirectory("loginserver").toFile();
            File store = new File(dir, "login.p12");
            char[] password = UUID.randomUUID().toString().toCharArray();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(password), "-alias", "login", "-keyalg", "EC",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "1")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                sSslContext = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            } finally {
                store.delete();
                dir.delete();
            }
        }
        return sSslContext;
    }

    /** Starts the server on 127.0.0.1 and the given port, 0 for any free one. */
    public LoginServer(int port) throws IOException {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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
