package com.zennedor.qyuilib.util;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.listener.OnResultCallbackListener;

/**
 * Picks one video with the phone's own picker (see QyMediaPickFragment); the listener gets one
 * LocalMedia whose path and androidQToPath are a local copy of it. The two numbers and the flag
 * (duration limits and recording in the original picker) are accepted; the system picker has no
 * such options.
 */
public class VideoSelectUtil {

    public static void selectSingleVideo(Activity activity, FragmentManager fm, int maxSecond, int minSecond,
                                         boolean showCamera, OnResultCallbackListener listener) {
        // This uses the same fragment as image picks. With no type from the resolver and no dot in
        // the URI, the copy gets the .mp4 extension.
        QyMediaPickFragment.pick(fm, "video/*", 1, listener);
    }
}
