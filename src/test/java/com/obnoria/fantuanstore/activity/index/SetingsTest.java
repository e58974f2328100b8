/*
 * Covers the settings screen reached from home's settings button: opening and closing the shop,
 * delivery settings, feedback, the help centre, the update check, logout and logging in again.
 * boot leaves every test on SetingsActivity. shop reads an integer field of the demo shop straight
 * from the test server, so each UI change can be checked against stored state. The last test
 * registers a HomeRefresh subscriber on the default EventBus around the login, to record whether
 * the login was stored at each home refresh event.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.activity.login.LoginActivity;
import com.obnoria.fantuanstore.activity.login.WebActivity;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** S7, S8, S11-S14: the settings screen from the home screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SetingsTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        phone.home();
        phone.click(R.id.im_setings);
        phone.waitFor(() -> phone.top(SetingsActivity.class) != null, 5_000);
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /**
     * Reads an integer field from the demo shop's server record; a missing key gives a null from
     * JsonObject.get, so getAsInt would throw.
     */
    private int shop(String key) {
        return phone.server.shop(ShopServer.DEMO_PHONE).get(key).getAsInt();
    }

    @Test
    public void closingTheShopAsksFirstOpeningDoesNot() throws Exception {
        // The demo shop starts open; closing asks first, and after confirming the toggle clears
        // and the server's isOpen becomes 0.
        CheckedTextView status = phone.view(R.id.ct_status);
        assertTrue(status.isChecked());
        phone.click(R.id.ct_status);
        assertTrue(phone.shows("店铺关闭后，用户不能下单,是否确认关闭？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> !status.isChecked(), 5_000);
        assertEquals(0, shop("isOpen"));

        // Reopening needs no confirmation: one click sets the toggle and the server's isOpen back
        // to 1.
        phone.click(R.id.ct_status);
        phone.waitFor(() -> status.isChecked(), 5_000);
        assertEquals(1, shop("isOpen"));
    }

    @Test
    public void deliverySettings() throws Exception {
        phone.click(R.id.re_Delivery);
        // Waits until the delivery screen has loaded its start price, so the fields hold server
        // values before they are edited.
        phone.waitFor(() -> phone.top(DeliverySetingsActivity.class) != null
                && ((TextView) phone.view(R.id.et_price)).getText().length() > 0, 5_000);
        CheckedTextView status = phone.view(R.id.ct_status);
        // The starting delivery state is not fixed, so the test flips whatever it is and expects
        // the opposite stored: checked before gives 0, unchecked gives 1.
        boolean was = status.isChecked();
        phone.click(R.id.ct_status);
        phone.waitFor(() -> status.isChecked() != was, 5_000);
        assertEquals(was ? 0 : 1, shop("isDelivery"));

        phone.click(R.id.et_price);
        // The price input refuses empty text and "."; "20" is stored as startPrice and shown again
        // with two decimals.
        phone.enter("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        phone.enter(".");
        assertEquals("请输入合法的价格", ShadowToast.getTextOfLatestToast());
        phone.enter("20");
        phone.waitFor(() -> phone.server.shop(ShopServer.DEMO_PHONE).get("startPrice").getAsDouble() == 20, 5_000);
        assertEquals("20.00", ((TextView) phone.view(R.id.et_price)).getText().toString());

        phone.click(R.id.et_delivery);
        // "-3" brings the toast that the amount cannot be below 0 while the field still shows
        // "-3.00"; the later 3.5 is then stored as deliveryMoney.
        phone.enter("-3");
        phone.waitFor(() -> "金额不能小于0".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        assertEquals("-3.00", ((TextView) phone.view(R.id.et_delivery)).getText().toString());
        phone.click(R.id.et_delivery);
        phone.enter("3.5");
        phone.waitFor(() -> phone.server.shop(ShopServer.DEMO_PHONE).get("deliveryMoney").getAsDouble() == 3.5, 5_000);
    }

    @Test
    public void feedbackRefusesEmptyThenSends() throws Exception {
        phone.tapRow("意见反馈");
        phone.waitFor(() -> phone.top(FeedBackActivity.class) != null, 5_000);
        // Empty feedback is refused with a toast; once text is set, submitting returns to
        // SetingsActivity.
        phone.click(R.id.tv_submit);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.view(R.id.et_content)).setText("希望增加夜间模式");
        phone.click(R.id.tv_submit);
        phone.waitFor(() -> phone.top(SetingsActivity.class) != null, 5_000);
    }

    @Test
    public void helpCentreListRefreshLoadMoreAndArticle() throws Exception {
        phone.tapRow("帮助中心");
        phone.waitFor(() -> phone.shows("如何提现？"), 5_000);
        SmartRefreshLayout refresh = phone.view(R.id.refresh_layout);
        // A positive pull distance refreshes the help list from its first page.
        Phone.pull(refresh, 400);
        phone.waitFor(() -> phone.shows("刷新完成"), 5_000);
        // Lets the refresh header finish closing for a second before the upward (negative) pull
        // that loads the next page, which brings the shop-certification article.
        phone.run(1_000);
        Phone.pull(refresh, -400);
        phone.waitFor(() -> phone.shows("加载完成"), 5_000);
        assertTrue(phone.shows("如何完成店铺认证？"));

        phone.tapRow("如何提现？");
        phone.waitFor(() -> phone.top(WebActivity.class) != null, 5_000);
        assertTrue(phone.shows("如何提现？"));
        // The article body is loaded with loadDataWithBaseURL, so the shadow's last such call must
        // contain the article text.
        WebView web = phone.view(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("在我的钱包中点击提现"));
    }

    @Test
    public void manualUpdateCheck() throws Exception {
        // While the server's latest version is not newer the check only toasts; after
        // setLatestVersion("2.0") a dialog offers the upgrade.
        phone.tapRow("检查更新");
        phone.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5_000);

        phone.server.setLatestVersion("2.0");
        phone.tapRow("检查更新");
        phone.waitFor(() -> phone.shows("是否升级到2.0版本？"), 5_000);
        // the server's update is not mandatory (constraint false), so it may be ignored
        assertTrue(phone.shows("忽略此版本"));
    }

    @Test
    public void logoutAsksThenClearsTokenAndAlias() throws Exception {
        // Logout asks first; after confirming, the login is cleared but the saved phone is kept
        // for the next login.
        phone.click(R.id.tv_logOut);
        assertTrue(phone.shows("是否退出登录?"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 5_000);
        assertFalse(UserInfoUtil.checkLogin());
        assertEquals(ShopServer.DEMO_PHONE, UserInfoUtil.loadUserPhone());
        // The most recent broadcast must carry JPushInterface.EXTRA_SEQUENCE with the value 0x3EB.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(0x3EB, last.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0));
    }

    /** The old home reloads only once the new login is stored: with the new token, and no other-device logout. */
    @Test
    public void loggingInAgainWithTheHomeOpenStaysLoggedIn() throws Exception {
        phone.click(R.id.tv_logOut);
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 5_000);
        // An order of 100 added while logged out makes home's income total ￥95.00 after the new
        // login, which shows home reloaded with fresh data.
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);
        // Switches the login screen to account and password.
        phone.click(R.id.ct_account_login);
        phone.type(R.id.et_account, ShopServer.DEMO_PHONE);
        phone.type(R.id.et_pwd, ShopServer.DEMO_PASSWORD);
        // Registered before tapping login so every REFRESH_HOME event during the login is caught;
        // it is unregistered after a second of settling.
        HomeRefresh refresh = new HomeRefresh();
        EventBus.getDefault().register(refresh);
        phone.click(R.id.tv_login);
        phone.waitFor(() -> phone.top(MainActivity.class) != null && "￥95.00".equals(phone.text(R.id.tv_income_total)), 10_000);
        phone.run(1_000);
        EventBus.getDefault().unregister(refresh);
        // At least one refresh saw the login stored, and none saw it missing.
        assertTrue(refresh.loggedIn.contains(true));
        assertFalse(refresh.loggedIn.contains(false));
        assertTrue(UserInfoUtil.checkLogin());
        assertTrue(phone.top() instanceof MainActivity);
    }

    /** Whether the login was stored when the home's refresh arrived. */
    public static class HomeRefresh {
        /**
         * One entry per REFRESH_HOME event, in the order they arrived.
         */
        final List<Boolean> loggedIn = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusMsg msg) {
            // Events with any other action are ignored.
            if (msg.getAction() == Contents.REFRESH_HOME) {
                loggedIn.add(UserInfoUtil.checkLogin());
            }
        }
    }
}
