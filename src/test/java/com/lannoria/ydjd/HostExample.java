package com.lannoria.ydjd;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.plugin.sdk.IPluginCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        GameInterface.setSignedInAccount("player-10086");
        JSONObject initInfo = new JSONObject();
        sdk.init(activity, new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode code, String msg) {
                print("init", code, msg);
            }
        }, initInfo);
    }
}
