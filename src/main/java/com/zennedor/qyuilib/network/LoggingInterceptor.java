package com.zennedor.qyuilib.network;

import android.util.Log;

import com.zennedor.qyuilib.base.QyBaseApplication;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logger for OkHttp's HttpLoggingInterceptor: writes each line to Logcat (tag "QyHttp") in debug
 * builds only, since the lines carry tokens and bodies.
 */
public class LoggingInterceptor implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        // Checked on every line; lines written while it is false are dropped, not kept.
        if (QyBaseApplication.isDebug) {
            Log.d("QyHttp", message);
        }
    }
}
