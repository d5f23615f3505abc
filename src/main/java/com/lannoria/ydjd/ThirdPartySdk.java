/*
 * Connects a platform plugin to the GameInterface billing library for login, payment and exit.
 * init generates a random 16-character extra value, starts the library, and keeps the account its
 * login callback returns. login then sends that account and the extra value to the platform's
 * login endpoint, retrying failures on the main thread. pay reads a payCode and hands it to the
 * library's billing call, turning the library's result code into a ZenErrorCode for the plugin
 * callback. exit shows the library's exit flow and ends the process once the user confirms.
 */
package com.lannoria.ydjd;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.lannoria.common.AndroidUtils;
import com.lannoria.common.view.ZenToast;
import com.lannoria.platform.config.CarrierType;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkAdapter;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <p>
 * <b>ThirdPartySdk</b> 平台第三方SDK插件适配器
 */
public class ThirdPartySdk extends ThirdSdkAdapter {

    // SDK Tag
    private static final String        TAG   = "YDJD";
    private static final String        YDJD_LOGIN = "pay/yxjd/login";
    // ==================== 单例 ==================== //
    private static ThirdPartySdk       sInstance = null;

    /**
     * Creates the adapter lazily on first call; synchronized so concurrent first calls share one
     * instance.
     */
    public static synchronized ThirdPartySdk getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk();
        }

        return sInstance;
    }

    // ==================== 自定义变量 ==================== //
    private String extra;
    /**
     * Account from the library's login callback; loginGame sends a request only once this is
     * non-empty.
     */
    private String userId;
    /**
     * Fixes the adapter's type code, turns off online init and marks the carrier as mobile for the
     * base adapter.
     */
    public ThirdPartySdk() {
        super();
        mType = 62;
        mInitOnline = false;
        mCarrier = CarrierType.MOBILE;
    }

    /**
     * 初始化
     * @param context  Activity
     * @param callback 插件回调
     * @param sdkInitInfo  Plugin提供的信息
     */
    @Override
    public void init(Context context, final IPluginCallback callback, JSONObject sdkInitInfo) {
        super.init(context, callback, sdkInitInfo);

        // Generated once per init and sent both to initializeApp and as the extra query parameter,
        // so both carry the same value.
        extra=getExtraArgum();

        // The context is cast to Activity, so init must receive an Activity or the cast throws
        // ClassCastException.
        GameInterface.initializeApp((Activity)context, AndroidUtils.getAppName(context),
                "示例工作室", "000-000-0000", extra,new GameInterface.ILoginCallback(){
                @Override
                public void onResult(int resultCode, String account, Object obj) {
                    // 1、2 均表示登录成功
                    switch (resultCode) {
                        // Result codes 1 and 2 are both treated as login success. Any other code
                        // is logged and reported to the plugin callback as a failed login.
                        case 1:
                        case 2:
                            // Stored so a later login() call has an account to check with the
                            // platform.
                            userId=account;
                            callback.onFinished(ZenErrorCode.SUCCEED, null);
                            Log.d(TAG, "和游戏登录成功");
                            break;
                        default:
                            Log.d(TAG, "和游戏登录失败");
                            callback.onFinished(ZenErrorCode.SDK_LOGIN_FAILURE, null);
                            break;
                    }
                }
        });

    }

    /**
     *  用户登录
     */
    @Override
    public void login(Context context,IPluginCallback callback) {
        super.login(context,callback);
        // Only performs the platform-side check; when init's login callback has not yet set
        // userId, loginGame sends nothing.
        loginGame(context,callback);
    }

    /**
     * 请求支付
     * @param context     Plugin Context
     * @param callback    插件支付回调
     * @param paymentId   拼装自定义的ID
     * @param sdkPayInfo  SDK需要的信息
     */
    @Override
    public void pay(Context context, final IPluginCallback callback, JSONObject sdkPayInfo, String paymentId, ZenPayInfo payInfo) {
        super.pay(context, callback, sdkPayInfo, paymentId, payInfo);
        // A null sdkPayInfo or an empty paymentId is reported as an illegal argument before the
        // billing library is called.
        if (TextUtils.isEmpty(paymentId) || null == sdkPayInfo) {
            callback.onFinished(ZenErrorCode.SDK_PAY_ILLEGAL_ARGUMENT, null);
            return;
        }
        // optString yields an empty string when the key is absent, so a missing payCode takes the
        // toast branch.
        final String payCode = sdkPayInfo.optString("payCode");
        if (!TextUtils.isEmpty(payCode)) {
            callDoBilling(context, paymentId, callback, payCode);
        } else {
            ZenToast.showToast("不存在该计费点信息");
        }
    }

    /**
     * Always returns true; the library's exit callbacks decide whether the app actually closes.
     */
    @Override
    public boolean exit(Context context, boolean shouldKillGameProcess) {
        exitGame(context);
        return true;
    }

    /**
     * Retry counter shared by the login success callback, which clears it, and repeat, which
     * advances or clears it.
     */
    private        int                 checkCount = 0;


    private void loginGame(final Context context, final IPluginCallback callback){
        if(!TextUtils.isEmpty(userId)){
            final Uri.Builder builder = Uri.parse(String.format("https://%s/%s", mApp.getBaseInfo().getHost(), YDJD_LOGIN)).buildUpon();
            builder.appendQueryParameter("userId", userId);
            builder.appendQueryParameter("extra", extra);

            // loginAuth comes from the base adapter; success resets the retry count and an error
            // hands off to repeat.
            loginAuth(context, callback, builder.toString(),new PlatformCallback() {
                @Override
                public void onFinished(JSONObject msg) {
                    checkCount = 0;
                }

                @Override
                public void onError(String error) {
                    repeat(context,callback);
                }
            });
        }
    }

    private void repeat(final Context context, final IPluginCallback callback){
        // The no-argument Handler binds to the current thread's Looper, so the retry is posted
        // from the main thread, which has one.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Caps the login retries at five rounds spaced one second apart. After the fifth
                // failure the counter is reset to zero, no further retry is scheduled and the
                // plugin callback is told the login failed. A successful check also resets it, so a
                // later failure starts a fresh run of five.
                if (checkCount < 5){
                    // Trace: the first failure sees 0 and schedules a retry that raises the count
                    // to 1. After the fifth retry the count is 5, so that retry's failure reports
                    // SDK_LOGIN_FAILURE: six requests in total.
                    new Handler().postDelayed(new Runnable() {
                        public void run() { checkCount++;
                            loginGame(context,callback);
                        }
                    }, 1000);
                }else{
                    checkCount=0;
                    callback.onFinished(ZenErrorCode.SDK_LOGIN_FAILURE, null);
                }
            }
        });
    }

    private void callDoBilling(final Context context, final String paymentId, final IPluginCallback callback, String payCode) {
        // paymentId is passed to the library with the payCode, and the result arrives
        // asynchronously in onResult.
        GameInterface.doBilling(context, true, true, payCode, paymentId,
                new GameInterface.IPayCallback() {
                    @Override
                    public void onResult(int resultCode, String billingIndex, Object arg2) {
                        String result = "";
                        // Any code other than 1 ends as SDK_PAY_FAILURE.
                        ZenErrorCode errorCode=ZenErrorCode.SDK_PAY_FAILURE;
                        // 1：成功，3：取消，其余均为失败
                        switch (resultCode) {
                            case 1:
                                result = "购买 成功！";
                                errorCode=ZenErrorCode.SUCCEED;
                                break;
                            // A cancel gets its own toast but the same error code as a failure;
                            // only the numeric code in resultMsg tells them apart.
                            case 3:
                                result = "购买 取消！";
                                errorCode=ZenErrorCode.SDK_PAY_FAILURE;
                                break;
                            default:
                                result = "购买 失败！";
                                errorCode=ZenErrorCode.SDK_PAY_FAILURE;
                                break;
                        }
                        ZenToast.showToast(result);
                        // Locale.CHINA pins number formatting; for resultCode 3 the message reads
                        // 支付结果：返回码：3 followed by the billingIndex text.
                        String resultMsg = String.format(Locale.CHINA,"支付结果：返回码：%d，返回描述：%s",resultCode,billingIndex);
                        callback.onFinished(errorCode,resultMsg);
                    }
                });
    }

    private void exitGame(final Context context){
        GameInterface.exit(context, new GameInterface.GameExitCallback() {
            @Override
            public void onConfirmExit() {
                ((Activity) context).finish();
                // Runs after finishing the Activity and ends the whole process, whatever
                // shouldKillGameProcess was.
                System.exit(0);
            }

            // Declining the exit does nothing, so the game keeps running.
            @Override
            public void onCancelExit() {

            }
        });
    }

    private String getExtraArgum() {
        // A UUID string has 32 hex digits once its four hyphens are stripped, so the first branch
        // runs and keeps the first 16. A shorter string would be right-padded with '0' to 16.
        String uuid = UUID.randomUUID().toString();
        String uuidNo = uuid.replaceAll("-", "");
        int length = uuidNo.length();
        if (length > 15) {
            uuidNo = uuidNo.substring(0, 16);
        } else {
            for (int i = length; i < 16; i++) {
                uuidNo = uuidNo + 0;
            }
        }
        return uuidNo;
    }

}
