/*
 * Walks a new shop through registration and then the first certification form in one test, from
 * LoginActivity through RegisterActivity and AuthenticationActivity to the map picker, ending back
 * at LoginActivity once the form is submitted. The validation toasts are checked in the order the
 * app tests the fields, so each step fills exactly the field the previous toast named. The test
 * ends by approving the audit on the server and reading the stored shop back to confirm the
 * submitted name and a non-empty logo.
 */
package com.obnoria.fantuanstore.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.map.LocationMapActivity;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.zennedor.qyuilib.base.QyBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A5 register a shop account, then A6 the first shop certification, with the checks of both forms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A number not registered on the server, so registration can succeed; the demo phone is used
     * to reach the already-registered check.
     */
    private static final String NEW_PHONE = "13900000001";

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
     * Polls rather than asserting at once, because some of these checks answer only after a server
     * reply, such as the already-registered one.
     */
    private void clickExpecting(int id, String toast) throws Exception {
        phone.click(id);
        phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    /** Picks a picture in the phone's picker for the row just tapped and waits for it to show. */
    private void pickImage(int row, int image, File picture) throws Exception {
        // Tapping the row starts the picker request that answerPicker then answers with the given
        // file.
        phone.click(row);
        phone.answerPicker(picture);
        // the copy is made off the main thread; then the local copy is shown in the row's image
        phone.waitFor(() -> String.valueOf(phone.view(image).getTag(R.id.qy_image_url)).startsWith("/"), 5_000);
    }

    @Test
    public void registerThenCertifyShopBackToLogin() throws Exception {
        phone.launch();
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 10_000);
        phone.click(R.id.tv_register);
        phone.waitFor(() -> phone.top(RegisterActivity.class) != null, 5_000);

        // A5: the form's checks, then the code (filled in by the app as a debug build does)
        clickExpecting(R.id.tv_next, "手机号不能为空");
        // Five digits fail the format check on the code button.
        phone.type(R.id.et_phone, "12345");
        clickExpecting(R.id.tv_msg_code, "手机号格式不对");
        phone.type(R.id.et_phone, com.obnoria.fantuanstore.server.ShopServer.DEMO_PHONE);
        // The demo phone is already registered, so the code request is refused with a server
        // toast.
        clickExpecting(R.id.tv_msg_code, "该手机号已注册");
        phone.type(R.id.et_phone, NEW_PHONE);
        clickExpecting(R.id.tv_next, "验证码不能为空");
        // isDebug is a static field, so the value set here outlives this activity; it makes the
        // code request fill the code field, which lets the wait below end on a six-character code.
        QyBaseApplication.isDebug = true;
        phone.click(R.id.tv_msg_code);
        phone.waitFor(() -> phone.text(R.id.et_msg_code).length() == 6, 10_000);
        // The countdown label confirms the send succeeded.
        assertEquals("60秒后重发", phone.text(R.id.tv_msg_code));
        clickExpecting(R.id.tv_next, "密码不能为空");
        phone.type(R.id.et_pwd, "abc123");
        // Registering logs the new shop in at once, so checkLogin is already true on the
        // certification screen.
        phone.click(R.id.tv_next);
        phone.waitFor(() -> phone.top(AuthenticationActivity.class) != null, 10_000);
        assertTrue(UserInfoUtil.checkLogin());
        assertEquals(NEW_PHONE, UserInfoUtil.loadUserPhone());

        // A6: the load fills the pickers; submit checks come first
        AuthenticationActivity auth = phone.top(AuthenticationActivity.class);
        // The submit checks only make sense once the loading state has cleared and the pickers
        // hold data.
        phone.waitFor(() -> phone.view(R.id.qy_status_loading).getVisibility() != View.VISIBLE, 10_000);
        clickExpecting(R.id.tv_submit, "商铺logo不能为空");

        // The first tap on the location row asks for location permission; the test answers by hand
        // and denies it.
        phone.click(R.id.re_location);
        phone.waitFor(() -> shadowOf(auth).getLastRequestedPermission() != null, 5_000);
        ShadowActivity.PermissionsRequest asked = shadowOf(auth).getLastRequestedPermission();
        // The result array has one denied entry for each of the two requested location
        // permissions.
        auth.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        phone.waitFor(() -> "没有获取到权限".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        // With both permissions granted at the app level, the next tap gets past the permission
        // step and stops at the missing city.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        clickExpecting(R.id.re_location, "请先选择所属城市");

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.png");
        // A small file in the cache dir serves as the picked picture for all four image rows.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        pickImage(R.id.ll_shop_logo, R.id.shop_logo, picture);
        phone.type(R.id.et_shop_name, "团团小馆");
        clickExpecting(R.id.tv_submit, "商铺类型不能为空");
        phone.click(R.id.re_shop_type);
        // Confirming without moving the wheel keeps the entry it starts on, which the assertion
        // fixes as the shop type.
        phone.tap("确定");
        assertEquals("美食", phone.text(R.id.tv_shop_type));
        pickImage(R.id.re_license, R.id.im_license, picture);
        pickImage(R.id.re_idCard_Z, R.id.im_idCard_Z, picture);
        pickImage(R.id.re_idCard_F, R.id.im_idCard_F, picture);
        // The city is checked only after all four images are present, and the detailed address
        // after the city.
        clickExpecting(R.id.tv_submit, "所在城市不能为空");
        phone.click(R.id.re_city);
        phone.tap("确定");
        assertEquals("北京市", phone.text(R.id.tv_city_name));
        clickExpecting(R.id.tv_submit, "详细地址不能为空");

        // no coordinates yet: the city is geocoded, then the map opens for the pick (result 180)
        phone.click(R.id.re_location);
        phone.waitFor(() -> phone.top(LocationMapActivity.class) != null, 5_000);
        RecyclerView places = phone.view(R.id.recycler);
        phone.waitFor(() -> places.getChildCount() > 0, 10_000);
        // The first place's name is kept so the form's address can be checked to end with it after
        // returning.
        String place = ((TextView) places.getChildAt(0).findViewById(R.id.tvName)).getText().toString();
        places.getChildAt(0).performClick();
        // Picking a place returns to the same AuthenticationActivity instance, compared by
        // reference.
        phone.waitFor(() -> phone.top() == auth, 5_000);
        assertEquals("已获取", phone.text(R.id.tv_location));
        assertTrue(phone.text(R.id.tv_address).endsWith(place));

        // Submitting ends at LoginActivity with no stored login, so the new shop must sign in
        // again.
        phone.click(R.id.tv_submit);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 15_000);
        assertFalse(UserInfoUtil.checkLogin());
        // The audit is approved on the server before the shop is read back.
        phone.server.approveShopAudit(NEW_PHONE);
        JsonObject shop = phone.server.shop(NEW_PHONE);
        assertEquals("团团小馆", shop.get("name").getAsString());
        assertFalse(shop.get("logo").getAsString().isEmpty());
    }
}
