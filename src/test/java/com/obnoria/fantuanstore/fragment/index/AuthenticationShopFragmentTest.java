/*
 * Walks the certification tab of ShopInfoActivity through a full cycle against the in-process
 * server. It checks the validation toasts for missing pictures and address, picks pictures through
 * the phone's picker, and chooses a city and a map location. It then submits a modification, sees
 * the pending shade, has the server reject it, and cancels back to the approved form.
 * openCertification and openCertificationPending open the same tab but wait on different signs of
 * readiness: a filled shop name for the editable form, and a visible audit result for the shaded
 * one. audit reads the record through the app's own Retrofit interface, so its values are what the
 * app itself receives.
 */
package com.obnoria.fantuanstore.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.activity.map.LocationMapActivity;
import com.obnoria.fantuanstore.entity.ShopInfoEntity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.zennedor.qyuilib.permission.QyPermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * S5, S6: home → shop logo → ShopInfoActivity's certification tab: the approved form, a modification
 * submitted (pending shade), rejected by the platform (reason shown), then cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationShopFragmentTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        // Each test starts from the home screen, where the shop logo opens ShopInfoActivity.
        phone.home();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    private void openCertification() throws InterruptedException {
        phone.click(R.id.im_logo);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        phone.click(R.id.rb_renzheng);
        // A non-empty shop name shows that the certification record has been loaded into the form.
        phone.waitFor(() -> ((EditText) phone.view(R.id.et_shop_name)).getText().length() > 0, 5_000);
    }

    /** Whether the certification tab's own view is showing (ShopInfoActivity's other tab has a root_view too). */
    private boolean visible(int id) {
        ShopInfoActivity info = phone.top(ShopInfoActivity.class);
        // The lookup is scoped to the fragment tagged authenticationShopFragment, so a view with
        // the same id on the other tab cannot answer. It throws if that fragment or the view is
        // absent.
        View tab = info.getSupportFragmentManager().findFragmentByTag("authenticationShopFragment").getView();
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The certification record as the app reads it (shopAuditQueryByLogin). */
    private ShopInfoEntity.DataBean audit() {
        // blockingFirst runs the call synchronously on the test thread, so the result reflects the
        // server state at the moment of the call.
        return NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit
                .create(LoginInterface.class).getShopInfo().blockingFirst().getData();
    }

    /** Taps a picture field and answers the phone's picker; waits for the local preview. */
    private void pick(int field, int preview) throws Exception {
        phone.click(field);
        phone.answerPicker(Phone.png());
        ImageView view = phone.view(preview);
        // The preview's qy_image_url tag starts with a slash once it holds a local file path,
        // which marks the pick as done. Before that, String.valueOf turns a missing tag into
        // "null", which does not match.
        phone.waitFor(() -> String.valueOf(view.getTag(R.id.qy_image_url)).startsWith("/"), 5_000);
    }

    @Test
    public void modifySubmitRejectAndCancel() throws Exception {
        openCertification();
        assertEquals("饭团示范店", ((EditText) phone.view(R.id.et_shop_name)).getText().toString());
        assertTrue(visible(R.id.root_view));
        // An approved record shows the editable form with neither the give-up button nor the
        // pending shade.
        assertTrue(!visible(R.id.tv_give_up) && !visible(R.id.re_shade));

        // Validation stops at the first missing field in order: with nothing picked it reports the
        // logo, and once the logo is set it reports the licence.
        phone.click(R.id.tv_confirm);
        assertEquals("商铺logo不能为空", ShadowToast.getTextOfLatestToast());
        pick(R.id.ll_shop_logo, R.id.shop_logo);
        phone.click(R.id.tv_confirm);
        assertEquals("营业执照不能为空", ShadowToast.getTextOfLatestToast());
        pick(R.id.re_license, R.id.im_license);
        pick(R.id.re_idCard_Z, R.id.im_idCard_Z);
        pick(R.id.re_idCard_F, R.id.im_idCard_F);
        ((EditText) phone.view(R.id.et_shop_name)).setText("饭团二店");

        // Another city clears the location; the map gives a new one.
        phone.click(R.id.re_city);
        // Choosing the second entry of the first wheel switches the city. That resets the location
        // to 请选择, so the address check fails until the map is used.
        phone.wheels().get(0).setValue(1);
        phone.tap("确定");
        assertEquals("上海市", ((TextView) phone.view(R.id.tv_city_name)).getText().toString());
        assertEquals("请选择", ((TextView) phone.view(R.id.tv_location)).getText().toString());
        phone.click(R.id.tv_confirm);
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        // The location permissions are granted on the shadow application before the map screen is
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(QyPermissionUtil.location_permissions);
        phone.click(R.id.re_location);
        phone.waitFor(() -> phone.top(LocationMapActivity.class) != null, 5_000);
        RecyclerView nearby = phone.view(R.id.recycler);
        phone.waitFor(() -> nearby.getChildCount() > 0, 5_000);
        // Tapping the first nearby place returns to ShopInfoActivity with the location shown as
        // 已获取 and the address filled in. The address is kept to compare with the submitted record.
        nearby.getChildAt(0).performClick();
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        assertEquals("已获取", ((TextView) phone.view(R.id.tv_location)).getText().toString());
        String address = ((TextView) phone.view(R.id.tv_address)).getText().toString();

        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 5_000);
        // After submitting, the record the app reads has audit 2 with the new name. Its logo is
        // already an uploaded upload/ path, and its address is the one chosen on the map.
        ShopInfoEntity.DataBean pending = audit();
        assertEquals(2, pending.getAudit());
        assertEquals("饭团二店", pending.getName());
        assertTrue(pending.getLogo().startsWith("upload/"));
        assertEquals(address, pending.getAddress());
        // Submitting the modification leaves the user logged in.
        assertTrue(UserInfoUtil.checkLogin());

        openCertificationPending();
        // With a pending modification the shade shows and the form root is hidden.
        assertTrue(visible(R.id.re_shade) && !visible(R.id.root_view));
        assertEquals("审核结果：待审核", ((TextView) phone.view(R.id.tv_audio)).getText().toString());
        // Closing ShopInfoActivity means the next open goes through a new instance after the
        // server-side rejection.
        phone.top().finish();
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 5_000);

        // The rejection reason replaces the status text after 审核结果：.
        phone.server.rejectShopAudit(ShopServer.DEMO_PHONE, "营业执照不清晰");
        openCertification();
        assertEquals("审核结果：营业执照不清晰", ((TextView) phone.view(R.id.tv_audio)).getText().toString());
        phone.click(R.id.tv_give_up);
        assertTrue(phone.shows("是否取消修改?"));
        // Confirms the 是否取消修改? dialog. The form then returns to the approved name, and both the
        // give-up button and the audit text are hidden.
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> "饭团示范店".equals(((EditText) phone.view(R.id.et_shop_name)).getText().toString())
                && !visible(R.id.tv_give_up) && !visible(R.id.tv_audio), 5_000);
        // After cancelling, the record is back at audit 1, the state the test started from.
        assertEquals(1, audit().getAudit());
    }

    /**
     * Waits on the audit text instead of the shop name, because in the pending state the shade is
     * shown and the form root is hidden.
     */
    private void openCertificationPending() throws InterruptedException {
        phone.click(R.id.im_logo);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        phone.click(R.id.rb_renzheng);
        phone.waitFor(() -> visible(R.id.tv_audio), 5_000);
    }
}
