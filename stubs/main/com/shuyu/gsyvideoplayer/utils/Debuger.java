/*
 * Stand-in for GSYVideoPlayer's Debuger (com.shuyu.gsyvideoplayer.utils): debug logging.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static final String TAG = "GSYVideoPlayer";

    /**
     * Always logs here, whereas GSYVideoPlayer's logs only after Debuger.enable().
     */
    public static void printfLog(String log) {
        Log.d(TAG, log == null ? "null" : log);
    }
}
