/*
 * Tests the order tab of the main screen. It covers goods orders split by type (secKill, twoGroup,
 * setMeal) and by state, with paging, pull-to-refresh and the empty view. It also checks each
 * status label with its buttons, deleting finished orders, and the offline (unLine) list with its
 * payment QR code. Lists are found through the type and state arguments of their fragments, and
 * count returns -1 until a fragment and its view exist, so waits can poll through creation. decode
 * reads the QR dialog's bitmap with ZXing to check what the code holds.
 */
package com.obnoria.fantuanstore.fragment.ordermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import android.view.View;

import androidx.fragment.app.Fragment;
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
import org.robolectric.shadows.ShadowDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** O1, O2, O3: the order tab's lists, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private static final String SHOP = ShopServer.DEMO_PHONE;
    private Phone phone;
    private ShopServer server;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        server = phone.server;
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /**
     * Returns the first OrderListFragment whose type string and state int arguments both match, or
     * null while none has been created.
     */
    private static OrderListFragment list(MainActivity main, String type, int state) {
        for (OrderListFragment f : Phone.fragments(main, OrderListFragment.class)) {
            if (type.equals(f.getArguments().getString("type")) && f.getArguments().getInt("state") == state) {
                return f;
            }
        }
        return null;
    }

    private static RecyclerView recycler(Fragment f) {
        return f.getView().findViewById(R.id.recycler);
    }

    private static int count(Fragment f) {
        // No wait expects -1, so a list that is not created or not inflated yet simply keeps the
        // wait polling.
        return f == null || f.getView() == null ? -1 : recycler(f).getAdapter().getItemCount();
    }

    @Test
    public void goodsOrdersByTypeAndStateWithPagingAndRefresh() throws Exception {
        // Eleven state-1 orders and one state-2 order of type secKill. The state-0 list shows 10
        // on page 1 and all 12 after load-more, so state 0 lists every state.
        for (int i = 0; i < 11; i++) {
            server.addOrder(SHOP, "secKill", 1, 10 + i);
        }
        server.addOrder(SHOP, "secKill", 2, 50);
        server.addOrder(SHOP, "twoGroup", 5, 30);
        server.addOrder(SHOP, "setMeal", 1, 40);
        MainActivity main = phone.home();

        phone.click(R.id.rb_order);
        phone.waitFor(() -> count(list(main, "secKill", 0)) == 10, 10_000);
        RecyclerView all = recycler(list(main, "secKill", 0));
        all.scrollBy(0, 100_000);
        phone.waitFor(() -> count(list(main, "secKill", 0)) == 12, 10_000);

        // Taps the tab labelled 已完成, whose list has state argument 2 and holds only the single
        // state-2 order.
        Phone.tap(main.getWindow().getDecorView(), "已完成");
        phone.waitFor(() -> count(list(main, "secKill", 2)) == 1, 10_000);

        phone.click(R.id.rb_twoGroup);
        phone.waitFor(() -> count(list(main, "twoGroup", 0)) == 1, 10_000);
        phone.click(R.id.rb_setMeal);
        phone.waitFor(() -> count(list(main, "setMeal", 0)) == 1, 10_000);

        // A finished order added after the list has loaded appears only after pulling the refresh
        // layout, which takes the count from 1 to 2.
        server.addOrder(SHOP, "secKill", 2, 60);
        phone.click(R.id.rb_setKill);
        OrderListFragment done = list(main, "secKill", 2);
        phone.run(300);
        Phone.pull(done.getView().findViewById(R.id.refresh_layout), 600);
        phone.waitFor(() -> count(done) == 2, 10_000);
    }

    @Test
    public void anEmptyListReloadsOnAPull() throws Exception {
        MainActivity main = phone.home();
        phone.click(R.id.rb_order);
        phone.waitFor(() -> list(main, "secKill", 0) != null
                && list(main, "secKill", 0).getView().findViewById(R.id.qy_status_empty).isShown(), 10_000);
        OrderListFragment all = list(main, "secKill", 0);
        server.addOrder(SHOP, "secKill", 1, 10);
        // The pull is made on the fragment's root view while the empty status is shown.
        Phone.pull(all.getView(), 600);
        phone.waitFor(() -> count(all) == 1 && recycler(all).isShown(), 10_000);
    }

    private static View row(Fragment f, int position) {
        // Throws if the position is not bound, so callers wait for laid-out children first.
        return recycler(f).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Each state's label and buttons in the goods list; deleting a finished order asks first and refreshes the lists. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void goodsOrderStatesAndDelete() throws Exception {
        // Adds one secKill order for each state from 0 to 5, and all six appear in the state-0
        // list.
        for (int state = 0; state <= 5; state++) {
            server.addOrder(SHOP, "secKill", state, 10);
        }
        MainActivity main = phone.home();
        phone.click(R.id.rb_order);
        phone.waitFor(() -> count(list(main, "secKill", 0)) == 6, 10_000);
        OrderListFragment all = list(main, "secKill", 0);
        phone.waitFor(() -> recycler(all).getChildCount() == 6, 10_000);
        String[] labels = {"待拼团", "已过期", "已取消", "已完成", "待核销", "待支付"};
        boolean[] deletable = {false, true, true, true, false, false};
        for (int p = 0; p < 6; p++) {
            assertEquals(labels[p], Phone.text(row(all, p), R.id.tv_status));
            // Only three rows show a delete button, and no row shows the write-off button.
            assertEquals(deletable[p], shown(row(all, p), R.id.tv_del));
            assertFalse(shown(row(all, p), R.id.tv_write_off));
        }

        // Adds a second finished order. Deleting row 0 of the 已完成 list flags this order on the
        // server, so the newest is listed first. The state-0 list still holds 6 rows afterwards.
        String finished = server.addOrder(SHOP, "secKill", 2, 20);
        Phone.tap(main.getWindow().getDecorView(), "已完成");
        OrderListFragment done = list(main, "secKill", 2);
        phone.waitFor(() -> count(done) == 2, 10_000);
        row(done, 0).findViewById(R.id.tv_del).performClick();
        assertTrue(phone.shows("是否删除该订单？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> count(done) == 1 && count(all) == 6, 10_000);
        assertEquals(1, server.order(finished).get("delFlag").getAsInt());
    }

    /** The main screen's order tab, its offline tab: the list. */
    private UnLineOrdeListFragment offlineList() throws Exception {
        MainActivity main = phone.home();
        phone.click(R.id.rb_order);
        phone.waitFor(() -> phone.view(R.id.rb_unline) != null, 10_000);
        phone.click(R.id.rb_unline);
        // Exactly one offline list fragment is expected, and it is returned.
        phone.waitFor(() -> Phone.fragments(main, UnLineOrdeListFragment.class).size() == 1, 10_000);
        return Phone.fragments(main, UnLineOrdeListFragment.class).get(0);
    }

    /** O2, O3: the offline list, a pending order's payment QR, and deleting a paid one. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void offlineOrdersQrAndDelete() throws Exception {
        // A paid order (state 2) of 100 and a pending one (state 0) of 80; the pending one, added
        // later, is row 0.
        server.addOrder(SHOP, "unLine", 2, 100);
        String pending = server.addOrder(SHOP, "unLine", 0, 80);
        UnLineOrdeListFragment list = offlineList();
        phone.waitFor(() -> count(list) == 2 && recycler(list).getChildCount() == 2, 10_000);

        View first = row(list, 0);
        assertEquals("待支付", Phone.text(first, R.id.tv_status));
        assertEquals("消费总额：￥80.00", Phone.text(first, R.id.tv_xiaofei));
        // The price shows 76.00 against a consumption total of 80.00. The delete button is hidden
        // on a pending row.
        assertEquals("76.00", Phone.text(first, R.id.tv_price));
        assertFalse(shown(first, R.id.tv_del));
        first.findViewById(R.id.tv_qr).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.im_content)).getDrawable()).getBitmap();
        // The QR code decodes to fantuan- followed by the order id the server returned.
        assertEquals("fantuan-" + pending, decode(bitmap));
        // The dialog's confirm button dismisses it.
        qr.findViewById(R.id.confirm_button).performClick();
        assertFalse(qr.isShowing());

        View paid = row(list, 1);
        assertEquals("已完成", Phone.text(paid, R.id.tv_status));
        assertFalse(shown(paid, R.id.tv_qr));
        paid.findViewById(R.id.tv_del).performClick();
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> count(list) == 1, 10_000);
    }

    /** O2: the row of an order in another state, reusing a row that showed an unpaid one, offers neither the QR nor delete. */
    @Test
    public void offlineRowOfAnotherStateReusesNoActions() throws Exception {
        // One state-3 order and six pending ones. The state-3 order, added first, is row 6 and is
        // reached only by scrolling past the pending rows.
        server.addOrder(SHOP, "unLine", 3, 60);
        for (int i = 0; i < 6; i++) {
            server.addOrder(SHOP, "unLine", 0, 80);
        }
        UnLineOrdeListFragment list = offlineList();
        phone.waitFor(() -> count(list) == 7 && recycler(list).getChildCount() > 0, 10_000);
        RecyclerView rows = recycler(list);
        // Scrolls 200 pixels per poll until position 6 has a bound view holder.
        phone.waitFor(() -> {
            rows.scrollBy(0, 200);
            return rows.findViewHolderForAdapterPosition(6) != null;
        }, 10_000);

        View other = row(list, 6);
        // A state-3 offline order shows an empty status, with neither the QR button nor the delete
        // button.
        assertEquals("", Phone.text(other, R.id.tv_status));
        assertFalse(shown(other, R.id.tv_qr));
        assertFalse(shown(other, R.id.tv_del));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Row-major ARGB pixels with a stride of w, the form RGBLuminanceSource takes.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
