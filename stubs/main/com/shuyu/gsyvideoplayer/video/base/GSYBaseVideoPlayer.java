/*
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu.gsyvideoplayer.video.base): a
 * FrameLayout player that keeps its URL, title, state and controls and plays nothing.
 * init inflates getLayoutId() into the player and finds its views by GSY's ids (any may be
 * missing). startPlayLogic takes GSYVideoManager, goes to preparing and, on the main looper, to
 * playing (startAfterPrepared); a local file that does not exist goes to error instead. The start
 * button pauses and resumes, the surface toggles the controls. No frame is ever drawn, so
 * onSurfaceUpdated is never called and the cover stays. startWindowFullscreen / showSmallVideo put
 * a new instance of the runtime class (built with its (Context, Boolean) constructor) over the
 * activity's content with this player's URL and state; its back button brings the state back.
 * States: -1 unset, 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 7 error.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;

import java.io.File;

/**
 * Keeps a URL, title and state and drives the standard controls, but opens, decodes and draws
 * nothing, unlike the library, which plays the media. Here preparing turns to playing on the next
 * main-looper message, and only a local file that does not exist gives an error. The seek bar,
 * bottom progress bar and time labels stay at the zero that setUp writes. Playback never completes
 * on its own.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected Context mContext;
    protected String mUrl;
    protected String mTitle;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;

    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected View mLockScreen;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected TextView mTitleTextView;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PREPAREING) {
                startAfterPrepared();
            }
        }
    };
    /** The full-screen or small-window copy shown over the activity, if any. */
    private GSYBaseVideoPlayer windowPlayer;
    /** For such a copy: the player it was made from. */
    private GSYBaseVideoPlayer originPlayer;

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected abstract void onClickUiToggle();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToError();

    protected void init(Context context) {
        mContext = context;
        View.inflate(context, getLayoutId(), this);
        mTextureViewContainer = find(R.id.surface_container, ViewGroup.class);
        mThumbImageViewLayout = find(R.id.thumb, ViewGroup.class);
        mTopContainer = find(R.id.layout_top, ViewGroup.class);
        mBottomContainer = find(R.id.layout_bottom, ViewGroup.class);
        mStartButton = findViewById(R.id.start);
        mLoadingProgressBar = findViewById(R.id.loading);
        mLockScreen = findViewById(R.id.lock_screen);
        mProgressBar = find(R.id.progress, SeekBar.class);
        mBottomProgressBar = find(R.id.bottom_progressbar, ProgressBar.class);
        mCurrentTimeTextView = find(R.id.current, TextView.class);
        mTotalTimeTextView = find(R.id.total, TextView.class);
        mTitleTextView = find(R.id.title, TextView.class);
        mFullscreenButton = find(R.id.fullscreen, ImageView.class);
        mBackButton = find(R.id.back, ImageView.class);
        listen(mStartButton);
        listen(mTextureViewContainer);
        listen(mThumbImageViewLayout);
        listen(mLockScreen);
        listen(mFullscreenButton);
        listen(mBackButton);
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(this);
        }
    }

    private <T> T find(int id, Class<T> type) {
        View view = findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private void listen(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mTextureViewContainer || v == mThumbImageViewLayout) {
            onClickUiToggle();
        } else if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setSelected(mLockCurScreen);
            onClickUiToggle();
        } else if (v == mFullscreenButton || v == mBackButton) {
            if (originPlayer != null) {
                originPlayer.clearWindowPlayer();
            } else if (v == mFullscreenButton) {
                startWindowFullscreen(getContext(), true, true);
            }
        }
    }

    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume(false);
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
        }
    }

    /**
     * cacheWithPlay is ignored in this stub, unlike the library, which caches the media while
     * playing when it is true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        handler.removeCallbacks(prepared);
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(null);
        }
        mUrl = url;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(0);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText("00:00");
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText("00:00");
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /**
     * Here no network URL is opened, so any URL with a scheme other than file reaches playing. The
     * library instead loads the media and can fail on it.
     */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        GSYVideoManager.instance().setListener(this);
        Uri uri = Uri.parse(mUrl);
        String path = uri.getScheme() == null ? mUrl : "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path != null && !new File(path).isFile()) {
            GSYVideoManager.instance().setListener(null);
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        handler.removeCallbacks(prepared);
        handler.post(prepared);
    }

    public void startAfterPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START
                || mCurrentState == CURRENT_STATE_PREPAREING) {
            handler.removeCallbacks(prepared);
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * The seek flag is ignored in this stub, unlike the library, which seeks back to the saved
     * position when it is true.
     */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().setListener(this);
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Called by GSYVideoManager when this player loses the media player. */
    public void onVideoReset() {
        handler.removeCallbacks(prepared);
        if (mCurrentState != -1 && mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    public void release() {
        handler.removeCallbacks(prepared);
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(null);
        }
        onVideoReset();
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return windowPlayer != null ? windowPlayer : this;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /**
     * Does nothing in this stub, unlike the library, where this turns gesture control (sliding to
     * seek or change volume and brightness) on or off.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Called when a new frame is shown; never happens here, as nothing is decoded. */
    public void onSurfaceUpdated(Surface surface) {
    }

    /**
     * actionBar and statusBar are ignored here, unlike the library, which hides the action bar and
     * status bar as they say when going full screen.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return showInWindow(context, true, null);
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        return showInWindow(getContext(), false, size);
    }

    private GSYBaseVideoPlayer showInWindow(Context context, boolean full, Point size) {
        clearWindowPlayer();
        ViewGroup content = activityOf(context).findViewById(android.R.id.content);
        GSYBaseVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, full);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        copy.mIfCurrentIsFullscreen = full;
        copy.mNeedLockFull = mNeedLockFull;
        copy.originPlayer = this;
        copy.setUp(mUrl, false, mTitle);
        FrameLayout.LayoutParams params = full
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(size.x, size.y, Gravity.BOTTOM | Gravity.END);
        content.addView(copy, params);
        windowPlayer = copy;
        moveStateTo(this, copy);
        return copy;
    }

    /** Takes the full-screen or small-window copy away and gives its state back to this player. */
    protected void clearWindowPlayer() {
        GSYBaseVideoPlayer copy = windowPlayer;
        if (copy == null) {
            return;
        }
        windowPlayer = null;
        if (copy.getParent() instanceof ViewGroup) {
            ((ViewGroup) copy.getParent()).removeView(copy);
        }
        moveStateTo(copy, this);
    }

    private static void moveStateTo(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        int state = from.mCurrentState;
        boolean holds = GSYVideoManager.instance().listener() == from;
        from.handler.removeCallbacks(from.prepared);
        from.mCurrentState = CURRENT_STATE_NORMAL;
        if (holds) {
            GSYVideoManager.instance().setListener(to);
        }
        if (state != -1) {
            to.setStateAndUi(state);
        }
        if (state == CURRENT_STATE_PREPAREING) {
            to.handler.post(to.prepared);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("the player is not in an activity");
    }

    /**
     * These seek bar callbacks are empty in this stub, so dragging the progress bar seeks nothing,
     * unlike the library, which seeks the media when the user lets go.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
