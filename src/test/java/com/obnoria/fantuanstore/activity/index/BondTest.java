/*
 * Covers the deposit screen, reached from home's withdraw list or the wallet, or launched directly
 * after logIn. The two payment tests confirm PayDialog, once without a choice and once with WeChat
 * picked, wait for the error toast, and then check with assertUnpaid that the server's shop record
 * and the pay button still read unpaid. The refund test pays through the API and has the server
 * confirm it, so the screen opens offering 申请退回. It then asks for the deposit back, checks the
 * pending state, and reopens the screen after the server rejects the request.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** W5, W6: the shop deposit, paid through PayDialog (unpaid on a phone with no wallet app) and asked back. */
@RunWith(RobolectricTestRunner.class)
public class BondTest {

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
     * The ct_pay text tells the state: 立即支付 while unpaid, 申请退回 once paid.
     */
    private String payButton() {
        return ((TextView) phone.view(R.id.ct_pay)).getText().toString();
    }

    private void assertUnpaid() {
        JsonObject bail = phone.server.shop(ShopServer.DEMO_PHONE);
        // isPayBail 0 on the demo shop's server record means the deposit is still unpaid.
        assertEquals(0, bail.get("isPayBail").getAsInt());
        assertEquals("立即支付", payButton());
    }

    @Test
    public void alipayWithoutTheAppEndsUnpaid() throws Exception {
        phone.home();
        phone.click(R.id.ll_income_withdraw);
        phone.waitFor(() -> phone.top(WithdrawListActivity.class) != null, 10_000);
        phone.click(R.id.im_baozheng);
        phone.waitFor(() -> phone.top(BondActivity.class) != null && phone.shows("需缴纳"), 10_000);
        // The amount due shows as 500.0.
        assertEquals("500.0", ((TextView) phone.view(R.id.tv_moeny)).getText().toString());

        phone.click(R.id.ct_pay);
        // Confirming without picking a method takes the Alipay path, which ends in the 支付错误 toast.
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> "支付错误".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertUnpaid();
    }

    @Test
    public void wechatWithoutTheAppEndsUnpaid() throws Exception {
        phone.logIn();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), BondActivity.class));
        phone.waitFor(() -> phone.shows("立即支付"), 10_000);

        phone.click(R.id.ct_pay);
        phone.click(R.id.ct_wechat);
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertUnpaid();
    }

    @Test
    public void askingForTheDepositBackAsksFirstThenWaits() throws Exception {
        phone.logIn();
        // Paying through the API and confirming on the server puts the shop in the paid state
        // before the screen opens.
        phone.api("PUT", "shopWalletApi/bailPay?payWay=alipay", null);
        phone.server.confirmBailPayment(ShopServer.DEMO_PHONE);
        phone.home();
        phone.click(R.id.ll_income_total);
        phone.waitFor(() -> phone.top(WalletActivity.class) != null, 10_000);
        phone.click(R.id.im_baozheng);
        phone.waitFor(() -> phone.top(BondActivity.class) != null && phone.shows("申请退回"), 10_000);

        phone.click(R.id.ct_pay);
        assertTrue(phone.shows("是否确定退还保证金？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.shows("待审核"), 10_000);
        // While the request is under review, the button is disabled.
        assertFalse(phone.view(R.id.ct_pay).isEnabled());

        phone.server.rejectBailBack(ShopServer.DEMO_PHONE, "有未完成订单");
        // The screen is closed and opened again from the wallet so it shows the rejection; the
        // reason follows 审核结论：, and the button is usable again.
        phone.top().finish();
        phone.waitFor(() -> phone.top(WalletActivity.class) != null, 10_000);
        phone.click(R.id.im_baozheng);
        phone.waitFor(() -> phone.top(BondActivity.class) != null && phone.shows("审核结论：有未完成订单"), 10_000);
        assertEquals("申请退回", payButton());
        assertTrue(phone.view(R.id.ct_pay).isEnabled());
    }
}
