/*
 * Stand-in for GSYVideoPlayer's GSYVideoViewBridge (com.shuyu.gsyvideoplayer.video.base): what a
 * player reaches its manager through.
 */
package com.shuyu.gsyvideoplayer.video.base;

public interface GSYVideoViewBridge {

    boolean isPlaying();

    void stop();
}
