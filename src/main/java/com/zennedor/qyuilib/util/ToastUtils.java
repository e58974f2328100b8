package com.zennedor.qyuilib.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseApplication;

/**
 * Toasts on the application context from any thread (shown on the main thread). The duration is
 * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). An empty or null message shows nothing.
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The application context lets a toast outlive the screen that asked for it.
                Toast.makeText(QyBaseApplication.getContext(), msg, duration).show();
            }
        });
    }

    /**
     * There is no empty check here; resId must name a string resource.
     */
    public static void showToast(final int resId, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QyBaseApplication.getContext(), resId, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the toast shows at once, in order with the caller; from other threads
        // it is queued to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
