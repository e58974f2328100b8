/*
 * A ViewPager that swaps its private scroller, through reflection, for a QyBannerScroller with a
 * DecelerateInterpolator. The animation time of each page change can then be set, starting at 600
 * ms.
 */
package com.zennedor.qyuilib.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class QyBannerView extends ViewPager {

    private QyBannerScroller mScroller;

    public QyBannerView(Context context) {
        super(context);
        // The scroller must exist before setScroller, which sets its duration and installs it.
        mScroller=new QyBannerScroller(getContext(),new DecelerateInterpolator());
        setScroller(600);
    }

    public QyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller=new QyBannerScroller(getContext(),new DecelerateInterpolator());
        setScroller(600);
    }

    /**
     * 设置切换时间
     * @param duration 时间
     */
    public void setScrollDuration(int duration){
        setScroller(duration);
    }

    /**
     * 利用反射，通过属性访问到ViewPager中的mScroller
     */
    private void setScroller(int duration) {
        try {
            // If the private field is absent or cannot be set, the exception is only printed, and
            // ViewPager keeps its own scroller and timing.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            // 设置私有变量可以访问
            mField.setAccessible(true);
            //设置滚动速度
            mScroller.setDuration(duration);
            //将mScroller这个属性反射为mScroller的值
            mField.set(this, mScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
