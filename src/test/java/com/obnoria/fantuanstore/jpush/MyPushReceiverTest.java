/*
 * Drives the app's push handling through the JPush stub and checks the results in two places: the
 * alias broadcasts recorded by the Robolectric application shadow, and the stub's private alias
 * field, read by reflection. The first test logs in with an SMS code and checks that the alias
 * equals the user id. It then injects failed alias reports and uses the main looper's clock to
 * show that exactly one retry follows, ten seconds later. Finally it logs out and checks the alias
 * is cleared. The second test sends a notification-opened report and waits for the home tab to
 * show refreshed order income. Each test boots a new Phone before and shuts it down after.
 */
package com.obnoria.fantuanstore.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.activity.index.SetingsActivity;
import com.obnoria.fantuanstore.activity.login.LoginActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BG1, BG2: the push alias through the JPush stand-in, and a tapped push notification. */
@RunWith(RobolectricTestRunner.class)
public class MyPushReceiverTest {

    private Phone phone;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /** The alias results the push SDK reported to the app, as "sequence:alias:error". */
    private List<String> aliasResults() {
        // The list holds every alias broadcast seen so far, in send order, including the ones the
        // test itself sent, because the shadow records all broadcasts.
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (JPushInterface.TYPE_ALIAS.equals(i.getStringExtra(JPushInterface.EXTRA_TYPE))) {
                // A missing sequence or error code shows as -1, so a successful report for
                // sequence 1003 and user 42 reads "1003:42:0".
                out.add(i.getIntExtra(JPushInterface.EXTRA_SEQUENCE, -1) + ":" + i.getStringExtra(JPushInterface.EXTRA_ALIAS)
                        + ":" + i.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, -1));
            }
        }
        return out;
    }

    /** The alias the push SDK stand-in keeps for this device. */
    private static String alias() throws Exception {
        // Reads the stub's private static alias; it is null once deleteAlias has run.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        return (String) alias.get(null);
    }

    /**
     * Sends the same broadcast that the stub's report sends, with the sequence fixed at 1003, so
     * the app's receiver treats it as a report from the SDK.
     */
    private void sdkReports(String type, String key, String value, int errorCode) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TYPE, type).putExtra(JPushInterface.EXTRA_SEQUENCE, 1003)
                .putExtra(key, value).putExtra(JPushInterface.EXTRA_ERROR_CODE, errorCode));
    }

    @Test
    public void aliasSetAtLoginRetriedAfterAnErrorDeletedAtLogout() throws Exception {
        phone.launch(new Intent(app, LoginActivity.class));
        ((EditText) phone.view(R.id.et_phone)).setText(ShopServer.DEMO_PHONE);
        phone.click(R.id.tv_msg_code);
        EditText code = phone.view(R.id.et_msg_code);
        phone.waitFor(() -> code.getText().length() > 0, 10_000);
        phone.click(R.id.tv_login);
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 10_000);
        String id = UserInfoUtil.loadUserId();
        // Login is expected to have called setAlias with the loaded user id.
        assertEquals(id, alias());

        // One failure names the user id and one carries the text "null"; together they must lead
        // to a single retry.
        sdkReports(JPushInterface.TYPE_ALIAS, JPushInterface.EXTRA_ALIAS, id, 6014);
        sdkReports(JPushInterface.TYPE_ALIAS, JPushInterface.EXTRA_ALIAS, "null", 6014);
        // Runs the receiver's handling now, so anything sent at once is counted before the clock
        // moves.
        shadowOf(Looper.getMainLooper()).idle();
        // The count already includes the login report and the two injected ones.
        int reported = aliasResults().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // After 9 seconds no retry has been sent yet.
        assertEquals(reported, aliasResults().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At the 10-second mark the retry succeeds and reports sequence 1003 with the user id as
        // alias.
        assertEquals("1003:" + id + ":0", aliasResults().get(reported));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Twenty more seconds bring no further alias report.
        assertEquals(reported + 1, aliasResults().size());

        // The settings icon is looked up afresh each time, since it may not exist until the home
        // screen is built.
        phone.waitFor(() -> phone.view(R.id.im_setings) != null && phone.view(R.id.im_setings).isShown(), 10_000);
        phone.click(R.id.im_setings);
        phone.waitFor(() -> phone.top(SetingsActivity.class) != null, 10_000);
        phone.click(R.id.tv_logOut);
        // Logging out needs the confirm dialog before anything happens.
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.top(LoginActivity.class) != null, 10_000);
        assertNull(alias());
    }

    @Test
    public void aTappedNotificationOpensTheHomeTabAndRefreshesIt() throws Exception {
        phone.home();
        // Starts on the order tab so that the notification tap must switch tabs.
        phone.click(R.id.rb_order);
        assertTrue(((CheckedTextView) phone.view(R.id.rb_order)).isChecked());
        // The order is added on the fake server after the home data was loaded, so only a reload
        // can show it.
        phone.server.addOrder(ShopServer.DEMO_PHONE, "secKill", 2, 100);

        sdkReports(JPushInterface.TYPE_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"type\":\"order\"}", 0);
        // The income total changes to this value only when the home data is fetched again after
        // the tap.
        phone.waitFor(() -> "￥95.00".equals(((TextView) phone.view(R.id.tv_income_total)).getText().toString()), 10_000);
        assertTrue(((CheckedTextView) phone.view(R.id.rb_index)).isChecked());
        assertTrue(phone.view(R.id.tv_income_total).isShown());
    }
}
