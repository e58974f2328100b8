package com.zennedor.qyuilib.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.listener.OnResultCallbackListener;

/**
 * Picks one picture with the phone's own picker (see QyMediaPickFragment); the listener gets one
 * LocalMedia whose path, compressPath and cutPath are a local copy of it. The picker is the
 * system's, so the camera and crop flags are accepted but offer no camera button or crop step.
 */
public class ImageSelectUtil {

    public static void selectSingleImage(Activity activity, FragmentManager fm, boolean showCamera,
                                         boolean crop, OnResultCallbackListener listener) {
        // maxCount 1 keeps EXTRA_ALLOW_MULTIPLE false and trims any extra picks, so the listener
        // gets at most one item.
        QyMediaPickFragment.pick(fm, "image/*", 1, listener);
    }

    public static void selectSingleImage(Fragment fragment, FragmentManager fm, boolean showCamera,
                                         boolean crop, OnResultCallbackListener listener) {
        // This is the same pick as the Activity overload; the fragment's result goes through
        // whichever manager fm is.
        QyMediaPickFragment.pick(fm, "image/*", 1, listener);
    }
}
