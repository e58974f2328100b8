/*
 * A video player view built on StandardGSYVideoPlayer that keeps a cover image over the video
 * until the first frame is drawn. It also keeps the bottom bar and start button hidden while
 * preparing and playing, unless the user has tapped or dragged. byStartedClick is set by
 * onClickUiToggle and onStartTrackingTouch, read by the playing-state UI hooks and cleared by
 * changeUiToNormal. The cover URL is copied into the full-screen player, and the small-window copy
 * loses its start button.
 */
package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.util.QyScreenUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.obnoria.fantuanstore.R;

/**
 * @description： 视频自定义播放器
 **/
public class GoodsDetailsVideo extends StandardGSYVideoPlayer {
    //是否由用户点击或拖动唤出了控制栏
    protected boolean byStartedClick;
    //封面View
    private ImageView mCoverImage;
    //封面地址
    String mCoverOriginUrl;
    //默认封面资源
    int mDefaultRes;

    /**
     * Top bar that init pads down by the status bar height.
     */
    private RelativeLayout layout_top;


    /**
     * The fullFlag argument is not forwarded; the base constructor always receives false.
     */
    public GoodsDetailsVideo(Context context, Boolean fullFlag) {
        super(context, false);
    }

    public GoodsDetailsVideo(Context context) {
        super(context);
    }

    public GoodsDetailsVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.thumbImage);
        layout_top = findViewById(R.id.layout_top);
        //初始、未播放或出错状态时显示封面
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        // Pads the top bar by the status bar height so it sits below the status bar. layout_top
        // must exist in the layout from getLayoutId, or this line throws a NullPointerException.
        int statusHeight = QyScreenUtil.getStatusBarHeight(mContext);
        layout_top.setPadding(0, statusHeight, 0, 0);
    }

    //自动布局
    @Override
    public int getLayoutId() {
        return R.layout.goods_video_play_layout;
    }

    //封面地址和默认封面图
    public void loadCoverImage(String url, int res) {
        // The url and res are stored so that startWindowFullscreen can pass them to the
        // full-screen copy; only the url is loaded here.
        mCoverOriginUrl = url;
        mDefaultRes = res;
        ImageLoad.showImage( mContext,mCoverImage, url);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GoodsDetailsVideo goodsDetailsVideo = (GoodsDetailsVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        //在进入全屏之前设置好封面地址，到全屏的播放器中获取封面地址设置图片
        goodsDetailsVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        return goodsDetailsVideo;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        //把现在的播放状态传给小窗口播放器
        GoodsDetailsVideo goodsDetailsVideo = (GoodsDetailsVideo) super.showSmallVideo(size, actionBar, statusBar);
//隐藏小窗口播放暂停和开始按钮
        goodsDetailsVideo.mStartButton.setVisibility(View.GONE);
        goodsDetailsVideo.mStartButton = null;
        // Only the small-window copy is changed; this player keeps its own start button.
        return goodsDetailsVideo;
    }

    //画面更新后隐藏封面view
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // This direct setVisibility is the only place the cover gets hidden, because
        // setViewShowState refuses to hide it.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Any base-class request to hide the cover layout is dropped, while requests to show it
        // still go through. So the cover reappears on reset states and disappears only in
        // onSurfaceUpdated.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        } else {
            super.setViewShowState(view, visibility);
        }
    }

    @Override
    protected void onClickUiToggle() {
        // In a locked full-screen view, a tap only reveals the lock button and does not count as a
        // user click.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle();
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        //播放状态归位默认状态
        byStartedClick = false;
    }

    // 根据当前PlayView状态决定标题bar 以及底部bar 的显示状态
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        // Preparing always hides the controls, whatever byStartedClick says.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        // Controls are forced hidden only for automatic transitions; after a tap or drag, the
        // visibility chosen by the base class is kept.
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        // Once prepared, the full bottom bar and the start button are hidden, and only the thin
        // progress bar shows.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }


    //播放view的拖动事件
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag on the seek bar counts like a tap, so the controls stay visible while playing.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }
    /**
     * Returns the base class's raw state value, for comparison with its CURRENT_STATE_ constants.
     */
    public  int getPlayStatus(){
        return mCurrentState;
    }

}
