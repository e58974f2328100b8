/*
 * Drives the goods tab of the main screen under Robolectric against the in-process ShopServer,
 * then checks the flash-sale list and the set-meal list. The test seeds one flash-sale goods and
 * 24 set-meal goods, and runs three of the set meals through activity applications that end
 * pending, rejected and approved. The helpers tab and list look up child fragments of the "goods"
 * fragment by tag. They return null until both the fragment and its view exist, so each wait polls
 * through them rather than holding on to a view. The test runs in a fixed order: seed goods, log
 * in, apply, then open the home screen.
 */
package com.obnoria.fantuanstore.fragment.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.activity.goods.GoodsSteps;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G1: the flash-sale, group and set-meal lists of the goods tab: badges, load-more, refresh. */
@RunWith(RobolectricTestRunner.class)
public class SpuGoodsFragmentTest {

    /**
     * Rebuilt before each test by boot and released after it by shutdown.
     */
    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    @Test
    public void listsPageRefreshAndShowBadges() throws Exception {
        ShopServer server = phone.server;
        String sd = ShopServer.DEMO_PHONE;
        server.addGoods(sd, "secKill", "秒杀鸡翅", 9.9);
        // These 21 plain set meals plus the three below make 24. Page 1 therefore shows 20 rows
        // and load-more appends the remaining 4, as the waits below expect.
        for (int i = 1; i <= 21; i++) {
            server.addGoods(sd, "setMeal", "套餐" + i, 50 + i);
        }
        String pending = server.addGoods(sd, "setMeal", "待审核套餐", 80);
        String rejected = server.addGoods(sd, "setMeal", "被拒套餐", 80);
        String active = server.addGoods(sd, "setMeal", "秒杀套餐", 80);
        phone.logIn();
        // pending is only applied; rejected is applied and then rejected with a reason; active is
        // applied and then approved. These three outcomes give the three badge texts checked on
        // the set-meal rows.
        GoodsSteps.apply(pending);
        GoodsSteps.apply(rejected);
        server.rejectActivity(rejected, "图片不清晰");
        GoodsSteps.apply(active);
        server.approveActivity(active);

        MainActivity main = phone.home();
        phone.click(R.id.rb_goods);
        // Exactly one row is expected, because only the single flash-sale goods has type secKill.
        phone.waitFor(() -> list(main, "SetkillGoodsFragment") != null
                && list(main, "SetkillGoodsFragment").getChildCount() == 1, 10_000);
        // flash sale: view only, no add button, a tap opens nothing
        View sk = tab(main, "SetkillGoodsFragment").getView();
        assertNull(sk.findViewById(100));
        View row = list(main, "SetkillGoodsFragment").getChildAt(0);
        assertEquals("秒杀鸡翅", Phone.text(row, R.id.tv_goods_name));
        assertEquals(View.GONE, row.findViewById(R.id.tv_active).getVisibility());
        row.performClick();
        phone.run(200);
        assertSame(main, phone.top());

        phone.click(R.id.rb_setMeal);
        phone.waitFor(() -> list(main, "SetmealGoodsFragment") != null
                && list(main, "SetmealGoodsFragment").getAdapter().getItemCount() == 20, 10_000);
        RecyclerView meals = list(main, "SetmealGoodsFragment");
        assertNotNull(tab(main, "SetmealGoodsFragment").getView().findViewById(100));
        // Gives the adapter time to bind its rows before their child views are read.
        phone.run(100);
        // The three activity goods were added last and show as rows 0 to 2, newest first: active,
        // rejected, pending. The price of 80 is displayed with two decimals.
        assertEquals("秒杀", Phone.text(meals.getChildAt(0), R.id.tv_active));
        assertEquals("审核失败", Phone.text(meals.getChildAt(1), R.id.tv_active));
        assertEquals("待审核", Phone.text(meals.getChildAt(2), R.id.tv_active));
        assertEquals("80.00", Phone.text(meals.getChildAt(0), R.id.tv_price));

        // scrolled to the end: page 2 (the 24th goods) is appended
        meals.scrollBy(0, 100_000);
        // 24 is the 20 rows of page 1 plus the 4 older set meals on page 2.
        phone.waitFor(() -> meals.getAdapter().getItemCount() == 24, 10_000);

        // pulled down: page 1 again, with a goods added meanwhile on top
        server.addGoods(sd, "setMeal", "新套餐", 66);
        phone.run(1000);
        meals.scrollToPosition(0);
        phone.run(200);
        // The pull is applied to the list's parent view. The reload replaces the 24 rows with a
        // fresh first page of 20, headed by the goods just added.
        Phone.pull((View) meals.getParent(), 600);
        phone.waitFor(() -> meals.getAdapter().getItemCount() == 20 && meals.getChildCount() > 0
                && "新套餐".equals(Phone.text(meals.getChildAt(0), R.id.tv_goods_name)), 10_000);
    }

    /**
     * Returns the child fragment tagged tag inside the main activity's fragment tagged "goods", or
     * null while the goods tab does not exist yet.
     */
    private static Fragment tab(MainActivity main, String tag) {
        Fragment goods = main.getSupportFragmentManager().findFragmentByTag("goods");
        return goods == null ? null : goods.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView list(MainActivity main, String tag) {
        Fragment f = tab(main, tag);
        // Returns null until the fragment has inflated its view; both tabs use R.id.recycler for
        // their list.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
    }
}
