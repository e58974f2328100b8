/*
 * Tests the home tab of MainActivity against the local ShopServer: dashboard figures and
 * pull-to-refresh, the date-range statistics and their checks, QR scanning by camera and from a
 * picked image with each refusal, the certification gate and the deposit notice, settings and shop
 * info, recreation with another tab open, the one-time agreement, and the automatic update and
 * notification prompts. Orders, comments and shop data are put on the server before home opens,
 * because the figures are read when it loads or refreshes. openHome grants camera and storage
 * permissions and sets the agreement flag before launch. loginNewShop registers an uncertified
 * shop through the registration API with a timestamp-based MD5 secret.
 */
package com.obnoria.fantuanstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obnoria.fantuanstore.activity.index.GoodsOrderDetailsActivity;
import com.obnoria.fantuanstore.activity.index.QyRCodeActivity;
import com.obnoria.fantuanstore.activity.index.SetingsActivity;
import com.obnoria.fantuanstore.activity.index.SetmealOrderDetailsActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.activity.index.UnLineOrderDetailsActivity;
import com.obnoria.fantuanstore.fragment.index.BasicsShopInfoFragment;
import com.obnoria.fantuanstore.util.QRCodeUtil;
import com.xuexiang.xqrcode.ui.CaptureFragment;
import com.zennedor.qyuilib.activity.ShowImageActivity;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.SharedUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.obnoria.fantuanstore.util.TimeFormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Section B: the home screen (IndexFragment, the home tab of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /**
     * Recreated before every test in boot; server setup through phone.server must come before the
     * screen that reads it opens.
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

    /** Opens the main screen (home tab) with camera and file permissions held, and waits for the home data. */
    private void openHome(boolean agreementSeen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The preference records whether the agreement still needs showing, hence the negation of
        // agreementSeen.
        SharedUtils.setParam("isShowAgreement", !agreementSeen);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A non-empty shop name marks the home data as loaded.
        phone.waitFor(() -> phone.text(R.id.tv_shop_name).length() > 0, 10_000);
    }

    /** Registers a new shop (not certified) on the server and saves its login as the app does after registering. */
    private void loginNewShop(String account) throws Exception {
        // The server's current timestamp is part of the secret, so it is fetched first with the
        // same account.
        String ts = phone.api("GET", "commonApi/getCurSysTimestamp?phone=" + account, null).get("data").getAsString();
        // The digest covers account, timestamp and a fixed suffix, in that order.
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((account + ts + "riceBallLive").getBytes("UTF-8"));
        StringBuilder secret = new StringBuilder();
        for (byte b : md5) {
            // %02x keeps leading zeros, so each of the 16 bytes gives exactly two lowercase hex
            // characters (byte 0x0a gives "0a") and the secret is 32 characters long.
            secret.append(String.format("%02x", b));
        }
        // The code request returns the code itself in data, which the register call then passes
        // back.
        String code = phone.api("GET", "commonApi/getMsgCode?type=register&account=" + account + "&secret=" + secret, null)
                .get("data").getAsString();
        JsonObject data = phone.api("PUT", "shopHomeApi/shopRegister?account=" + account
                + "&password=123456&msgCode=" + code, null).getAsJsonObject("data");
        // Only the login is stored locally; the shop stays uncertified on the server, so home
        // shows the certification gate.
        UserInfoUtil.saveUserInfo(data.get("token").getAsString(), data.get("id").getAsString(), account);
    }

    /** B1: from the start with a stored login, the dashboard shows the shop and its figures; pulling down reloads them. */
    @Test
    public void dashboardFromStartAndPullToRefresh() throws Exception {
        phone.logIn();
        ShopServer s = phone.server;
        // Four orders of different types; the assertions below fix which figure row counts each of
        // them.
        s.addOrder(ShopServer.DEMO_PHONE, "twoGroup", 1, 30);
        s.addOrder(ShopServer.DEMO_PHONE, "setMeal", 2, 50);
        s.addOrder(ShopServer.DEMO_PHONE, "unLine", 2, 100);
        s.addOrder(ShopServer.DEMO_PHONE, "secKill", 0, 20);
        s.addComment(ShopServer.DEMO_PHONE, "小明", 8, "好吃", "");
        SharedUtils.setParam("isShowAgreement", false);
        phone.launch();
        phone.waitFor(() -> phone.top(MainActivity.class) != null && phone.text(R.id.tv_shop_name).length() > 0, 10_000);

        // Row 4 shows 0 for the secKill order added here, and changes only after the one added
        // before the pull.
        assertEquals("饭团示范店", phone.text(R.id.tv_shop_name));
        assertEquals("1", phone.text(R.id.tv_order_num_1));
        assertEquals("￥30.00", phone.text(R.id.tv_price_1));
        assertEquals("1", phone.text(R.id.tv_order_num_2));
        assertEquals("￥95.00", phone.text(R.id.tv_price_3));
        assertEquals("0", phone.text(R.id.tv_order_num_4));
        assertEquals("1条", phone.text(R.id.tv_comment_number));
        // The home load also stores the shop's certification status (1) and deposit status (0)
        // locally.
        assertEquals(1, UserInfoUtil.loadShopAuthenticationStatus());
        assertEquals(0, UserInfoUtil.loadShopPayBailStatus());

        s.addOrder(ShopServer.DEMO_PHONE, "secKill", 1, 20);
        // A 600-pixel pull on the refresh layout reloads the figures, picking up the order added
        // after the first load.
        Phone.pull(phone.view(R.id.refresh_layout), 600);
        phone.waitFor(() -> phone.text(R.id.tv_order_num_4).equals("1"), 10_000);
        assertEquals("￥20.00", phone.text(R.id.tv_price_4));
    }

    /** Turns the year wheel of the open date picker by delta, then taps 确定 (once the home shows again after a search). */
    private void pickYear(int delta) throws Exception {
        // Waits for the dialog's 确定 so the wheels exist, then takes the first wheel as the year.
        phone.waitFor(() -> Phone.find(phone.top().getWindow().getDecorView(), "确定") != null, 5_000);
        NumberPicker year = phone.wheels().get(0);
        // Turns the wheel as a user would, to its current value plus delta.
        Phone.turn(year, year.getValue() + delta);
        phone.tap("确定");
    }

    /**
     * Parses a yyyy.MM.dd label, subtracts whole years with Calendar and formats it back, so the
     * expected text matches the pickers' labels.
     */
    private static String yearsAgo(String day, int years) {
        Calendar c = Calendar.getInstance();
        c.setTime(TimeFormatUtil.string2date(day, "yyyy.MM.dd"));
        c.add(Calendar.YEAR, -years);
        return TimeFormatUtil.date2string(c.getTime(), "yyyy.MM.dd");
    }

    /** B2: the date pickers re-query the order statistics for the range and refuse a start after the end. */
    @Test
    public void dateRangeStatistics() throws Exception {
        phone.logIn();
        phone.server.addOrder(ShopServer.DEMO_PHONE, "twoGroup", 1, 30);
        openHome(true);
        // Today's order counts in the default range; both default labels are kept for the
        // comparisons after the refresh.
        phone.waitFor(() -> phone.text(R.id.tv_order_num_1).equals("1"), 5_000);
        String weekAgo = phone.text(R.id.tv_start_time);
        String today = phone.text(R.id.tv_end_time);

        // Moving the start back a year first keeps the start before the end; moving the end back a
        // year then excludes today's order, so the count drops to 0.
        phone.click(R.id.tv_start_time);
        pickYear(-1);
        assertEquals(yearsAgo(weekAgo, 1), phone.text(R.id.tv_start_time));
        phone.click(R.id.tv_end_time);
        pickYear(-1);
        assertEquals(yearsAgo(today, 1), phone.text(R.id.tv_end_time));
        phone.waitFor(() -> phone.text(R.id.tv_order_num_1).equals("0"), 5_000);
        assertEquals("￥0.00", phone.text(R.id.tv_price_1));

        // The start moved forward a year lies after the end (a year ago), so it is refused and the
        // label is unchanged.
        phone.click(R.id.tv_start_time);
        pickYear(1);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(yearsAgo(weekAgo, 1), phone.text(R.id.tv_start_time));
        // The end moved back another year lies before the start, so it is refused as well.
        phone.click(R.id.tv_end_time);
        pickYear(-1);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(yearsAgo(today, 1), phone.text(R.id.tv_end_time));

        ((TextView) phone.view(R.id.tv_start_time)).setText("");
        // With the start label emptied directly, opening the end picker is refused with 请选择开始时间.
        phone.click(R.id.tv_end_time);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        // Pull-to-refresh restores both default labels and the count of 1.
        Phone.pull(phone.view(R.id.refresh_layout), 600);
        phone.waitFor(() -> phone.text(R.id.tv_order_num_1).equals("1") && phone.text(R.id.tv_end_time).equals(today), 5_000);
        assertEquals(weekAgo, phone.text(R.id.tv_start_time));
    }

    /** Opens the scanner from the home menu. */
    private QyRCodeActivity openScanner() throws Exception {
        // Tapping the menu text opens the scanner when camera permission is held.
        phone.tap("扫一扫");
        phone.waitFor(() -> phone.top(QyRCodeActivity.class) != null, 5_000);
        return phone.top(QyRCodeActivity.class);
    }

    /** The camera reads text (null: reads nothing); back on home after the scanner closes. */
    private void cameraReads(String text) throws Exception {
        QyRCodeActivity scanner = openScanner();
        // handleDecode is called on the capture fragment directly, with a QR result carrying the
        // text or with null for a read that found nothing.
        CaptureFragment camera = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.re_content);
        camera.handleDecode(text == null ? null : new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        // Waits only until the scanner is no longer on top, whichever screen or toast follows.
        phone.waitFor(() -> phone.top() != scanner, 5_000);
    }

    /** B3: a camera scan of a set-meal order opens its detail with write-off enabled. */
    @Test
    public void scanOrderWithCamera() throws Exception {
        phone.logIn();
        String id = phone.server.addOrder(ShopServer.DEMO_PHONE, "setMeal", 1, 50);
        openHome(true);
        // Order codes carry the fantuan- prefix before the order id; plain text is echoed as a
        // toast instead, as scanChecks shows.
        cameraReads("fantuan-" + id);
        phone.waitFor(() -> phone.top(SetmealOrderDetailsActivity.class) != null, 5_000);
        View writeOff = phone.view(R.id.tv_hexiao);
        // Write-off is polled because it shows only once the detail has loaded.
        phone.waitFor(() -> writeOff.getVisibility() == View.VISIBLE, 5_000);
        assertEquals(id, phone.top().getIntent().getStringExtra("id"));
    }

    /** B3: a QR picture picked from the album is decoded and opens the goods order's detail. */
    @Test
    public void scanOrderFromPickedImage() throws Exception {
        phone.logIn();
        String id = phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 1, 20);
        openHome(true);
        // Encodes the same order text into a 400 by 400 PNG in the cache dir, which the album
        // picker then hands back.
        Bitmap qr = QRCodeUtil.createQRCodeBitmap("fantuan-" + id, 400, 400, "UTF-8", "H", "5", Color.BLACK, Color.WHITE);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order_qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openScanner();
        // The photo button on the scanner opens the album; the picked image is decoded and leads
        // to the goods order detail.
        phone.click(R.id.tv_photo);
        phone.answerPicker(png);
        phone.waitFor(() -> phone.top(GoodsOrderDetailsActivity.class) != null, 10_000);
        View writeOff = phone.view(R.id.tv_hexiao);
        phone.waitFor(() -> writeOff.getVisibility() == View.VISIBLE, 5_000);
    }

    /** B3 checks: camera refused, other text, no code, an invalid, expired or other shop's order; an offline order opens its own detail. */
    @Test
    public void scanChecks() throws Exception {
        // Another shop is registered first so an order can belong to it; logIn then switches the
        // stored login to the demo shop.
        loginNewShop("13811112222");
        String others = phone.server.addOrder("13811112222", "setMeal", 1, 10);
        phone.logIn();
        String expired = phone.server.addOrder(ShopServer.DEMO_PHONE, "activityMeal", 1, 10);
        phone.server.expireOrder(expired);
        String unLine = phone.server.addOrder(ShopServer.DEMO_PHONE, "unLine", 0, 10);
        openHome(true);

        // With the camera denied, tapping scan makes the index fragment add a permission fragment,
        // found among its child fragments and answered with every permission denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        phone.tap("扫一扫");
        phone.run(300);
        Fragment asking = null;
        for (Fragment f : phone.top(MainActivity.class).getSupportFragmentManager().findFragmentByTag("index").getChildFragmentManager().getFragments()) {
            if (f instanceof QyPermissionUtil.PermissionFragment) asking = f;
        }
        assertNotNull(asking);
        // One denied entry per requested camera permission, matching the array length.
        int[] refused = new int[QyPermissionUtil.camera_permissions.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(0x51, QyPermissionUtil.camera_permissions, refused);
        assertEquals("没有获取到相机权限", ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.top(MainActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Each scan outcome in turn: plain text echoed, nothing read gives the library's error
        // string, then an unknown id, another shop's order and an expired order, each refused with
        // its own toast while MainActivity stays.
        cameraReads("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        cameraReads(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.xqrcode_error), ShadowToast.getTextOfLatestToast());
        cameraReads("fantuan-999999");
        phone.waitFor(() -> "该订单已失效".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        cameraReads("fantuan-" + others);
        phone.waitFor(() -> "订单不属于本商铺".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        cameraReads("fantuan-" + expired);
        phone.waitFor(() -> "该订单已过期".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        assertNotNull(phone.top(MainActivity.class));
        // An offline order opens UnLineOrderDetailsActivity instead of the set-meal or goods
        // detail.
        cameraReads("fantuan-" + unLine);
        phone.waitFor(() -> phone.top(UnLineOrderDetailsActivity.class) != null, 5_000);
    }

    /** B3: a scan while the home data has not loaded (the phone was offline then) is refused as not this shop's, with no crash. */
    @Test
    public void scanBeforeHomeLoaded() throws Exception {
        phone.logIn();
        String id = phone.server.addOrder(ShopServer.DEMO_PHONE, "setMeal", 1, 50);
        // Offline at launch, the home data never loads; the network error toast confirms that
        // before the phone goes back online.
        phone.online(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedUtils.setParam("isShowAgreement", false);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        String offline = RuntimeEnvironment.getApplication().getString(R.string.network_error_tip);
        phone.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()), 10_000);
        phone.online(true);

        // With no home data loaded, a valid order of this shop is still refused as not belonging
        // to it, and the app keeps running.
        cameraReads("fantuan-" + id);
        phone.waitFor(() -> "订单不属于本商铺".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        assertNotNull(phone.top(MainActivity.class));
    }

    /**
     * True only while the latest dialog is open and the text is on screen; ShadowDialog keeps just
     * the latest dialog.
     */
    private boolean dialogShows(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && phone.shows(text);
    }

    /** The auth gate (WarningDialog): a shop not certified is asked to certify; 取消 only closes, 确定 opens certification. */
    @Test
    public void authGateLeadsToCertification() throws Exception {
        loginNewShop("13811113333");
        openHome(true);
        // An uncertified new shop has no name yet and certification status 0.
        assertEquals("暂无名称", phone.text(R.id.tv_shop_name));
        assertEquals(0, UserInfoUtil.loadShopAuthenticationStatus());

        // Both 评价 and 收款 are gated: cancel closes the dialog and stays on home, while confirm
        // opens ShopInfoActivity at position 1 with the certification tab checked.
        phone.tap("评价");
        assertTrue(dialogShows("请先到个人中心进行商铺认证，是否认证？"));
        phone.click(R.id.tv_cancel);
        phone.run(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(phone.top(MainActivity.class));

        phone.tap("收款");
        assertTrue(dialogShows("请先到个人中心进行商铺认证，是否认证？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, phone.top().getIntent().getIntExtra("position", 0));
        assertTrue(((android.widget.RadioButton) phone.view(R.id.rb_renzheng)).isChecked());
    }

    /** B6: a certified shop's 保证金 shows the deposit notice, which opens nothing. */
    @Test
    public void depositNotice() throws Exception {
        phone.logIn();
        openHome(true);
        // A certified shop gets the deposit notice, and confirming it opens nothing new.
        phone.click(R.id.tv_baozheng);
        assertTrue(dialogShows("请联系平台缴纳保证金"));
        phone.click(R.id.tv_confirm);
        phone.run(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(phone.top(MainActivity.class));
    }

    /**
     * B7 and S13: settings open with the shop's info and check for updates by hand; the logo opens shop info, whose
     * description's tapped image opens the viewer on the image list read back from the HTML (WebViewUtil).
     */
    @Test
    public void settingsAndShopInfoFromHome() throws Exception {
        phone.logIn();
        String far = "http://img.example/b.png?w=1&h=2";
        // The description is posted URL-encoded as a form body before home opens: a text item, a
        // relative upload path and an absolute image URL.
        phone.api("POST", "shopHomeApi/shopInfoUpdate", "description=" + java.net.URLEncoder.encode("[{\"type\":\"text\",\"content\":\"<好店>\"},"
                + "{\"type\":\"images\",\"content\":\"upload/a.png\"},{\"type\":\"images\",\"content\":\"" + far + "\"}]", "UTF-8"));
        openHome(true);

        phone.click(R.id.im_setings);
        phone.waitFor(() -> phone.top(SetingsActivity.class) != null, 5_000);
        // Settings show version 1.0 and a checked status switch; the manual update check must
        // report the current version as the latest.
        assertEquals("1.0", ((TextView) phone.view(R.id.tvVersion)).getText().toString());
        assertTrue(((android.widget.CheckedTextView) phone.view(R.id.ct_status)).isChecked());
        phone.tap("检查更新");
        phone.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        phone.click(R.id.im_back);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 5_000);

        phone.click(R.id.im_logo);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 5_000);
        assertTrue(((android.widget.RadioButton) phone.view(R.id.rb_jichu)).isChecked());
        BasicsShopInfoFragment info = (BasicsShopInfoFragment) phone.top(ShopInfoActivity.class)
                .getSupportFragmentManager().findFragmentByTag("basicsShopInfoFragment");
        phone.waitFor(() -> phone.shows("欢迎光临"), 5_000);
        // callBack is invoked with the absolute URL as if that image were tapped; the viewer must
        // open at index 1 of the list read from the HTML, with the relative path prefixed by
        // Api.HOST.
        info.callBack(far);
        phone.waitFor(() -> phone.top(ShowImageActivity.class) != null, 5_000);
        Intent viewer = phone.top().getIntent();
        List<String> urls = viewer.getStringArrayListExtra("qy_image_urls");
        assertEquals(java.util.Arrays.asList(com.obnoria.fantuanstore.Api.HOST + "upload/a.png", far), urls);
        assertEquals(1, viewer.getIntExtra("qy_image_position", -1));
    }

    /** B1: turned with the goods tab open, the main screen comes back on the home tab alone. */
    @Test
    public void rotationShowsOneTab() throws Exception {
        phone.home();
        phone.click(R.id.rb_goods);
        phone.run(300);
        // recreate returns the new MainActivity; afterwards the goods fragment must be hidden and
        // index visible, so only one tab shows.
        MainActivity main = (MainActivity) phone.recreate();
        phone.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("goods").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("index").isVisible());
    }

    /** B8: the first home shows the agreement once; both buttons only close it. */
    @Test
    public void agreementShownOnce() throws Exception {
        phone.logIn();
        openHome(false);
        // The agreement shows on the first home and the flag is cleared at once, before any button
        // is tapped.
        phone.waitFor(() -> dialogShows("商家服务协议"), 5_000);
        assertEquals(false, SharedUtils.getParam("isShowAgreement", true));
        phone.click(R.id.tv_confirm);
        phone.run(200);
        // Either button only closes the dialog; MainActivity remains on top.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(phone.top(MainActivity.class));
    }

    /** BG4: home checks for an update by itself and offers the server's newer version. */
    @Test
    public void updatePromptFromHome() throws Exception {
        phone.logIn();
        // A server version of 2.0 is above the app's 1.0, so home prompts by itself with the
        // server's release notes.
        phone.server.setLatestVersion("2.0");
        openHome(true);
        phone.waitFor(() -> dialogShows("是否升级到2.0版本？"), 5_000);
        assertTrue(phone.shows("修复已知问题"));
    }

    /** BG5: with notifications off, home opens the system's notification settings for the app. */
    @Test
    public void notificationPermissionPrompt() throws Exception {
        phone.logIn();
        // With notifications disabled in the shadow manager, home starts the app notification
        // settings for this package.
        shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        openHome(true);
        Intent asked = phone.external();
        assertNotNull(asked);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), asked.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
