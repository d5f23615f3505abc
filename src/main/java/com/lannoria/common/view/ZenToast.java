/*
 * Shows short toasts from any thread with a Context kept by init, which must run before showToast
 * because the posted Runnable reads that static field.
 */
package com.lannoria.common.view;

import android.content.Context;
import android.widget.Toast;

import com.lannoria.common.AndroidUtils;

/**
 * 以应用的 Context 在主线程上弹出 Toast
 */
public final class ZenToast {

    private static Context sContext;

    private ZenToast() {
    }

    public static void init(Context context) {
        // The application Context is kept rather than the caller's Activity, so the static field
        // is not tied to one screen.
        sContext = context.getApplicationContext();
    }

    public static void showToast(final String text) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
