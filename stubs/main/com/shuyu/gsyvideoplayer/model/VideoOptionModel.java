/*
 * Stand-in for GSYVideoPlayer's VideoOptionModel (com.shuyu.gsyvideoplayer.model): one player
 * option (category, name, value); nothing here uses it.
 */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    /**
     * Keeps none of its arguments, unlike GSYVideoPlayer's, which stores them.
     */
    public VideoOptionModel(int category, String name, int value) {
    }
}
