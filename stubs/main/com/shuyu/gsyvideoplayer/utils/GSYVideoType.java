/*
 * Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu.gsyvideoplayer.utils): the picture
 * scaling type, which changes nothing here (nothing is rendered).
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int SCREEN_TYPE_DEFAULT = 0;

    /**
     * Ignores the type here; GSYVideoPlayer's keeps it for scaling.
     */
    public static void setShowType(int type) {
    }
}
