/*
 * Tests the wallet's income list, the withdrawal list, the withdrawal form and withdrawal details
 * on a simulated phone backed by a test server. Tests seed server state first (orders, withdrawals
 * sent through the app's API by withdraw, approvals and rejections), then open a screen with open
 * and inspect rows with row, which forces a layout pass so the holder at a position exists. show
 * swaps the loaded rows for one hand-written JSON record, letting tests check how the adapter
 * renders records the server did not produce.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.WalletEntity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Collections;

/** W1–W4a: the wallet's records, deleting one, the withdrawal records, a withdrawal and its details. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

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
     * Calls the extractAuditSave endpoint directly with PUT, URL-encoding the platform because it
     * is not ASCII; account, name and phone are fixed, and the tests that use it call logIn first.
     */
    private void withdraw(String money, String platform) throws Exception {
        phone.api("PUT", "shopWalletApi/extractAuditSave?money=" + money + "&platform=" + URLEncoder.encode(platform, "UTF-8")
                + "&repeatAccount=6222000011112222&receiptName=li&linkPhone=13912345678", null);
    }

    private RecyclerView list() {
        return phone.view(R.id.recycler);
    }

    /**
     * Scrolls, then measures and lays out the list at its current size with EXACTLY specs so the
     * holder for the position is bound; without this pass findViewHolderForAdapterPosition can
     * return null.
     */
    private View row(int position, int id) {
        RecyclerView list = list();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** From home, opens the list behind the entry and waits until its screen shows this many rows. */
    private void open(int entry, Class<? extends Activity> screen, int rows) throws InterruptedException {
        phone.home();
        phone.click(entry);
        // Waits on both the screen and the item count, because the list fills only after the
        // screen has opened.
        phone.waitFor(() -> phone.top(screen) != null && list().getAdapter().getItemCount() == rows, 10_000);
    }

    /** The list on the top screen shows this record, as the server sends it (JSON), in place of the loaded ones. */
    @SuppressWarnings("unchecked")
    private void show(String record) {
        ((QyRecyclerviewAdapter<WalletEntity.DataBean.ListBean>) list().getAdapter())
                .setData(Collections.singletonList(new Gson().fromJson(record, WalletEntity.DataBean.ListBean.class)));
    }

    @Test
    public void incomeRecordsByTabOpenTheirOrder() throws Exception {
        // Two orders of different types: the default tab lists both, and each type tab filters to
        // one.
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 30);
        phone.server.addOrder(ShopServer.DEMO_PHONE, "unLine", 2, 100);
        phone.home();

        phone.click(R.id.ll_income_total);
        phone.waitFor(() -> phone.top(WalletActivity.class) != null && list().getAdapter().getItemCount() == 2, 10_000);
        assertTrue(phone.shows("线下订单"));
        assertTrue(phone.shows("秒杀订单"));

        phone.click(R.id.rb_secKill);
        phone.waitFor(() -> list().getAdapter().getItemCount() == 1, 10_000);
        assertTrue(phone.shows("秒杀订单"));
        // A secKill record opens SetmealOrderDetailsActivity; finishing it returns to the wallet.
        row(0, R.id.root_view).performClick();
        phone.waitFor(() -> phone.top(SetmealOrderDetailsActivity.class) != null, 10_000);
        phone.top().finish();

        phone.waitFor(() -> phone.top(WalletActivity.class) != null, 10_000);
        phone.click(R.id.rb_unline);
        phone.waitFor(() -> list().getAdapter().getItemCount() == 1 && phone.shows("线下订单"), 10_000);
        row(0, R.id.root_view).performClick();
        // An unLine record opens UnLineOrderDetailsActivity instead.
        phone.waitFor(() -> phone.top(UnLineOrderDetailsActivity.class) != null, 10_000);
    }

    @Test
    public void incomeAndWithdrawalRowsShowTheirOwnAmounts() throws Exception {
        // The newest row comes first: the 50.5 withdrawal at position 0 is shown without a sign,
        // and the 100 order at position 1 is credited as "+95.0".
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        phone.logIn();
        withdraw("50.5", "微信");
        open(R.id.ll_income_total, WalletActivity.class, 2);
        assertEquals("50.5", ((TextView) row(0, R.id.tv_moeny)).getText().toString());
        assertEquals("+95.0", ((TextView) row(1, R.id.tv_moeny)).getText().toString());
    }

    @Test
    public void aRecordWithoutOrderInfoOpensNothing() throws Exception {
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        open(R.id.ll_income_total, WalletActivity.class, 1);
        // A record of type extend without orderInfo is labelled 推广收益, and clicking it leaves
        // WalletActivity on top after 300 ms.
        show("{\"id\":\"r1\",\"number\":\"EX1\",\"type\":\"extend\",\"money\":5}");
        assertEquals("推广收益", ((TextView) row(0, R.id.tv_type)).getText().toString());
        row(0, R.id.root_view).performClick();
        phone.run(300);
        assertTrue(phone.top() instanceof WalletActivity);
    }

    @Test
    public void anOrderRecordAmongWithdrawalsShowsItsOwnAmountAndKind() throws Exception {
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        phone.logIn();
        withdraw("10", "微信");
        // On the withdrawal list a pending withdrawal reads 提现审核中; the injected secKill record
        // with orderInfo is then labelled 订单收益 and shown as "+95.0".
        open(R.id.ll_income_withdraw, WithdrawListActivity.class, 1);
        assertEquals("提现审核中", ((TextView) row(0, R.id.tv_type)).getText().toString());
        show("{\"id\":\"r1\",\"number\":\"NO1\",\"type\":\"secKill\",\"money\":95,"
                + "\"orderInfo\":{\"type\":\"secKill\",\"shopAddBalance\":95}}");
        assertEquals("订单收益", ((TextView) row(0, R.id.tv_type)).getText().toString());
        assertEquals("+95.0", ((TextView) row(0, R.id.tv_moeny)).getText().toString());
    }

    @Test
    public void listRefreshesOnPullAndLoadsMoreAtTheEnd() throws Exception {
        // Eleven orders exceed the first page: opening shows 10 rows, and scrolling to the end
        // loads the 11th.
        for (int i = 0; i < 11; i++) {
            phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 10);
        }
        open(R.id.ll_income_total, WalletActivity.class, 10);

        list().scrollBy(0, 100_000);
        // until the footer has closed again: a pull starts only when the last one is over
        phone.waitFor(() -> list().getAdapter().getItemCount() == 11 && !phone.shows("加载完成"), 10_000);

        // addOrder returns the new order's id; its orderNo lets the refreshed first page be
        // recognised by "NO." plus that number.
        String newest = phone.server.order(phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 10)).get("orderNo").getAsString();
        // Returns to the top and runs 100 ms so the downward pull starts from the list's start;
        // the refresh resets to one page of 10 holding the newest order.
        list().scrollToPosition(0);
        phone.run(100);
        Phone.pull(phone.view(R.id.refresh_layout), 600);
        phone.waitFor(() -> list().getAdapter().getItemCount() == 10 && phone.shows("NO." + newest), 10_000);
    }

    @Test
    public void deletingARecordAsksFirst() throws Exception {
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 30);
        phone.server.addOrder(ShopServer.DEMO_PHONE, "setMeal", 2, 40);
        open(R.id.ll_income_total, WalletActivity.class, 2);

        // Deleting asks first; cancel keeps the row, confirm removes it.
        row(0, R.id.tv_del).performClick();
        assertTrue(phone.shows("是否删除该记录?"));
        phone.click(R.id.tv_cancel);
        row(0, R.id.tv_del).performClick();
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> list().getAdapter().getItemCount() == 1, 10_000);

        // The secKill row remains, so row 0 was the newer setMeal record; the server's first
        // balance log now has delFlag 1.
        assertTrue(phone.shows("秒杀订单"));
        assertEquals(1, phone.server.balanceLogs(ShopServer.DEMO_PHONE).get(0).get("delFlag").getAsInt());
    }

    @Test
    public void withdrawalRecordsShowTheirState() throws Exception {
        // 95 from the order minus 10, 20 and 30 withdrawn leaves 35; the rejected 20 is returned,
        // giving the 55.00 shown.
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        phone.logIn();
        withdraw("10", "微信");
        withdraw("20", "支付宝");
        withdraw("30", "工商银行");
        // Index 2 is the 10 withdrawal and index 1 the 20 one, matching the states listed newest
        // first below.
        phone.server.approveWithdrawal(phone.server.balanceLogs(ShopServer.DEMO_PHONE).get(2).get("id").getAsString());
        phone.server.rejectWithdrawal(phone.server.balanceLogs(ShopServer.DEMO_PHONE).get(1).get("id").getAsString(), "账户有误");
        phone.home();

        phone.click(R.id.ll_income_withdraw);
        phone.waitFor(() -> phone.top(WithdrawListActivity.class) != null && list().getAdapter().getItemCount() == 3, 10_000);
        assertEquals("55.00", phone.text(R.id.tv_balance));
        String[] states = {"提现审核中", "提现失败", "已提现"};
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], ((TextView) row(i, R.id.tv_type)).getText().toString());
        }

        // tv_confirm here opens the withdrawal form, whose tv_cancel_order fills in the whole
        // balance.
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(WithdrawActivity.class) != null, 10_000);
        phone.click(R.id.tv_cancel_order);
        assertEquals("55.0", phone.text(R.id.et_moeny));
    }

    @Test
    public void noWithdrawalWithoutBalance() throws Exception {
        phone.home();
        phone.click(R.id.ll_income_withdraw);
        phone.waitFor(() -> phone.top(WithdrawListActivity.class) != null, 10_000);
        // With no orders the balance is 0; the one-second run lets it load before the click, which
        // is refused while the screen stays on top.
        phone.run(1000);
        phone.click(R.id.tv_confirm);
        assertEquals("余额必须大于0才能提现", ShadowToast.getTextOfLatestToast());
        phone.run(200);
        assertTrue(phone.top() instanceof WithdrawListActivity);
    }

    @Test
    public void applyForAWithdrawalOfTheWholeBalance() throws Exception {
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        open(R.id.ll_income_total, WalletActivity.class, 1);
        phone.click(R.id.tv_reflect);
        phone.waitFor(() -> phone.top(WithdrawActivity.class) != null && phone.shows("注：提现申请"), 10_000);

        // Fills in the whole balance, then picks the second entry of the first wheel in the
        // account sheet and confirms.
        phone.click(R.id.tv_cancel_order);
        phone.click(R.id.ll_bank);
        View sheet = phone.top().findViewById(R.id.root_view);
        Phone.wheels(sheet).get(0).setValue(1);
        Phone.tap(sheet, "确定");
        assertEquals("支付宝", phone.text(R.id.tv_bank));
        phone.type(R.id.et_account, "li@example.com");
        phone.type(R.id.et_user_name, "李四");
        phone.type(R.id.et_user_phone, "13912345678");
        phone.click(R.id.im_submit);

        // Back on the wallet with two rows; the newest log's extractInfo holds the chosen platform
        // and the full 95.0, and the shop's balance becomes 0.
        phone.waitFor(() -> phone.top(WalletActivity.class) != null && list().getAdapter().getItemCount() == 2, 10_000);
        assertTrue(phone.shows("提现申请"));
        JsonObject info = phone.server.balanceLogs(ShopServer.DEMO_PHONE).get(0).getAsJsonObject("extractInfo");
        assertEquals("支付宝", info.get("platform").getAsString());
        assertEquals(95.0, info.get("money").getAsDouble(), 0.001);
        assertEquals(0.0, phone.server.shop(ShopServer.DEMO_PHONE).get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void withdrawalFormChecksEachField() throws Exception {
        phone.logIn();
        // Opens the form directly with a float balance extra of 10.
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("balance", 10f));
        // Each step names a field (null types nothing), the text typed and the toast expected
        // after submit; each fixes the last failure and meets the next check, so 10.5 is over the
        // balance of 10 while 10 passes.
        String[][] steps = {
                {null, null, "提现金额不能为空"},
                {"moeny", ".", "请输入合法的提现金额"},
                {"moeny", "10.5", "余额不足"},
                {"moeny", "10", "账号不能为空"},
                {"account", "6222000011112222", "用户名不能为空"},
                {"name", "李四", "联系电话不能为空"},
                {"phone", "2345678", "手机号格式错误"},
        };
        for (String[] step : steps) {
            if (step[0] != null) {
                // Maps the step's key to a field id; any key other than the first three falls to
                // et_user_phone.
                int id = step[0].equals("moeny") ? R.id.et_moeny : step[0].equals("account") ? R.id.et_account
                        : step[0].equals("name") ? R.id.et_user_name : R.id.et_user_phone;
                phone.type(id, step[1]);
            }
            phone.click(R.id.im_submit);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // Every step fails, the last on a 7-digit phone, so the server has no balance logs.
        assertEquals(0, phone.server.balanceLogs(ShopServer.DEMO_PHONE).size());
    }

    @Test
    public void aWithdrawalRecordOpensItsDetails() throws Exception {
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        phone.logIn();
        withdraw("20", "招商银行");
        phone.server.rejectWithdrawal(phone.server.balanceLogs(ShopServer.DEMO_PHONE).get(0).get("id").getAsString(), "账户有误");
        // The rejected withdrawal and the order make two income rows, with the withdrawal newest
        // at position 0.
        open(R.id.ll_income_total, WalletActivity.class, 2);

        row(0, R.id.root_view).performClick();
        phone.waitFor(() -> phone.top(WithdrawDetailsActivity.class) != null && phone.shows("注：提现申请"), 10_000);
        // The details show the failed status, the review remark after its prefix, and the bank,
        // account and phone that withdraw sent.
        assertEquals("审核失败", phone.text(R.id.tv_status));
        assertEquals("审核意见：账户有误", phone.text(R.id.tv_audio_tip));
        assertEquals("招商银行", phone.text(R.id.tv_bank));
        assertEquals("6222000011112222", phone.text(R.id.tv_account));
        assertEquals("13912345678", phone.text(R.id.tv_phone));
    }
}
