/*
 * Opens the order detail screens the ways the app reaches them: scanning an order code from home,
 * tapping a wallet record, tapping a row in the offline order list, or launching directly with an
 * id extra. Orders are seeded through ShopServer.addOrder with a type, a state and an amount. The
 * state numbers follow the labels array in goodsOrderDetailStates (1 is 待核销, 2 is 已完成), and after
 * each action the server record is read back for state or delFlag. Camera permission is granted in
 * boot so the scan screen can open.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.activity.goods.SetmealGoodsActivity;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** O3-O6: the order detail screens, opened as the app opens them (a scan, the wallet, the offline list). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    private static final String SHOP = ShopServer.DEMO_PHONE;
    private Phone phone;
    private ShopServer server;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        server = phone.server;
        // Granted up front so the scan screen opened by 扫一扫 has the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /** The home menu's 扫一扫, and the camera reading the customer's order code. */
    private void scan(String orderId) throws Exception {
        phone.tap("扫一扫");
        phone.waitFor(() -> phone.top(QyRCodeActivity.class) != null, 10_000);
        // The scan result goes straight into the screen's callback: the text fantuan- followed by
        // the order id, with null as the first argument.
        phone.top(QyRCodeActivity.class).onAnalyzeSuccess(null, "fantuan-" + orderId);
    }

    private boolean shown(int id) {
        return phone.view(id).isShown();
    }

    @Test
    public void goodsOrderWriteOffAfterScan() throws Exception {
        String id = server.addOrder(SHOP, "secKill", 1, 30);
        phone.home();
        scan(id);
        phone.waitFor(() -> phone.top(GoodsOrderDetailsActivity.class) != null && phone.shows("待核销"), 10_000);
        assertTrue(phone.shows("联系人：张三"));
        // The income shown is 0.95 of the seeded amount: 30 gives 28.50, just as 40 gives 38.00 in
        // the wallet and 80 gives 76.00 offline.
        assertTrue(phone.shows("本单收入：￥28.50"));
        assertFalse(shown(R.id.tv_del));

        phone.click(R.id.tv_hexiao);
        assertTrue(phone.shows("是否核销该订单？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.shows("已完成"), 10_000);
        assertTrue(phone.shows("核销时间："));
        assertFalse(shown(R.id.tv_hexiao));
        assertTrue(shown(R.id.tv_del));
        // State 2 after the write-off matches the 已完成 label.
        assertEquals(2, server.order(id).get("state").getAsInt());
    }

    @Test
    public void setMealOrderWriteOffAfterScan() throws Exception {
        String spuId = server.addGoods(SHOP, "setMeal", "双人火锅套餐", 99);
        String id = server.addOrder(SHOP, "setMeal", 1, 99);
        phone.home();
        scan(id);
        phone.waitFor(() -> phone.top(SetmealOrderDetailsActivity.class) != null && phone.shows("待核销"), 10_000);
        assertTrue(phone.shows("双人火锅套餐"));

        phone.click(R.id.tv_hexiao);
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.shows("已完成"), 10_000);
        assertFalse(shown(R.id.tv_hexiao));
        assertEquals(2, server.order(id).get("state").getAsInt());

        RecyclerView items = phone.view(R.id.recycler);
        // Tapping the set meal's row opens its goods screen with the seeded spu id as its id
        // extra.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);
        assertEquals(spuId, phone.top().getIntent().getStringExtra("id"));
    }

    /** O6 and O3: an offline order's details from the list: a pending one's QR, a paid one's payer and delete. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void offlineOrderDetails() throws Exception {
        // The tall screen set by @Config keeps both order rows laid out where the taps by text can
        // reach them.
        String paid = server.addOrder(SHOP, "unLine", 2, 100);
        server.addOrder(SHOP, "unLine", 0, 80);
        MainActivity main = phone.home();
        phone.click(R.id.rb_order);
        phone.waitFor(() -> phone.view(R.id.rb_unline) != null, 10_000);
        phone.click(R.id.rb_unline);
        phone.waitFor(() -> phone.shows("待支付"), 10_000);

        Phone.tap(main.getWindow().getDecorView(), "待支付");
        phone.waitFor(() -> phone.top(UnLineOrderDetailsActivity.class) != null && phone.shows("实付金额：¥ 76.00"), 10_000);
        // A pending offline order hides payer info and delete, and offers the payment QR instead.
        assertFalse(shown(R.id.ll_user_info));
        assertFalse(shown(R.id.tv_del));
        phone.click(R.id.tv_qr);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(phone.shows("请顾客扫码付款"));
        phone.click(R.id.confirm_button);
        // Finishing the details returns to the list for the paid order.
        phone.top().finish();

        phone.waitFor(() -> phone.top(MainActivity.class) != null && phone.shows("已完成"), 10_000);
        Phone.tap(main.getWindow().getDecorView(), "已完成");
        phone.waitFor(() -> phone.top(UnLineOrderDetailsActivity.class) != null && phone.shows("支付方式：微信支付"), 10_000);
        assertTrue(shown(R.id.ll_user_info));
        assertFalse(shown(R.id.tv_qr));
        phone.click(R.id.tv_del);
        assertTrue(phone.shows("是否删除该订单?"));
        phone.click(R.id.tv_confirm);
        // After the delete, the 已完成 row is gone from the list.
        phone.waitFor(() -> phone.top(MainActivity.class) != null && !phone.shows("已完成"), 10_000);
        assertEquals(1, server.order(paid).get("delFlag").getAsInt());
    }

    /** O3 from the wallet: the goods order's details answer 134, and the wallet reloads. */
    @Test
    public void deleteFromWalletRefreshesWallet() throws Exception {
        String id = server.addOrder(SHOP, "member", 2, 40);
        MainActivity main = phone.home();
        phone.click(R.id.ll_income_total);
        phone.waitFor(() -> phone.top(WalletActivity.class) != null && phone.shows("38.00"), 10_000);
        RecyclerView records = phone.view(R.id.recycler);
        records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
        phone.waitFor(() -> phone.top(GoodsOrderDetailsActivity.class) != null && phone.shows("已完成"), 10_000);

        // Added after the wallet first loaded, so two items afterwards can only come from a
        // reload.
        server.addOrder(SHOP, "member", 2, 60);
        phone.click(R.id.tv_del);
        assertTrue(phone.shows("是否删除该订单？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(WalletActivity.class) != null, 10_000);
        RecyclerView reloaded = phone.view(R.id.recycler);
        phone.waitFor(() -> reloaded.getAdapter().getItemCount() == 2, 10_000);
        assertEquals(1, server.order(id).get("delFlag").getAsInt());
    }

    /** Each state's label and buttons on the goods order's details (opened without a scan). */
    @Test
    public void goodsOrderDetailStates() throws Exception {
        phone.logIn();
        String[] labels = {"待支付", "待核销", "已完成", "已取消", "已过期", "待拼团"};
        boolean[] deletable = {false, false, true, true, true, false};
        // One twoGroup order per state from 0 to 5, each launched directly and finished before the
        // next one.
        for (int state = 0; state <= 5; state++) {
            String id = server.addOrder(SHOP, "twoGroup", state, 10);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsOrderDetailsActivity.class).putExtra("id", id);
            phone.launch(intent);
            // Copied into a local because the lambda needs an effectively final value, and state
            // changes each turn.
            String label = labels[state];
            phone.waitFor(() -> phone.shows(label), 10_000);
            assertEquals(deletable[state], shown(R.id.tv_del));
            // Opened this way, no state shows the write-off button.
            assertFalse(shown(R.id.tv_hexiao));
            phone.top().finish();
        }
        String meal = server.addOrder(SHOP, "activityMeal", 1, 10);
        server.expireOrder(meal);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SetmealOrderDetailsActivity.class).putExtra("id", meal));
        phone.waitFor(() -> phone.shows("已过期"), 10_000);
        // The expired set-meal order shows its end time as the first ten characters of
        // finalUseTime, and it can be deleted.
        assertTrue(phone.shows("使用结束时间：" + server.order(meal).get("finalUseTime").getAsString().substring(0, 10)));
        assertTrue(shown(R.id.tv_del));
    }
}
