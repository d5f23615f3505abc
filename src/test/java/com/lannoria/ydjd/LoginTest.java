package com.lannoria.ydjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.server.LoginServer;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * complete keeps only the first value, so a later callback cannot change an answer that was
     * already read.
     */
    private final CompletableFuture<String> answer = new CompletableFuture<>();
    private final IPluginCallback callback = new IPluginCallback() {
        @Override
        public void onFinished(ZenErrorCode code, String msg) {
            answer.complete(code + " " + msg);
        }
    };

    /**
     * The account is signed in before init, whose outcome depends on it; the init callback is
     * ignored because only login is judged.
     */
    private void init(ThirdPartySdk sdk, String account, String host) throws Exception {
        GameInterface.setSignedInAccount(account);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode code, String msg) {
            }
        }, new JSONObject().put("host", host));
    }

    @Test
    public void loginThroughServerSucceeds() throws Exception {
        LoginServer server = new LoginServer(0);
        try {
            init(ThirdPartySdk.getInstance(), "player-2", server.getHost());
            ThirdPartySdk.getInstance().login(null, callback);
            // A limit of 2 splits only at the first space, so the JSON body after the code stays
            // whole.
            String[] result = answer.get(10, TimeUnit.SECONDS).split(" ", 2);
            assertEquals("SUCCEED", result[0]);
            JSONObject json = new JSONObject(result[1]);
            assertEquals("player-2", json.getString("userId"));
            assertEquals(16, json.getString("extra").length());
        } finally {
            server.stop();
        }
    }

    /** Waits for the adapter's request threads, and so for the retry each of them posts. */
    private static void awaitRequests() throws InterruptedException {
        // getAllStackTraces lists live threads; the name loginAuth picks out the adapter's request
        // threads, and join waits at most five seconds for each.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("loginAuth")) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void failingServerIsAskedOnceThenFiveTimesASecondApartThenLoginFails() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 takes a free port; each request is counted and gets a 500 with no body, which
        // loginAuth sends to onError.
        HttpsServer failing = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Uses LoginServer's certificate, so the TLS handshake completes and only the status
        // fails.
        failing.setHttpsConfigurator(new HttpsConfigurator(LoginServer.sslContext()));
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            ThirdPartySdk sdk = new ThirdPartySdk();
            init(sdk, "player-3", "127.0.0.1:" + failing.getAddress().getPort());
            ShadowLooper looper = shadowOf(Looper.getMainLooper());

            sdk.login(null, callback);
            // Each pass after 999 ms expects exactly retry requests and no answer, then 1 more ms
            // reaches the one-second mark and the next request starts: pass 1 sees request 1, pass
            // 5 sees request 5, and its last step starts request 6.
            for (int retry = 1; retry <= 5; retry++) {
                awaitRequests();
                looper.idle();
                looper.idleFor(Duration.ofMillis(999));
                awaitRequests();
                assertEquals(retry, asked.get());
                assertFalse(answer.isDone());
                looper.idleFor(Duration.ofMillis(1));
            }
            awaitRequests();
            looper.idle();
            // One first request plus five retries makes 6; ZERO as the next task time means
            // nothing is scheduled, so no seventh try is pending.
            assertEquals(6, asked.get());
            assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
            assertEquals("SDK_LOGIN_FAILURE null", answer.getNow(null));

            // before an account is kept, login does nothing
            ThirdPartySdk noAccount = new ThirdPartySdk();
            init(noAccount, null, "127.0.0.1:" + failing.getAddress().getPort());
            noAccount.login(null, callback);
            awaitRequests();
            assertEquals(6, asked.get());
            assertTrue(looper.isIdle());
        } finally {
            failing.stop(0);
        }
    }
}
