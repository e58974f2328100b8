package com.zennedor.qyuilib.slideback.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Swipe from the left edge to go back. isNeedSlideBack is read by QyBaseActivity after initView:
 * the base sets it to true before each initView, and a screen sets it to false there to opt out.
 * An instance watches one screen's touches: a drag that starts within 20dp of the left edge and
 * moves right, mostly horizontally, past a quarter of the screen width calls onBackPressed().
 */
public class SlideBackUtil {

    /**
     * Static, so a value set by one screen stays for every screen until changed again.
     */
    public static boolean isNeedSlideBack = true;

    private final Activity activity;
    private final float edge;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;

    public SlideBackUtil(Activity activity) {
        this.activity = activity;
        // 20dp in pixels; for example, at density 3 this is 60 px.
        this.edge = 20 * activity.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Feeds one touch event; true when it belongs to a back swipe and must not reach the views.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the offset of the view receiving the events does not
                // matter.
                downX = ev.getRawX();
                downY = ev.getRawY();
                tracking = downX <= edge;
                dragging = false;
                // The press is never consumed, so the views under it still see it; only events
                // after the drag starts are taken.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getRawX() - downX;
                    float dy = Math.abs(ev.getRawY() - downY);
                    // The drag must go right past the slop and at least twice as much across as
                    // down. For example, dx 30 and dy 10 starts it; dx 30 and dy 20 waits.
                    // Vertical travel past the slop first ends tracking for this gesture.
                    if (dx > touchSlop && dx > dy * 2) {
                        dragging = true;
                    } else if (dy > touchSlop) {
                        tracking = false;
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    tracking = false;
                    dragging = false;
                    int width = activity.getWindow().getDecorView().getWidth();
                    // A quarter of the window width; on a 1080 px window the release must be over
                    // 270 px right of the press. A shorter swipe is still consumed but does not go
                    // back.
                    if (ev.getRawX() - downX > width / 4f) {
                        activity.onBackPressed();
                    }
                    return true;
                }
                tracking = false;
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                tracking = false;
                dragging = false;
                // Consumed only if a drag was under way.
                return was;
            default:
                // Other pointers' events are taken while a drag is under way.
                return dragging;
        }
    }
}
