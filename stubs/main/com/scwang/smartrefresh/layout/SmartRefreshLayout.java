// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout): wraps one content view.
// Pulling the content down while it is at its top shows a header and, let go far enough, calls
// onRefresh once until finishRefresh; scrolling the content to its end (or pulling it up there)
// shows a footer and calls onLoadMore once until finishLoadMore. Both finish calls do nothing when
// their gesture is not running.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Draws its own header and footer as centered text labels 60dp high, not the library's pluggable
 * refresh header and footer views, and moves the content by translationY at half the finger's
 * travel. A pull starts only when the matching listener is set (and, for pulling up, load more is
 * enabled). While refreshing, loading or sliding back, touches are left to the content.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_FINISHING = 5;
    // How long "刷新完成" / "加载完成" stays before the header or footer closes.
    private static final int FINISH_DELAY = 400;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private boolean mEnableLoadMore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mState = STATE_NONE;
    private float mOffset;
    private float mDownX;
    private float mDownY;
    private ValueAnimator mAnimator;

    private final OnScrollChangeListener mContentScrolled = new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Reaching the end of content that has been scrolled loads the next page.
            if (mState == STATE_NONE && canLoadMore() && canScroll(v, -1) && !canScroll(v, 1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mHeader = makeLabel(context, "下拉可以刷新");
        mFooter = makeLabel(context, "上拉加载更多");
    }

    private TextView makeLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(Color.parseColor("#666666"));
        label.setText(text);
        label.setVisibility(INVISIBLE);
        return label;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
        setOffset(0);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != mHeader && child != mFooter && child == getContent()) {
            // The content (a list or scroll view) reports its own scrolling.
            child.setOnScrollChangeListener(mContentScrolled);
        }
    }

    /**
     * Returns nothing in this stub, unlike the library's setOnRefreshListener, which returns the
     * RefreshLayout so calls can be chained.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Returns nothing in this stub, unlike the library's setOnLoadMoreListener, which returns the
     * RefreshLayout so calls can be chained.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout finishRefresh(boolean success) {
        if (mState == STATE_REFRESHING) {
            finish(mHeader, success ? "刷新完成" : "刷新失败");
        }
        return this;
    }

    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == STATE_LOADING) {
            finish(mFooter, success ? "加载完成" : "加载失败");
        }
        return this;
    }

    private void finish(TextView label, String text) {
        mState = STATE_FINISHING;
        label.setText(text);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, FINISH_DELAY);
    }

    private boolean canRefresh() {
        return mRefreshListener != null;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && mLoadMoreListener != null;
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        mHeader.setText("正在刷新...");
        animateTo(mHeaderHeight);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        mFooter.setText("正在加载...");
        animateTo(-mHeaderHeight);
        mLoadMoreListener.onLoadMore(this);
    }

    /**
     * Moves the content by offset (positive: down, showing the header; negative: up, showing the
     * footer).
     */
    private void setOffset(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        mHeader.setTranslationY(offset - mHeaderHeight);
        mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        mFooter.setTranslationY(offset + mHeaderHeight);
        mFooter.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Slides the content to target; back at 0 the gesture is over.
     */
    private void animateTo(final float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && target == 0) {
                    mState = STATE_NONE;
                    mHeader.setText("下拉可以刷新");
                    mFooter.setText("上拉加载更多");
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Whether v, or a view inside it, can scroll in direction (-1 up, 1 down).
     */
    private static boolean canScroll(View v, int direction) {
        if (v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop in a direction the content cannot
     * scroll any further.
     */
    private boolean startPullIfNeeded(float x, float y) {
        float dy = y - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(x - mDownX)) {
            return false;
        }
        View content = getContent();
        if (content == null) {
            return false;
        }
        if (dy > 0 && canRefresh() && !canScroll(content, -1)) {
            mState = STATE_PULL_DOWN;
        } else if (dy < 0 && canLoadMore() && !canScroll(content, 1)) {
            mState = STATE_PULL_UP;
        } else {
            return false;
        }
        // The pull is measured from where it started, so the content does not jump by the slop.
        mDownY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != STATE_NONE && mState != STATE_PULL_DOWN && mState != STATE_PULL_UP) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mState = STATE_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mState != STATE_NONE || startPullIfNeeded(ev.getX(), ev.getY());
            default:
                return mState != STATE_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState != STATE_NONE && mState != STATE_PULL_DOWN && mState != STATE_PULL_UP) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_NONE && !startPullIfNeeded(ev.getX(), ev.getY())) {
                    return true;
                }
                // Half the finger's travel, kept on the side the pull started.
                float offset = (ev.getY() - mDownY) / 2;
                offset = mState == STATE_PULL_DOWN ? Math.max(0, offset) : Math.min(0, offset);
                setOffset(offset);
                if (mState == STATE_PULL_DOWN) {
                    mHeader.setText(offset >= mHeaderHeight ? "释放立即刷新" : "下拉可以刷新");
                } else {
                    mFooter.setText(-offset >= mHeaderHeight ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULL_DOWN && mOffset >= mHeaderHeight) {
                    startRefresh();
                } else if (mState == STATE_PULL_UP && -mOffset >= mHeaderHeight) {
                    startLoadMore();
                } else if (mState != STATE_NONE) {
                    // Not far enough: slides back, taking no touches until it is done.
                    mState = STATE_FINISHING;
                    animateTo(0);
                }
                return true;
            default:
                return true;
        }
    }
}
