/*
 * Checks that init reports its outcome through the plugin callback before it returns: exactly one
 * SUCCEED when GameInterface has an account signed in, and exactly one SDK_LOGIN_FAILURE when it
 * has none.
 */
package com.lannoria.ydjd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.plugin.sdk.IPluginCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Collects every code the callback gets, so comparing the whole list checks both the code and
     * that only one callback happened.
     */
    private final List<ZenErrorCode> codes = new ArrayList<>();

    private void init(String account) {
        GameInterface.setSignedInAccount(account);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty JSON carries no host; these tests judge only the account check.
        ThirdPartySdk.getInstance().init(activity, new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode code, String msg) {
                codes.add(code);
            }
        }, new JSONObject());
    }

    @Test
    public void signedInAccountSucceeds() {
        init("player-1");
        assertEquals(List.of(ZenErrorCode.SUCCEED), codes);
    }

    @Test
    public void noAccountFails() {
        init(null);
        assertEquals(List.of(ZenErrorCode.SDK_LOGIN_FAILURE), codes);
    }
}
