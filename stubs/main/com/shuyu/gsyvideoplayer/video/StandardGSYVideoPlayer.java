/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video): the
 * standard controls over GSYBaseVideoPlayer. Each state shows or hides the top and bottom bars,
 * the start button (its image tells play from pause), the loading view and the thin bottom
 * progress bar; a tap on the surface hides or shows the bars. The cover (thumb) is left as it is:
 * no frame ever replaces it here. The subclasses give the layout.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public abstract class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
        } else {
            setStateAndUi(mCurrentState);
        }
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, isInPlayingState() ? VISIBLE : INVISIBLE);
    }

    /**
     * Bars stay until the next tap here; the library's player hides them after a timeout.
     */
    private void showBars(int start, int loading) {
        boolean locked = mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull;
        setViewShowState(mTopContainer, locked ? INVISIBLE : VISIBLE);
        setViewShowState(mBottomContainer, locked ? INVISIBLE : VISIBLE);
        setViewShowState(mStartButton, locked ? INVISIBLE : start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        updateStartImage();
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(isInPlayingState()
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    @Override
    protected void changeUiToNormal() {
        showBars(VISIBLE, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        showBars(INVISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        showBars(VISIBLE, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        showBars(INVISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        showBars(VISIBLE, INVISIBLE);
    }

    @Override
    protected void changeUiToError() {
        showBars(VISIBLE, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }
}
