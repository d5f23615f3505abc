/*
 * Base class through which the platform drives one third-party SDK plugin with init, login, pay
 * and exit; login and pay have empty bodies and exit is abstract, so a subclass supplies that
 * behaviour. init comes first: it builds mApp from the init JSON and prepares ZenToast for later
 * toasts. loginAuth runs the platform's login check on its own thread and reports through two
 * callbacks, PlatformCallback for the raw outcome and IPluginCallback for the plugin's SUCCEED.
 */
package com.lannoria.plugin.sdk;

import android.content.Context;

import com.lannoria.common.view.ZenToast;
import com.lannoria.platform.ZenApp;
import com.lannoria.platform.config.CarrierType;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenBaseInfo;
import com.lannoria.platform.model.ZenPayInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>ThirdSdkAdapter</b> 第三方SDK插件适配器的基类, 平台通过它驱动各个SDK
 */
public abstract class ThirdSdkAdapter {

    // 插件类型
    protected int         mType;
    // 是否需要联网初始化
    protected boolean     mInitOnline;
    // 运营商
    protected CarrierType mCarrier;
    // 平台应用, 在 init 时由平台的初始化信息建立
    protected ZenApp      mApp;

    /**
     * 初始化: 保存平台的基础信息 (sdkInitInfo 的 "host", 即 host:port)
     */
    public void init(Context context, IPluginCallback callback, JSONObject sdkInitInfo) {
        // optString does not throw when "host" is absent, so init still completes with an empty
        // JSON object.
        mApp = new ZenApp(new ZenBaseInfo(sdkInitInfo.optString("host")));
        ZenToast.init(context);
    }

    public void login(Context context, IPluginCallback callback) {
    }

    public void pay(Context context, IPluginCallback callback, JSONObject sdkPayInfo, String paymentId, ZenPayInfo payInfo) {
    }

    /**
     * @return true 表示插件自己处理退出
     */
    public abstract boolean exit(Context context, boolean shouldKillGameProcess);

    /**
     * 平台登录校验: 在工作线程上 GET url. 返回 200 且内容为 JSON 对象时回调 platformCallback.onFinished,
     * 再以 SUCCEED 和返回内容回调插件; 其余情况只回调 platformCallback.onError.
     */
    protected void loginAuth(Context context, final IPluginCallback callback, final String url,
                             final PlatformCallback platformCallback) {
        // A new thread per call keeps the blocking network I/O off the caller's thread, so both
        // callbacks run on this worker thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                JSONObject json;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int status = connection.getResponseCode();
                        // A status other than 200, such as 500, goes only to onError; the plugin
                        // callback is not called, so what follows a failure is up to the
                        // PlatformCallback.
                        if (status != HttpURLConnection.HTTP_OK) {
                            platformCallback.onError("HTTP " + status);
                            return;
                        }
                        try (InputStream in = connection.getInputStream()) {
                            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    } finally {
                        // Runs both on the early return for a bad status and after the body is
                        // read, so the connection is released either way.
                        connection.disconnect();
                    }
                    // Parsing happens after disconnect on the text already read; a body that is
                    // not a JSON object throws JSONException and goes to onError.
                    json = new JSONObject(body);
                } catch (IOException | JSONException e) {
                    platformCallback.onError(e.toString());
                    return;
                }
                // The platform receives the parsed JSON before the plugin is told SUCCEED with the
                // raw body text.
                platformCallback.onFinished(json);
                callback.onFinished(ZenErrorCode.SUCCEED, body);
            }
        }, "loginAuth").start();
    }

    /**
     * 平台请求的回调, 在工作线程上调用
     */
    public interface PlatformCallback {

        void onFinished(JSONObject msg);

        void onError(String error);
    }
}
