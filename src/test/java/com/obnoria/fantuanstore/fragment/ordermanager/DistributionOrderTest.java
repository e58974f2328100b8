/*
 * Tests the delivery-order list by adding DistributionOrderFragment directly onto the main
 * screen's content view. It then works on the list fragment whose type argument is 0. The tall
 * screen qualifier lets all rows be laid out as children at once. start must run before row, shows
 * or waitShows, because it sets the all field those helpers read. shows renders a row as
 * status|left button|right button, with an empty part for a hidden button, so one string
 * comparison checks the whole row.
 */
package com.obnoria.fantuanstore.fragment.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * O7: the delivery orders. No tab hosts DistributionOrderFragment (as the code has it), so the test
 * starts it on the main screen; its 全部 list then takes each step of a delivery order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DistributionOrderTest {

    private static final String SHOP = ShopServer.DEMO_PHONE;
    private Phone phone;
    private ShopServer server;
    /**
     * Set by start to the recycler of the type-0 list; it is null before start runs.
     */
    private RecyclerView all;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        server = phone.server;
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    private void start(int rows) throws Exception {
        MainActivity main = phone.home();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DistributionOrderFragment()).commit();
        // Waits until more than one list fragment exists, then keeps the one whose type argument
        // is 0.
        phone.waitFor(() -> Phone.fragments(main, DistributionOrderListFragment.class).size() > 1, 10_000);
        for (DistributionOrderListFragment f : Phone.fragments(main, DistributionOrderListFragment.class)) {
            if (f.getArguments().getInt("type") == 0) {
                all = f.getView().findViewById(R.id.recycler);
            }
        }
        // Waits on laid-out children rather than the adapter count, because row searches only the
        // visible children.
        phone.waitFor(() -> all.getChildCount() == rows, 10_000);
    }

    private View row(String orderId) {
        // Rows are matched by the 订单号: label built from the server's orderNo rather than by
        // position.
        String no = "订单号:" + server.order(orderId).get("orderNo").getAsString();
        for (int i = 0; i < all.getChildCount(); i++) {
            View row = all.getChildAt(i);
            if (no.equals(Phone.text(row, R.id.tv_order_no))) {
                return row;
            }
        }
        // Fails the test when no visible row carries that number.
        throw new AssertionError("no row " + no);
    }

    /** The row's status and its two buttons ("" for a hidden one). */
    private String shows(String orderId) {
        View row = row(orderId);
        View del = row.findViewById(R.id.tv_del);
        View act = row.findViewById(R.id.tv_write_off);
        // For example, a new order gives 待接单|取消订单|接受订单, and a delivered one gives 待结算|删除订单| with
        // the right part empty.
        return Phone.text(row, R.id.tv_status) + "|" + (del.isShown() ? Phone.text(row, R.id.tv_del) : "")
                + "|" + (act.isShown() ? Phone.text(row, R.id.tv_write_off) : "");
    }

    private void waitShows(String orderId, String expected) throws Exception {
        phone.waitFor(() -> expected.equals(shows(orderId)), 10_000);
    }

    @Test
    public void acceptDeliverArriveThenDelete() throws Exception {
        String id = server.addDeliveryOrder(SHOP, "setMeal", 50);
        start(1);
        assertEquals("待接单|取消订单|接受订单", shows(id));
        // Each tap on the right-hand button advances the order one step: accept, start delivery,
        // then delivered.
        row(id).findViewById(R.id.tv_write_off).performClick();
        waitShows(id, "待配送||开始配送");
        row(id).findViewById(R.id.tv_write_off).performClick();
        waitShows(id, "配送中||已送达");
        row(id).findViewById(R.id.tv_write_off).performClick();
        waitShows(id, "待结算|删除订单|");
        // After those three steps the server's deliveryState is 3.
        assertEquals(3, server.order(id).get("deliveryState").getAsInt());

        row(id).findViewById(R.id.tv_del).performClick();
        assertTrue(phone.shows("是否删除该订单？"));
        phone.click(R.id.tv_confirm);
        // After confirming, the row leaves the list and the server sets delFlag to 1.
        phone.waitFor(() -> all.getAdapter().getItemCount() == 0, 10_000);
        assertEquals(1, server.order(id).get("delFlag").getAsInt());
    }

    @Test
    public void cancelAndAnswerCancellationRequests() throws Exception {
        String pending = server.addDeliveryOrder(SHOP, "member", 20);
        String refused = server.addDeliveryOrder(SHOP, "setMeal", 30);
        String approved = server.addDeliveryOrder(SHOP, "activityMeal", 40);
        // requestCancel puts two orders into a cancellation request; the list shows such an order
        // as 订单异常 with refuse and agree buttons.
        server.requestCancel(refused);
        server.requestCancel(approved);
        start(3);
        assertEquals("订单异常|拒绝取消|同意取消", shows(refused));

        row(pending).findViewById(R.id.tv_del).performClick();
        assertTrue(phone.shows("是否取消该订单？"));
        phone.click(R.id.tv_confirm);
        // Cancelling a waiting order turns it into 已取消, leaving only the delete button.
        waitShows(pending, "已取消|删除订单|");

        row(refused).findViewById(R.id.tv_del).performClick();
        assertTrue(phone.shows("是否拒绝该申请？"));
        phone.click(R.id.tv_confirm);
        // Refusing the request returns the order to 待接单 and records cancelAudit 2. Agreeing uses
        // the right-hand button without a confirmation dialog and records cancelAudit 1.
        waitShows(refused, "待接单|取消订单|接受订单");
        assertEquals(2, server.order(refused).get("cancelAudit").getAsInt());

        row(approved).findViewById(R.id.tv_write_off).performClick();
        waitShows(approved, "已取消|删除订单|");
        assertEquals(1, server.order(approved).get("cancelAudit").getAsInt());
    }
}
