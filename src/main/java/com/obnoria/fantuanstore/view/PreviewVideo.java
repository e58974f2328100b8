package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.util.QyScreenUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.obnoria.fantuanstore.R;

/**
 * @description： 视频预览播放器（全屏播放宣传视频，带封面和返回按钮）
 **/
public class PreviewVideo extends StandardGSYVideoPlayer {
    //封面View
    private ImageView mCoverImage;
    //封面地址
    String mCoverOriginUrl;
    //默认封面资源
    int mDefaultRes;

    private RelativeLayout layout_top;

    /**
     * Keep this (Context, Boolean) constructor, because the player builds its full-screen copy
     * through it.
     */
    public PreviewVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public PreviewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parent init inflates getLayoutId, so the views are looked up after it.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.thumbImage);
        // Both ids must exist in goods_video_play_layout. A missing layout_top throws at the
        // setPadding below.
        layout_top = findViewById(R.id.layout_top);
        //初始、未播放或出错状态时显示封面
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        // The screen draws under a translucent status bar: keep the back button below it.
        layout_top.setPadding(0, QyScreenUtil.getStatusBarHeight(mContext), 0, 0);
    }

    //与商品详情播放器同一布局（封面 thumbImage、顶部栏 layout_top）
    @Override
    public int getLayoutId() {
        return R.layout.goods_video_play_layout;
    }

    //封面地址和默认封面图（加载中、加载失败时显示）
    public void loadCoverImage(String url, int res) {
        // Kept so startWindowFullscreen can load the same cover into the copy.
        mCoverOriginUrl = url;
        mDefaultRes = res;
        // res is used for both the loading image and the error image.
        ImageLoad.showImage(mContext, mCoverImage, res, res, url);
    }

    /**
     * The full-screen player is a new instance, so the cover is copied to it.
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast holds because the copy is built from this class.
        PreviewVideo previewVideo = (PreviewVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        // Without a url the copy gets no cover from here.
        if (mCoverOriginUrl != null) {
            previewVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        }
        return previewVideo;
    }
}
