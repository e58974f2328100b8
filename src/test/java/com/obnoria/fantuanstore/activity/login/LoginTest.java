/*
 * Drives the login flows end to end through the Phone helper against the local ShopServer: the
 * launch route to LoginActivity, the SMS-code and account forms with their validation toasts, the
 * agreement and privacy web pages with their error-and-retry state, and the forced logout after
 * the same account logs in from elsewhere. Each test gets its own Phone from boot and releases it
 * in shutdown. The helpers wait on UI conditions with timeouts because server replies arrive
 * asynchronously. Toast checks read only the latest toast, so each check must follow right after
 * the action that raises it.
 */
package com.obnoria.fantuanstore.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.zennedor.qyuilib.util.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import cn.jpush.android.api.JPushInterface;

/**
 * A1 splash routing, A2 SMS-code login, A3 account login, A4 agreement and privacy pages, BG6 the
 * other-device logout; with the checks of each form, the page states and retry, and the token header
 * sent after login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Recreated before every test in boot; every helper below goes through it, so none may run
     * before boot.
     */
    private Phone phone;
    /**
     * Used to inspect sent broadcasts in lastAliasReport and to build the WebActivity intent and
     * read string resources.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /**
     * Launches with no stored login and waits up to ten seconds for the start screen to route to
     * LoginActivity. It returns that activity so callers can reach its views directly, as
     * accountLoginReachesMain does for the ViewPager.
     */
    private LoginActivity startToLogin() throws Exception {
        phone.launch();
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 10_000);
        return phone.top(LoginActivity.class);
    }

    /**
     * Asserts the toast at once, so it only fits checks the form makes before sending any request;
     * errors that come back from the server use waitToast instead.
     */
    private void clickExpecting(int id, String toast) {
        phone.click(id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls for the toast text because it arrives with a server reply, unlike clickExpecting,
     * which compares immediately.
     */
    private void waitToast(String toast) throws Exception {
        phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    /** Logs the demo account in as another phone would (a new token supersedes the older one). */
    private JsonObject loginElsewhere() throws Exception {
        // The password is URL-encoded because it travels in the query string, while the account is
        // appended raw.
        String query = "account=" + ShopServer.DEMO_PHONE + "&password="
                + URLEncoder.encode(ShopServer.DEMO_PASSWORD, "UTF-8");
        return phone.api("POST", "shopHomeApi/shopLogin?" + query, null).getAsJsonObject("data");
    }

    /** The JPush stand-in's last alias report to the app's receiver. */
    private Intent lastAliasReport() {
        // Keeps the last matching broadcast rather than the first, so the newest alias report wins
        // when a test triggers several; the assertion fails the test if none was sent.
        Intent alias = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (JPushInterface.ACTION_RECEIVE_MESSAGE.equals(i.getAction())) {
                alias = i;
            }
        }
        assertNotNull(alias);
        return alias;
    }

    private boolean mainShowsShop() {
        // Checks for MainActivity first, so phone.view is only asked for the shop name while the
        // main screen is on top.
        TextView name = phone.top(MainActivity.class) == null ? null : phone.view(R.id.tv_shop_name);
        return name != null && "饭团示范店".equals(name.getText().toString());
    }

    @Test
    public void smsLoginFromStartReachesMain() throws Exception {
        startToLogin();

        // With the phone field empty, only the empty check fires and the format check is never
        // reached.
        clickExpecting(R.id.tv_msg_code, "手机号不能为空");
        phone.type(R.id.et_phone, "1380000");
        // A seven-digit number fails the format check before any request is sent.
        clickExpecting(R.id.tv_msg_code, "手机号格式不对");
        phone.type(R.id.et_phone, ShopServer.DEMO_PHONE);
        clickExpecting(R.id.tv_login, "验证码不能为空");
        // This wrong code does reach the server: the refusal must come back as a toast, the
        // progress dialog must be closed, and no login may be stored.
        phone.type(R.id.et_msg_code, "000000");
        phone.click(R.id.tv_login);
        waitToast("验证码错误或已过期");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserInfoUtil.checkLogin());

        // Clearing the code field first lets the wait below tell when the app fills in a code
        // after the send request.
        phone.type(R.id.et_msg_code, "");
        phone.click(R.id.tv_msg_code);
        EditText code = phone.view(R.id.et_msg_code);
        phone.waitFor(() -> code.getText().length() > 0, 10_000);
        // After a successful send the button shows a 60-second countdown and is disabled, so a
        // second send cannot be fired during the wait.
        assertEquals("60秒后重发", ((TextView) phone.view(R.id.tv_msg_code)).getText().toString());
        assertFalse(phone.view(R.id.tv_msg_code).isEnabled());
        phone.click(R.id.tv_login);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 10_000);

        // A successful login stores the user id and phone, and remembers the phone under
        // temp_phone for the next visit.
        String userId = UserInfoUtil.loadUserId();
        assertFalse(userId.isEmpty());
        assertEquals(ShopServer.DEMO_PHONE, UserInfoUtil.loadUserPhone());
        assertEquals(ShopServer.DEMO_PHONE, SharedUtils.getParam("temp_phone", ""));
        Intent alias = lastAliasReport();
        // The alias report must carry sequence 1003, the new user id as its alias and error code
        // 0.
        assertEquals(1003, alias.getIntExtra(JPushInterface.EXTRA_SEQUENCE, -1));
        assertEquals(userId, alias.getStringExtra(JPushInterface.EXTRA_ALIAS));
        assertEquals(0, alias.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, -1));
        // The network client was made before the login: its next requests carry the new token.
        phone.waitFor(this::mainShowsShop, 10_000);
    }

    @Test
    public void storedLoginOpensMain() throws Exception {
        // A login stored before launch makes the start screen go straight to MainActivity, where
        // the shop name must load.
        phone.logIn();
        phone.launch();
        phone.waitFor(this::mainShowsShop, 10_000);
    }

    @Test
    public void accountLoginReachesMain() throws Exception {
        LoginActivity login = startToLogin();
        // The account tab is page 1 of the ViewPager, which the assertion reads directly from the
        // activity.
        phone.click(R.id.ct_account_login);
        assertEquals(1, ((ViewPager) login.findViewById(R.id.vp_content)).getCurrentItem());

        // The toast text is compared exactly as the app spells it.
        clickExpecting(R.id.tv_login, "账号号不能为空");
        phone.type(R.id.et_account, ShopServer.DEMO_PHONE);
        clickExpecting(R.id.tv_login, "密码不能为空");
        phone.type(R.id.et_pwd, "wrong");
        // A wrong password reaches the server and must be refused like the wrong code above: toast
        // shown, dialog closed, nothing stored.
        phone.click(R.id.tv_login);
        waitToast("账号或密码错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserInfoUtil.checkLogin());

        phone.type(R.id.et_pwd, ShopServer.DEMO_PASSWORD);
        phone.click(R.id.tv_login);
        phone.waitFor(this::mainShowsShop, 10_000);
        // Account login also remembers the phone under temp_phone.
        assertEquals(ShopServer.DEMO_PHONE, SharedUtils.getParam("temp_phone", ""));
    }

    @Test
    public void agreementAndPrivacyShowServerText() throws Exception {
        startToLogin();
        // Each link opens WebActivity, which loads the server's HTML with loadDataWithBaseURL and
        // puts the page name in the title bar.
        phone.click(R.id.tv_service);
        phone.waitFor(() -> pageShows("饭团商家服务协议"), 10_000);
        assertEquals("服务协议", ((TextView) phone.view(R.id.tv_title)).getText().toString());
        // Back must return to LoginActivity before the privacy link can be tapped.
        phone.click(R.id.im_back);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 10_000);
        phone.click(R.id.tv_privacy);
        phone.waitFor(() -> pageShows("饭团商家隐私政策"), 10_000);
        assertEquals("隐私政策", ((TextView) phone.view(R.id.tv_title)).getText().toString());
    }

    /**
     * Returns false until WebActivity is on top and has loaded some data, so waitFor can poll it;
     * it only checks that the loaded HTML contains the text.
     */
    private boolean pageShows(String text) {
        if (phone.top(WebActivity.class) == null) {
            return false;
        }
        WebView web = phone.view(R.id.web_view);
        return shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() throws Exception {
        // A server started and stopped at once yields a base URL that nothing answers, so the
        // first load fails.
        ShopServer stopped = ShopServer.start();
        stopped.stop();
        // Api.HOST is a static field, so it must be set before the launch makes its request.
        Api.HOST = stopped.baseUrl();
        Intent intent = new Intent(app, WebActivity.class).putExtra(WebActivity.TITLE_KEY, "服务协议")
                .putExtra(WebActivity.TYPE_KEY, "shopAgreement");
        phone.launch(intent);
        View error = phone.view(R.id.qy_status_error);
        phone.waitFor(() -> error.getVisibility() == View.VISIBLE, 10_000);
        // The failure shows the error state view together with the network error toast.
        assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());

        // HOST is pointed back at the live server before the retry, so the retry's request
        // succeeds; the retry button lives inside the error view.
        Api.HOST = phone.server.baseUrl();
        error.findViewById(R.id.qy_tv_retry).performClick();
        phone.waitFor(() -> pageShows("饭团商家服务协议"), 10_000);
        // On success the error view is hidden again and the WebView is shown.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, phone.view(R.id.web_view).getVisibility());
    }

    @Test
    public void otherDeviceLoginLogsOutAndConfirmOpensLogin() throws Exception {
        // Order matters: logIn stores a token first, then loginElsewhere gets a newer one for the
        // same account; in the other order the stored token would be the newest.
        phone.logIn();
        loginElsewhere();

        phone.launch();
        // The stale token leads to OtherDevicesLoginActivity, and by then the stored login must
        // already be cleared.
        phone.waitFor(() -> phone.top(OtherDevicesLoginActivity.class) != null, 15_000);
        assertTrue(phone.shows("你的账号已在其它设备登录"));
        assertFalse(UserInfoUtil.checkLogin());
        // the logout's alias delete: the only alias call of this test (it logged in elsewhere)
        lastAliasReport();

        // Confirming the notice routes back to LoginActivity.
        phone.click(R.id.qy_tv_confirm);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 10_000);
    }
}
