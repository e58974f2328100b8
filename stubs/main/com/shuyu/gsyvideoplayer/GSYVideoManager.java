/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): the one shared
 * "media player". It keeps the player that holds it (the last one started);
 * isPlaying tells whether that player is in the playing state, stop and releaseAllVideos put it
 * back to normal. Nothing is decoded.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.List;

public class GSYVideoManager implements GSYVideoViewBridge {

    private static GSYVideoManager videoManager;

    private GSYBaseVideoPlayer listener;
    private final IPlayerManager playerManager = new IPlayerManager() {
        @Override
        public boolean isPlaying() {
            return GSYVideoManager.this.isPlaying();
        }
    };

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    public static void releaseAllVideos() {
        instance().stop();
    }

    /**
     * Ignores the options here, unlike GSYVideoPlayer, which applies them to the player it builds.
     */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
    }

    /** The media player in use, or null when no player holds it. */
    public IPlayerManager getCurPlayerManager() {
        return listener != null ? playerManager : null;
    }

    /** The player holding the media player, or null. */
    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    /** Hands the media player to a player; the one that had it goes back to normal. */
    public void setListener(GSYBaseVideoPlayer player) {
        GSYBaseVideoPlayer old = listener;
        listener = player;
        if (old != null && old != player) {
            old.onVideoReset();
        }
    }

    @Override
    public boolean isPlaying() {
        return listener != null && listener.isInPlayingState();
    }

    @Override
    public void stop() {
        setListener(null);
    }
}
