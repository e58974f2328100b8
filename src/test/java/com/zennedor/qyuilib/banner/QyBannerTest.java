/*
 * Shows a QyBanner with a text-only adapter in a plain activity and inspects its ViewPager child.
 * RxJava's io work runs inline and its computation timers run on a TestScheduler, so auto play
 * moves only when the test advances that clock. The looper is idled for 100 ms after each change
 * so that posted view work runs. The tests cover empty data, data replacement, and auto play
 * stopping while the banner is detached. The RxJava hooks are reset after each test.
 */
package com.zennedor.qyuilib.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanstore.Phone;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The library's banner (nothing in the app shows it): pages, data changes and auto play, on a shown screen. */
@RunWith(RobolectricTestRunner.class)
public class QyBannerTest {

    /**
     * A TestScheduler's time moves only through advanceTimeBy, so each 5-second step is exactly
     * one auto-play period.
     */
    private final TestScheduler clock = new TestScheduler();
    private FrameLayout screen;
    private QyBanner banner;

    @Before
    public void show() {
        // the auto-play timer subscribes at once and runs on the test's clock
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The handler must be set before the banner is created, or its timer would use the real
        // computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // as laid out in XML with the attributes' defaults: infinite scroll, auto play every 5 seconds
        banner = new QyBanner(activity, Robolectric.buildAttributeSet().build());
        banner.setSinglePlay(true);
        // simple_list_item_1's root is a TextView, which is why bindView can cast the page view
        // directly.
        banner.setAdapter(new QyBannerAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public void bindView(View view, String data, int position) {
                ((TextView) view).setText(data);
            }
        });
        // A fixed 400x200 size on an attached screen gives the pager room to build its pages.
        screen.addView(banner, new FrameLayout.LayoutParams(400, 200));
        idle();
    }

    @After
    public void resetSchedulers() {
        // Without the reset, the scheduler hooks would carry over into later tests in the same
        // JVM.
        RxJavaPlugins.reset();
    }

    private void idle() {
        // Advances only the main looper, never the TestScheduler, so idling never triggers auto
        // play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ViewPager pager() {
        // Relies on the ViewPager being the banner's first child.
        return (ViewPager) banner.getChildAt(0);
    }

    @Test
    public void noDataShowsNoPage() {
        // Null is tried before an empty list; both must leave no pages.
        banner.setData(null);
        idle();
        banner.setData(new ArrayList<String>());
        idle();
        assertEquals(0, pager().getChildCount());
    }

    @Test
    public void newDataReplacesTheShownPages() {
        banner.setData(Arrays.asList("a", "b"));
        idle();
        assertNotNull(Phone.find(pager(), "a"));

        banner.setData(Arrays.asList("c", "d"));
        idle();
        assertNotNull(Phone.find(pager(), "c"));
        // The old pages are removed, not kept next to the new ones.
        assertNull(Phone.find(pager(), "a"));
        assertNull(Phone.find(pager(), "b"));
    }

    @Test
    public void autoPlayPausesWhileDetachedAndGoesOnWhenAttachedAgain() {
        banner.setData(Arrays.asList("a", "b"));
        idle();
        // With infinite scroll the start item need not be 0, so later checks are relative to it.
        int first = pager().getCurrentItem();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        // One period moves exactly one page.
        assertEquals(first + 1, pager().getCurrentItem());

        screen.removeView(banner);
        // While detached, a full period passes with no page change.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        assertEquals(first + 1, pager().getCurrentItem());

        screen.addView(banner);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        // Once reattached, the next period moves one more page, so auto play resumed rather than
        // restarted from the first item.
        assertEquals(first + 2, pager().getCurrentItem());
    }
}
