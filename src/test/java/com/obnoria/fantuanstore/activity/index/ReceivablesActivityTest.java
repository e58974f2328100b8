/*
 * Drives the offline-payment flow on a Robolectric-simulated phone, from the home entry through
 * the amount screen to the QR screen and back to the order list. Each test boots a fresh Phone and
 * shuts it down afterwards, so no state carries between tests, and openReceivables is the shared
 * way in. Assertions check both what the screen shows and the order the test server stored,
 * fetched by the id the QR screen received in its intent. The QR bitmap is decoded with ZXing to
 * compare its content against that id.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.fragment.OrderManagerFragment;
import com.obnoria.fantuanstore.fragment.ordermanager.UnLineOrdeListFragment;
import com.obnoria.fantuanstore.fragment.ordermanager.UnLineOrderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B4: collecting an offline payment from home (收款 → ReceivablesActivity → ReceivablesQRActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesActivityTest {

    /**
     * The simulated device for one test, created in boot and released in shutdown.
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

    private void openReceivables() throws Exception {
        phone.home();
        phone.tap("收款");
        // The tap only starts the activity, so the test waits up to five seconds for it to reach
        // the top.
        phone.waitFor(() -> phone.top(ReceivablesActivity.class) != null, 5_000);
    }

    @Test
    public void collectOfflinePaymentAndViewOrders() throws Exception {
        openReceivables();
        // The demo shop's 9.5 discount applies from the start: a total of 100 gives 100 × 0.95 =
        // ￥95.00.
        assertEquals("9.5折", phone.text(R.id.tv_discount));
        phone.click(R.id.et_totalPrice);
        phone.enter("100");
        assertEquals("￥95.00", phone.text(R.id.tv_Actual_price));
        // Toggling ct_zekou shows the row for an amount that is excluded from the discount.
        phone.click(R.id.ct_zekou);
        assertEquals(View.VISIBLE, phone.view(R.id.re_zhekou).getVisibility());
        phone.click(R.id.et_FreePrice);
        phone.enter("20");
        // With 20 excluded only 80 is discounted: 80 × 0.95 + 20 = 76 + 20 = ￥96.00.
        assertEquals("￥96.00", phone.text(R.id.tv_Actual_price));
        // Toggling off drops the excluded amount (back to 95.00) and toggling on restores 96.00,
        // so the entered 20 is kept while the row is hidden.
        phone.click(R.id.ct_zekou);
        assertEquals("￥95.00", phone.text(R.id.tv_Actual_price));
        phone.click(R.id.ct_zekou);
        assertEquals("￥96.00", phone.text(R.id.tv_Actual_price));

        // The first confirm opens the warning that an order cannot be changed once created; the
        // second tv_confirm click, with that dialog showing, creates the order.
        phone.click(R.id.tv_confirm);
        assertTrue(phone.shows("订单一旦创建将不可修改"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(ReceivablesQRActivity.class) != null, 5_000);
        // The amount screen must be gone from the stack once the QR screen is open.
        assertNull(phone.top(ReceivablesActivity.class));
        String id = phone.top().getIntent().getStringExtra("id");
        // The order id arrives in the QR screen's intent extra "id" and is looked up directly on
        // the server.
        JsonObject order = phone.server.order(id);
        assertEquals("unLine", order.get("type").getAsString());
        // The server keeps the raw total (100), the excluded part (20) and the payable 96 computed
        // on the amount screen, with type unLine.
        assertEquals(100, order.get("totalMoney").getAsDouble(), 0.001);
        assertEquals(20, order.get("noDiscountMoney").getAsDouble(), 0.001);
        assertEquals(96, order.get("payMoney").getAsDouble(), 0.001);
        assertEquals("饭团示范店", phone.text(R.id.tv_shop_name));
        // Reads the QR ImageView's bitmap pixels so ZXing can decode them; the expected text is
        // "fantuan-" followed by the order id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) phone.view(R.id.im_content)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("fantuan-" + id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // order_list returns to MainActivity with the order tab and its offline sub-tab selected.
        phone.click(R.id.order_list);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 5_000);
        phone.waitFor(() -> ((RadioButton) phone.view(R.id.rb_unline)).isChecked(), 5_000);
        assertTrue(((android.widget.CheckedTextView) phone.view(R.id.rb_order)).isChecked());
    }

    /** B4 → O2: 订单列表 opens the offline tab once when the order tab was opened before (its tab listener set). */
    @Test
    public void orderListOpensOneOfflineTab() throws Exception {
        // Opening the order tab first makes OrderManagerFragment exist before the payment is
        // collected.
        MainActivity main = phone.home();
        phone.click(R.id.rb_order);
        // Waits until exactly one OrderManagerFragment is attached to the home activity.
        phone.waitFor(() -> Phone.fragments(main, OrderManagerFragment.class).size() == 1, 5_000);
        phone.click(R.id.rb_index);
        // After switching back to the index tab, the 收款 entry must be in the view tree before it
        // can be tapped.
        phone.waitFor(() -> Phone.find(main.getWindow().getDecorView(), "收款") != null, 5_000);
        phone.tap("收款");
        phone.waitFor(() -> phone.top(ReceivablesActivity.class) != null, 5_000);
        phone.click(R.id.et_totalPrice);
        phone.enter("100");
        // No excluded amount here; the two clicks are the screen's confirm and then the dialog's
        // confirm.
        phone.click(R.id.tv_confirm);
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(ReceivablesQRActivity.class) != null, 5_000);

        phone.click(R.id.order_list);
        // Waits for home and the offline list fragment, then runs 300 ms so any further fragment
        // transactions finish before counting.
        phone.waitFor(() -> phone.top(MainActivity.class) != null && Phone.fragments(main, UnLineOrdeListFragment.class).size() > 0, 5_000);
        phone.run(300);
        // Exactly one UnLineOrderFragment must exist; a second would mean the offline tab was
        // opened twice.
        assertEquals(1, Phone.fragments(main, UnLineOrderFragment.class).size());
        assertTrue(((RadioButton) phone.view(R.id.rb_unline)).isChecked());
    }

    /** B4 checks: the amounts' input checks, the excluded amount clamped to the total, an empty total, no shop discount. */
    @Test
    public void amountChecks() throws Exception {
        openReceivables();
        // Showing the excluded-amount row and tapping its field before any total is entered is
        // refused with a toast asking for the total first.
        phone.click(R.id.ct_zekou);
        phone.click(R.id.et_FreePrice);
        assertEquals("请先输入消费总额", ShadowToast.getTextOfLatestToast());
        // The two confirm clicks with no total end in the toast saying the total cannot be empty.
        phone.click(R.id.tv_confirm);
        phone.click(R.id.tv_confirm);
        assertEquals("消费总额不能为空", ShadowToast.getTextOfLatestToast());

        phone.click(R.id.et_totalPrice);
        // The amount input refuses an empty string and a lone "." with different toasts before
        // accepting 50.
        phone.enter("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.enter(".");
        assertEquals("请输入合法的价格", ShadowToast.getTextOfLatestToast());
        phone.enter("50");
        phone.click(R.id.et_FreePrice);
        // An excluded amount above the total is clamped to it: 80 becomes 50, so all 50 is
        // undiscounted and the price is ￥50.00.
        phone.enter("80");
        assertEquals("50", phone.text(R.id.et_FreePrice));
        assertEquals("￥50.00", phone.text(R.id.tv_Actual_price));

        phone.click(R.id.im_back);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 5_000);
        // Sets the shop's discount to 0 on the server, then pulls home's refresh layout and runs a
        // second so home reloads the shop info before the screen is reopened.
        phone.api("POST", "shopHomeApi/shopInfoUpdate", "discount=0");
        Phone.pull(phone.view(R.id.refresh_layout), 600);
        phone.run(1_000);
        phone.tap("收款");
        phone.waitFor(() -> phone.top(ReceivablesActivity.class) != null, 5_000);
        // Entering with no discount raises a toast; resetting ShadowToast makes the next assertion
        // prove that confirm raises it again.
        assertEquals("尚未设置全场折扣", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        phone.click(R.id.tv_confirm);
        assertEquals("尚未设置全场折扣", ShadowToast.getTextOfLatestToast());
        // Confirm must not reach the order-creation dialog: either no dialog exists or the latest
        // one lacks that warning.
        assertTrue(ShadowDialog.getLatestDialog() == null || !phone.shows("订单一旦创建将不可修改"));
    }
}
