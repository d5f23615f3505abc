/*
 * Static helpers over Android's Context and main Looper, so UI work can be asked for from any
 * thread.
 */
package com.lannoria.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Android 工具方法
 */
public final class AndroidUtils {

    /**
     * Private so this holder of static methods cannot be instantiated.
     */
    private AndroidUtils() {
    }

    /**
     * 应用名称, 即 manifest 中 application 的 label
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 在主线程上执行: 已在主线程时立即执行, 否则投递到主线程的 Looper
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
