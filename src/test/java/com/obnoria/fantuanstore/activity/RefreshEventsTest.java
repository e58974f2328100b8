/*
 * Drives MainActivity until every list exists: the goods tab, the order tab, its offline sub-tab
 * and page 1 of the flash-sale order pager, all empty. It then adds records on the server without
 * telling the app and relaunches MainActivity with "position" and "flag" extras. The later checks
 * go through the OrderManagerFragment captured before the relaunches, so they hold only if the
 * relaunch reaches that same fragment.
 */
package com.obnoria.fantuanstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.fragment.OrderManagerFragment;
import com.obnoria.fantuanstore.fragment.goodsmanager.SpuGoodsFragment;
import com.obnoria.fantuanstore.fragment.ordermanager.GoodsOrderFragment;
import com.obnoria.fantuanstore.fragment.ordermanager.OrderListFragment;
import com.obnoria.fantuanstore.fragment.ordermanager.UnLineOrdeListFragment;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** BG8: the EventBus refreshes MainActivity posts reach the goods and order lists, and the sticky one the offline tab. */
@RunWith(RobolectricTestRunner.class)
public class RefreshEventsTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /**
     * Looks up the top MainActivity on each call, so after a relaunch it reads whichever instance
     * is on top.
     */
    private <T extends Fragment> List<T> fragments(Class<T> cls) {
        return Phone.fragments(phone.top(MainActivity.class), cls);
    }

    /** Row counts of the lists of these fragments, in the order they were made. */
    private String rows(Class<? extends Fragment> cls) {
        List<Integer> out = new ArrayList<>();
        for (Fragment f : fragments(cls)) {
            // Every fragment of the class needs a view holding a RecyclerView with id recycler and
            // a set adapter.
            out.add(((RecyclerView) f.getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        }
        // List.toString gives the form "[2, 1, 1]" that the waits below compare against.
        return out.toString();
    }

    private void open(int position, String flag) {
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("position", position).putExtra("flag", flag));
    }

    @Test
    public void postedRefreshesReachTheirLists() throws Exception {
        phone.home();
        // Opening the goods tab first means a SpuGoodsFragment exists as well when the refreshes
        // arrive.
        phone.click(R.id.rb_goods);
        phone.click(R.id.rb_order);
        phone.waitFor(() -> fragments(OrderManagerFragment.class).size() == 1, 10_000);
        OrderManagerFragment orders = fragments(OrderManagerFragment.class).get(0);
        orders.getView().findViewById(R.id.rb_unline).performClick();
        phone.waitFor(() -> fragments(UnLineOrdeListFragment.class).size() == 1, 10_000);
        orders.getView().findViewById(R.id.rb_setKill).performClick();
        phone.waitFor(() -> fragments(GoodsOrderFragment.class).size() == 1, 10_000);
        ((ViewPager) fragments(GoodsOrderFragment.class).get(0).getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Requires all lists to be empty first, so any later count can only come from a refresh.
        phone.waitFor(() -> rows(OrderListFragment.class).equals("[0, 0, 0]") && rows(UnLineOrdeListFragment.class).equals("[0]")
                && rows(SpuGoodsFragment.class).equals("[0]"), 10_000);

        // These four records exist only on the server; nothing on screen changes until a refresh
        // reloads them.
        phone.server.addGoods(ShopServer.DEMO_PHONE, "secKill", "秒杀鸡腿", 9.9);
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 1, 20);
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 30);
        phone.server.addOrder(ShopServer.DEMO_PHONE, "unLine", 2, 50);

        // Position 1 with no flag must refresh only the goods list: it reaches [1] while the order
        // lists stay [0, 0, 0].
        open(1, null);
        phone.waitFor(() -> rows(SpuGoodsFragment.class).equals("[1]"), 10_000);
        assertEquals("[0, 0, 0]", rows(OrderListFragment.class));

        // Position 2 with a flag must reload the order lists to [2, 1, 1] and the offline list to
        // [1].
        open(2, "线下");
        phone.waitFor(() -> rows(OrderListFragment.class).equals("[2, 1, 1]") && rows(UnLineOrdeListFragment.class).equals("[1]"), 10_000);
        // The offline tab must be checked and showing on the fragment captured before the
        // relaunch.
        assertTrue(((RadioButton) orders.getView().findViewById(R.id.rb_unline)).isChecked());
        assertTrue(fragments(UnLineOrdeListFragment.class).get(0).isVisible());
    }
}
