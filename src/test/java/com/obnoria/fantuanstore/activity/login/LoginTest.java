package com.obnoria.fantuanstore.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A1, A2: from the app's start, the splash routes to the login screen, and an SMS-code login reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    @Test
    public void smsLoginFromStartReachesMain() throws Exception {
        phone.launch();
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 10_000);

        phone.click(R.id.tv_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) phone.view(R.id.et_phone)).setText(ShopServer.DEMO_PHONE);
        phone.click(R.id.tv_msg_code);
        EditText code = phone.view(R.id.et_msg_code);
        phone.waitFor(() -> code.getText().length() > 0, 10_000);
        phone.click(R.id.tv_login);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 10_000);

        assertTrue(UserInfoUtil.checkLogin());
    }
}
