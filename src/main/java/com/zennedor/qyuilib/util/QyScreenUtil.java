/*
 * Reads screen measures in pixels, from the application's display metrics or a context's default
 * display, and finds the status bar height.
 */
package com.zennedor.qyuilib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zennedor.qyuilib.base.QyBaseApplication;

/**
 * Screen measures in px: arrays are {width, height}.
 */
public class QyScreenUtil {

    public static int[] getScreenSize() {
        // Uses the application context, so no activity is needed.
        DisplayMetrics dm = QyBaseApplication.getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int[] getWindowSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own status_bar_height dimension by name; an id of 0 means none
        // exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // Falls back to 24dp, converted at the current density.
        return QyDisplayUtil.dp2px(context, 24);
    }
}
