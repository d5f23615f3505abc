/*
 * Checks pay's outcomes on the shared adapter instance: illegal-argument calls, an empty pay code
 * that only shows a toast, and how GameInterface billing codes 1, 2 and 3 map to callback codes
 * and toast texts. GameInterface answers billing within the call, so result can be read right
 * after pay returns.
 */
package com.lannoria.ydjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.plugin.sdk.IPluginCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final ThirdPartySdk sdk = ThirdPartySdk.getInstance();
    private Activity activity;
    private String result;
    private final IPluginCallback callback = new IPluginCallback() {
        @Override
        public void onFinished(ZenErrorCode code, String msg) {
            result = code + " " + msg;
        }
    };

    @Before
    public void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, callback, new JSONObject());
        // Cleared after init so that init's own callback is not taken for a pay result.
        result = null;
    }

    @After
    public void unpaid() {
        // GameInterface keeps the billing code in a static field, so each test resets it to unpaid
        // (2) for the tests after it.
        GameInterface.setBillingResult(GameInterface.BILLING_UNPAID);
    }

    private String pay(String payCode) throws Exception {
        sdk.pay(activity, callback, new JSONObject().put("payCode", payCode), "order-1", new ZenPayInfo());
        // Null here means pay made no callback.
        return result;
    }

    @Test
    public void missingPaymentIdOrPayInfoIsIllegal() {
        sdk.pay(activity, callback, new JSONObject(), "", new ZenPayInfo());
        assertEquals("SDK_PAY_ILLEGAL_ARGUMENT null", result);
        // Cleared so the second check cannot pass on the first call's leftover value.
        result = null;
        sdk.pay(activity, callback, null, "order-1", new ZenPayInfo());
        assertEquals("SDK_PAY_ILLEGAL_ARGUMENT null", result);
    }

    @Test
    public void emptyPayCodeOnlyToasts() throws Exception {
        assertNull(pay(""));
        assertEquals("不存在该计费点信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingResultCodesMapToCallbackAndToast() throws Exception {
        // The default code 2 gives SDK_PAY_FAILURE with 失败, 1 gives SUCCEED, and 3 gives
        // SDK_PAY_FAILURE with 取消; each message carries the code and the pay code P001.
        assertEquals("SDK_PAY_FAILURE 支付结果：返回码：2，返回描述：P001", pay("P001"));
        assertEquals("购买 失败！", ShadowToast.getTextOfLatestToast());
        GameInterface.setBillingResult(1);
        assertEquals("SUCCEED 支付结果：返回码：1，返回描述：P001", pay("P001"));
        assertEquals("购买 成功！", ShadowToast.getTextOfLatestToast());
        GameInterface.setBillingResult(3);
        assertEquals("SDK_PAY_FAILURE 支付结果：返回码：3，返回描述：P001", pay("P001"));
        assertEquals("购买 取消！", ShadowToast.getTextOfLatestToast());
    }
}
