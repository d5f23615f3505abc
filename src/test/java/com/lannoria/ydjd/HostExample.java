package com.lannoria.ydjd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.platform.server.LoginServer;
import com.lannoria.plugin.sdk.IPluginCallback;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the game platform's part, which is not served anywhere. It loads the adapter,
 * drives its jobs on an Activity under Robolectric and prints what the adapter answers.
 * Run it with {@code mvn -q test-compile exec:java}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static void print(String job, ZenErrorCode code, String msg) {
        System.out.println(job + ": " + code + " " + msg);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartySdk sdk = ThirdPartySdk.getInstance();

        // the platform's login server, a stand-in on this machine
        LoginServer server = new LoginServer(0);
        // This is set before init because the account decides init's result, and without one login
        // does nothing.
        GameInterface.setSignedInAccount("player-10086");
        JSONObject initInfo = new JSONObject().put("host", server.getHost());
        sdk.init(activity, new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode code, String msg) {
                print("init", code, msg);
            }
        }, initInfo);

        final AtomicBoolean loggedIn = new AtomicBoolean();
        sdk.login(activity, new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode code, String msg) {
                print("login", code, msg);
                loggedIn.set(true);
            }
        });
        // the answer comes on a worker thread; retries run on the main looper
        for (int i = 0; i < 200 && !loggedIn.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // This is reached even if login never answered in time.
        server.stop();

        IPluginCallback payCallback = new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode code, String msg) {
                print("pay", code, msg);
            }
        };
        // The empty pay code gives only a toast and no callback.
        for (String payCode : new String[] {"30000000001", ""}) {
            System.out.println("pay \"" + payCode + "\"");
            sdk.pay(activity, payCallback, new JSONObject().put("payCode", payCode), "order-1", new ZenPayInfo());
            // The test thread is the main looper's, so the toast is already shown here.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        System.out.println("exit: " + sdk.exit(activity, true));
        System.out.println("confirm in the exit dialog; the adapter ends the process");
        // The line above says confirming ends the process, so this stays last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
