/*
 * Exercises the security center's password-change and account-phone-change screens on a simulated
 * phone. boot walks from home through settings to the security center, so every test starts on
 * SecurityCenterActivity. SMS codes are never typed by hand: code polls the test server for the
 * one it recorded for an account and code type, which exists only after the app has asked for it.
 * Each form is walked field by field through submitExpecting, which clicks submit and compares the
 * newest toast.
 */
package com.obnoria.fantuanstore.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.login.LoginActivity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** S9, S10: settings → 安全中心 → change the password or the account phone (SMS codes read from the server). */
@RunWith(RobolectricTestRunner.class)
public class SecurityCenterTest {

    /**
     * The number the account is moved to; its 11 digits pass the phone-format check that the
     * 7-digit "1390000" fails.
     */
    private static final String NEW_PHONE = "13900000001";
    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        phone.home();
        phone.click(R.id.im_setings);
        phone.waitFor(() -> phone.top(SetingsActivity.class) != null, 5_000);
        phone.tapRow("安全中心");
        phone.waitFor(() -> phone.top(SecurityCenterActivity.class) != null, 5_000);
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /**
     * Waits up to five seconds for the server to hold a code for this account and type, then
     * returns it; call it only after tapping a send-code button, or it times out.
     */
    private String code(String account, String type) throws InterruptedException {
        phone.waitFor(() -> phone.server.sentCode(account, type) != null, 5_000);
        return phone.server.sentCode(account, type);
    }

    /**
     * Reads only the latest toast right after the click, so it suits checks that fail at once;
     * server replies need waitFor instead.
     */
    private void submitExpecting(String toast) {
        phone.click(R.id.btn_submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePassword() throws Exception {
        phone.click(R.id.tv_update_pwd);
        phone.waitFor(() -> phone.top(UpdatePwdActivity.class) != null, 5_000);
        // The account field shows the demo shop's phone, which the password code is sent to.
        assertEquals(ShopServer.DEMO_PHONE, ((TextView) phone.view(R.id.tv_account)).getText().toString());
        submitExpecting("验证码不能为空");
        phone.type(R.id.et_msg_code, "000000");
        submitExpecting("密码不能为空");
        phone.type(R.id.et_pwd1, "abc123");
        // Filling only the first password still gives "密码不能为空", because the second field is empty.
        submitExpecting("密码不能为空");
        phone.type(R.id.et_pwd2, "abc124");
        submitExpecting("两次输入密码不相同");
        phone.type(R.id.et_pwd2, "abc123");
        // "000000" passes the local checks, but the server rejects it, so the error toast is
        // awaited rather than read at once.
        phone.click(R.id.btn_submit);
        phone.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        // Requests a real code of type "pwd", reads it from the server and submits; success
        // returns to the security center.
        phone.click(R.id.tv_msg_code1);
        phone.type(R.id.et_msg_code, code(ShopServer.DEMO_PHONE, "pwd"));
        phone.click(R.id.btn_submit);
        phone.waitFor(() -> phone.top(SecurityCenterActivity.class) != null, 5_000);

        // Proves the change on the server through the app's own Retrofit login interface: a
        // blocking login with the new password must report status 200.
        HashMap<String, String> map = new HashMap<>();
        map.put("account", ShopServer.DEMO_PHONE);
        map.put("password", "abc123");
        assertEquals(200, NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit
                .create(LoginInterface.class).login(map).blockingFirst().getStatus());
    }

    @Test
    public void changeAccountPhoneThenLoggedOut() throws Exception {
        phone.click(R.id.tv_account);
        phone.waitFor(() -> phone.top(UpdateAccountActivity.class) != null, 5_000);
        submitExpecting("验证码不能为空");
        phone.click(R.id.tv_msg_code1);
        phone.type(R.id.et_msg_code1, code(ShopServer.DEMO_PHONE, ""));
        submitExpecting("手机号不能为空");
        // A 7-digit number fails the format check both when sending a code and on submit.
        phone.type(R.id.et_user_phone, "1390000");
        phone.click(R.id.tv_msg_code2);
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        submitExpecting("手机号格式不对");
        phone.type(R.id.et_user_phone, NEW_PHONE);
        submitExpecting("验证码不能为空");
        phone.click(R.id.tv_msg_code2);
        // The new number's code has type newAccount; a valid change ends on LoginActivity.
        phone.type(R.id.et_msg_code2, code(NEW_PHONE, "newAccount"));
        phone.click(R.id.btn_submit);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 5_000);

        // After the change the stored login is cleared and the server holds a shop under the new
        // number.
        assertFalse(UserInfoUtil.checkLogin());
        assertNotNull(phone.server.shop(NEW_PHONE));
    }
}
