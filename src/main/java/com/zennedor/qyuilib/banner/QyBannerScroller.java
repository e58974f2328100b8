/*
 * A Scroller that ignores the duration given by its caller and uses its own settable time, so
 * every page slide takes that same fixed time.
 */
package com.zennedor.qyuilib.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class QyBannerScroller extends Scroller {

    //滚动所需要的时间
    private int mDuration=250;
    public QyBannerScroller(Context context) {
        super(context);
    }

    public QyBannerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public QyBannerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * 设置滚动所需要的时间
     * @param duration 时间
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Whatever duration the caller passes is replaced by mDuration, in milliseconds.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
