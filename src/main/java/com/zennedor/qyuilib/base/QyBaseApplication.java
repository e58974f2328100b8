package com.zennedor.qyuilib.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Application base: keeps the application Context for the library's context-free helpers
 * (ToastUtils, SharedUtils, AppUtil, QyScreenUtil) and tells whether this is a debug build.
 * Subclasses that override onCreate must call super.onCreate().
 */
public class QyBaseApplication extends Application {

    /**
     * True for a debuggable build; set in onCreate.
     */
    public static boolean isDebug;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until this runs, so the helpers that use it fail before the application is
        // created.
        context = getApplicationContext();
        // Read from the built application's debuggable flag, not from a build constant.
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The application Context, set when the application is created.
     */
    public static Context getContext() {
        return context;
    }
}
