/*
 * Two scenarios, each on a logged-in Phone with set meals seeded through GoodsSteps and opened
 * from the goods tab into the campaign screen. The first walks the screen's checks in order: the
 * switch needs dates, the end picker needs a start date, and the end may not precede the start. It
 * then checks the values stored on the server. The second sets up a rejected and an approved
 * campaign on the server before the app loads them, then withdraws one and closes the other.
 */
package com.obnoria.fantuanstore.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** G9: a flash-sale campaign applied for with its two dates, withdrawn after a rejection, closed. */
@RunWith(RobolectricTestRunner.class)
public class ApplyActiveActivityTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        // Logging in during boot is needed because GoodsSteps seeds through the app's own network
        // client as the logged-in shop.
        phone.logIn();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    @Test
    public void appliesWithTheTwoDates() throws Exception {
        String id = GoodsSteps.seedSetMeal(phone, "双人套餐");
        MainActivity main = phone.home();
        GoodsSteps.openSetMeal(phone, main, "双人套餐");
        openCampaign();

        // With no dates set, the switch opens a dialog instead of applying; tv_cancel dismisses
        // it.
        phone.click(R.id.ct_status);
        assertTrue(phone.shows("请选择抢购结束时间！"));
        phone.click(R.id.tv_cancel);
        phone.click(R.id.tv_end_time);
        assertEquals("请先选择抢购时间", ShadowToast.getTextOfLatestToast());

        // The expected day is today plus one year as yyyy-MM-dd, e.g. a test run on March 5
        // expects March 5 of next year, which the picker yields when only its year wheel moves.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
        phone.click(R.id.tv_start_time);
        NumberPicker year = phone.wheels().get(0);
        // Only the year wheel moves, one step; the other wheels stay on their defaults.
        Phone.turn(year, year.getValue() + 1);
        phone.tap("确定");
        assertEquals(day, phone.text(R.id.tv_start_time));
        phone.click(R.id.ct_status);
        assertTrue(phone.shows("请选择使用结束时间！"));
        phone.click(R.id.tv_cancel);
        phone.click(R.id.tv_end_time);
        // Confirming the untouched end picker gives an end before the start a year out, so a toast
        // appears and the field stays empty.
        phone.tap("确定");
        assertEquals("结束时间不能小于抢购时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", phone.text(R.id.tv_end_time));
        phone.click(R.id.tv_end_time);
        year = phone.wheels().get(0);
        // Moving the end year by the same step makes the end equal to the start, which is
        // accepted.
        Phone.turn(year, year.getValue() + 1);
        phone.tap("确定");
        assertEquals(day, phone.text(R.id.tv_end_time));

        phone.click(R.id.ct_status);
        phone.waitFor(() -> phone.shows("申请参加活动"), 10_000);
        assertTrue(((CheckedTextView) phone.view(R.id.ct_status)).isChecked());
        JsonObject g = phone.server.goods(id);
        // Both dates are stored as the picked day at 23:59:59, with audit 2.
        assertEquals(2, g.get("audit").getAsInt());
        assertEquals(day + " 23:59:59", g.get("finalBuyTime").getAsString());
        assertEquals(day + " 23:59:59", g.get("finalUseTime").getAsString());
        // the dates are locked while the switch is on
        phone.click(R.id.tv_start_time);
        // No wheels appear after the tap, so no picker opened.
        assertTrue(phone.wheels().isEmpty());

        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);
        phone.click(R.id.re_base_edit);
        // Once the goods are under audit, the detail screen refuses base editing with a dialog.
        assertTrue(phone.shows("该商品正在参与活动，或者待审核，不能进行编辑"));
    }

    @Test
    public void withdrawsRejectedAndClosesRunning() throws Exception {
        String rejected = GoodsSteps.seedSetMeal(phone, "被拒套餐");
        // The application goes in through the API (auditState 1), and the rejection or approval is
        // set on the server before the home screen first loads.
        GoodsSteps.apply(rejected);
        phone.server.rejectActivity(rejected, "图片不清晰");
        String running = GoodsSteps.seedSetMeal(phone, "秒杀套餐");
        GoodsSteps.apply(running);
        phone.server.approveActivity(running);
        MainActivity main = phone.home();

        GoodsSteps.openSetMeal(phone, main, "被拒套餐");
        openCampaign();
        phone.waitFor(() -> phone.shows("图片不清晰"), 10_000);
        assertFalse(((CheckedTextView) phone.view(R.id.ct_status)).isChecked());
        // A rejected campaign shows its reason, leaves the switch off and offers tv_cancel to
        // withdraw.
        assertEquals(View.VISIBLE, phone.view(R.id.tv_cancel).getVisibility());
        phone.click(R.id.tv_cancel);
        phone.waitFor(() -> phone.shows("取消活动申请"), 10_000);
        // Withdrawing sets audit to -1 on the server.
        assertEquals(-1, phone.server.goods(rejected).get("audit").getAsInt());
        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null, 10_000);
        // Two backs return to the same MainActivity, so the second set meal is opened from the
        // list already loaded.
        phone.top().onBackPressed();
        phone.waitFor(() -> phone.top(MainActivity.class) != null, 10_000);

        GoodsSteps.openSetMeal(phone, main, "秒杀套餐");
        openCampaign();
        phone.waitFor(() -> phone.shows("活动审核通过"), 10_000);
        assertTrue(((CheckedTextView) phone.view(R.id.ct_status)).isChecked());
        phone.click(R.id.ct_status);
        // Turning off an approved campaign asks for confirmation first; tv_confirm accepts it.
        assertTrue(phone.shows("关闭活动后再次开启将重新审核商品信息，是否继续？"));
        phone.click(R.id.tv_confirm);
        phone.waitFor(() -> phone.shows("关闭活动"), 10_000);
        assertFalse(((CheckedTextView) phone.view(R.id.ct_status)).isChecked());
        // After closing, the start date is cleared and the server holds auditState 0 and
        // activityState 2.
        assertEquals("", phone.text(R.id.tv_start_time));
        JsonObject g = phone.server.goods(running);
        assertEquals(0, g.get("auditState").getAsInt());
        assertEquals(2, g.get("activityState").getAsInt());
    }

    /**
     * Waits for the screen and its title, runs 500 ms more, then asserts there is no 确定 button,
     * i.e. no date picker opens by itself when the screen is entered.
     */
    private void openCampaign() throws Exception {
        phone.click(R.id.re_apply_active);
        phone.waitFor(() -> phone.top(ApplyActiveActivity.class) != null && phone.shows("申请活动"), 10_000);
        phone.run(500);
        assertNull(Phone.find(phone.top().getWindow().getDecorView(), "确定"));
    }
}
