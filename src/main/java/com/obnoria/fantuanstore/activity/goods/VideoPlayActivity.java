/*
 * Plays one video in a full-screen activity. The video path comes from the intent extra "video",
 * and an optional cover image comes from "firstFrame". initView configures the player and starts
 * playback, and the fullscreen button routes through a shared OrientationUtils. The same helper
 * decides what the back key does and is released in onDestroy. onPause pauses playback only while
 * the global player manager reports playing.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.view.PreviewVideo;

public class VideoPlayActivity extends QyBaseActivity {

    private OrientationUtils orientationUtils;
    private String videoPath;
    private String firstFramePath;
    private PreviewVideo mVideoView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mVideoView = findViewById(R.id.short_video);
        firstFramePath = getIntent().getStringExtra("firstFrame");
        videoPath = getIntent().getStringExtra("video");
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        //透明状态栏
        setStateBarTranslucent(true);
        //显示返回按钮
        mVideoView.getBackButton().setVisibility(View.VISIBLE);
        mVideoView.setBackgroundColor(Color.BLACK);
        //设置播放方式
        GSYVideoType.setShowType(4);
        //隐藏标题
        mVideoView.getTitleTextView().setVisibility(View.GONE);
        // An empty title is passed, which matches the title view hidden just above.
        mVideoView.setUp(videoPath,true,"");
        // The cover image is loaded only when the "firstFrame" extra is present and non-empty;
        // otherwise the player keeps its default cover.
        if (!TextUtils.isEmpty(firstFramePath)){
            mVideoView.loadCoverImage(firstFramePath, R.drawable.empty_drawable);
        }
        // The fullscreen button, onBackPressed and onDestroy all use this helper, so it must exist
        // before any of them can run.
        orientationUtils = new OrientationUtils(this,mVideoView);
        // 设置全屏按钮
        mVideoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               orientationUtils.resolveByClick();
            }
        });
        mVideoView.setIsTouchWiget(true);
        //设置返回按键功能
        mVideoView.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 点击播放
        mVideoView.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each level is null-checked because a manager may not exist yet. onVideoPause is called
        // only while something is actually playing.
        if (mVideoView.getCurrentPlayer() != null ) {
            if (GSYVideoManager.instance().getCurPlayerManager()!=null) {
                if (GSYVideoManager.instance().getCurPlayerManager().isPlaying()) {
                    //暂停播放
                    mVideoView.onVideoPause();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player held by the global GSYVideoManager, not just this view's.
        GSYVideoManager.releaseAllVideos();
        // The orientation helper's sensor listener would otherwise keep running and hold this
        // screen.
        orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // In landscape, the first back press rotates the screen back and a second press closes
            // the activity.
            orientationUtils.resolveByClick();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRetry() {

    }
}
