/*
 * Stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer.utils): resolveByClick
 * turns the activity between portrait and landscape (setRequestedOrientation) and getScreenType
 * reports which one it asked for. No orientation sensor is listened to here.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private int screenType;

    /**
     * videoPlayer is ignored here; the library's uses it and starts a sensor listener.
     */
    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activity = activity;
        screenType = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void resolveByClick() {
        if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(screenType);
    }

    public int getScreenType() {
        return screenType;
    }

    public void releaseListener() {
    }
}
