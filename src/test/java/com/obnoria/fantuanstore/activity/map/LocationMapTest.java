/*
 * Exercises the map pickers against the DeviceFix position and the local server: the nearby list
 * and keyword search in LocationMapActivity opened from the certification tab of ShopInfoActivity,
 * the search history shown as tags and kept in HistoryUtil, the result handed back to the form, a
 * failed nearby search, centring on a city's geocode when no coordinates are saved, and
 * LoctionActivity's point picker with and without a city range. Before each test, boot starts a
 * fresh phone, clears the HistoryUtil singleton and grants both location permissions, so no
 * permission prompt interrupts the flows.
 */
package com.obnoria.fantuanstore.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.DeviceFix;
import com.amap.api.maps.MapView;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.db.HistoryUtil;
import com.obnoria.fantuanstore.util.startLocationUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** M1, M2: the shop's location picked on the map from the certification form; M3: LoctionActivity when started. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapTest {

    private Phone phone;
    /**
     * Read when the test object is built, before boot runs; used for permission grants, history
     * reads and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        // One store per process on a phone; each test here has a fresh app data folder.
        HistoryUtil.instance = null;
        // Granting both location permissions before anything opens keeps any request dialog out of
        // the map flows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    /** Home → the shop logo → the certification tab, with the saved form loaded. */
    private void openForm() throws Exception {
        // The shop logo on home opens ShopInfoActivity, and rb_renzheng switches it to the
        // certification tab.
        phone.home();
        phone.click(R.id.im_logo);
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null, 10_000);
        phone.click(R.id.rb_renzheng);
        // Waits for the saved address from the server, so the form holds its coordinates before
        // the location row is tapped.
        phone.waitFor(() -> phone.view(R.id.tv_location) != null && phone.shows("北京市朝阳区示范路1号"), 10_000);
    }

    private RecyclerView rows(int id) {
        return phone.view(id);
    }

    /**
     * Only rows already bound have a view holder, so callers ask for positions on screen; any
     * other position gives null here.
     */
    private String title(int listId, int position) {
        View row = rows(listId).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * Sends the search editor action as the keyboard would, so the activity's editor-action
     * listener runs the search.
     */
    private void search(EditText box, String keyword) {
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void pickTheShopLocationOnTheMap() throws Exception {
        openForm();
        phone.click(R.id.re_location);
        phone.waitFor(() -> phone.top(LocationMapActivity.class) != null, 10_000);
        LocationMapActivity map = phone.top(LocationMapActivity.class);
        // The nearby search fills ten rows, and the camera starts at the saved latitude 39.9219.
        phone.waitFor(() -> rows(R.id.recycler).getAdapter().getItemCount() == 10, 10_000);
        MapView mapView = phone.view(R.id.map);
        assertEquals(39.9219, mapView.getMap().getCameraPosition().target.latitude, 1e-6);
        phone.waitFor(() -> "周边地点1".equals(title(R.id.recycler, 0)), 10_000);

        EditText box = phone.view(R.id.tv_search_btn);
        // A blank keyword is refused with a toast and no search is made.
        search(box, " ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // Two searches in a row: only the later one's results may remain in the list, while both
        // words go into the history.
        search(box, "火锅");
        search(box, "烧烤");
        phone.waitFor(() -> rows(R.id.searchContent).getAdapter().getItemCount() == 10 && "烧烤1".equals(title(R.id.searchContent, 0)), 10_000);

        // Focusing and clearing the box brings back the history tags in place of the results, two
        // of them after the two searches.
        box.requestFocus();
        box.setText("");
        TagFlowLayout history = phone.view(R.id.tgHistory);
        phone.waitFor(() -> history.getChildCount() == 2, 10_000);
        assertEquals("烧烤", ((TextView) Phone.find(history, "烧烤")).getText().toString());
        // Tapping a tag runs that search again and moves the word to the front, which gives the
        // order [火锅, 烧烤].
        Phone.tap(history, "火锅");
        phone.waitFor(() -> "火锅1".equals(title(R.id.searchContent, 0)), 10_000);
        assertEquals("[火锅, 烧烤]", HistoryUtil.getInstance(app).getCacheList().toString());

        // Choosing the third result, 火锅3, recentres the nearby search on it, so that place becomes
        // the first row.
        rows(R.id.searchContent).findViewHolderForAdapterPosition(2).itemView.performClick();
        phone.waitFor(() -> "火锅3".equals(title(R.id.recycler, 0)), 10_000);

        // Deleting history first asks for confirmation, then empties both the store and the tag
        // view.
        phone.click(R.id.imDel);
        assertTrue(phone.shows("是否删除历史记录?"));
        phone.click(R.id.tv_confirm);
        assertEquals(0, HistoryUtil.getInstance(app).getCacheList().size());
        assertEquals(0, history.getChildCount());

        // Picking the first nearby row finishes the picker with result code 180 and the place's
        // province, city, area, address and coordinates; lat and lng must parse as numbers.
        rows(R.id.recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals(180, shadowOf(map).getResultCode());
        assertEquals(DeviceFix.province + "|" + DeviceFix.city + "|" + DeviceFix.district,
                picked.getStringExtra("province") + "|" + picked.getStringExtra("city") + "|" + picked.getStringExtra("area"));
        String address = picked.getStringExtra("address");
        assertTrue(address, address.endsWith("火锅3"));
        Double.parseDouble(picked.getStringExtra("lat"));
        Double.parseDouble(picked.getStringExtra("lng"));
        // Back on the form, the picked address is shown and the location row reads 已获取.
        phone.waitFor(() -> phone.top(ShopInfoActivity.class) != null && phone.shows(address), 10_000);
        assertTrue(phone.shows("已获取"));
    }

    /** M1: a nearby search that fails (offline: an error code and no result) leaves the picker open with no places. */
    @Test
    public void failedNearbySearchListsNothing() throws Exception {
        openForm();
        phone.click(R.id.re_location);
        phone.waitFor(() -> phone.top(LocationMapActivity.class) != null && rows(R.id.recycler).getAdapter().getItemCount() == 10, 10_000);
        // onPoiSearched is called directly with a null result and a nonzero code; the list must
        // end up empty and the activity must stay open.
        phone.top(LocationMapActivity.class).onPoiSearched(null, 1806);
        assertEquals(0, rows(R.id.recycler).getAdapter().getItemCount());
        assertFalse(phone.top().isFinishing());
    }

    /** M2: with the city changed the form has no coordinates; the city's geocode centres the picker. */
    @Test
    public void cityGeocodeCentresThePicker() throws Exception {
        openForm();
        phone.click(R.id.re_city);
        // Moving the first wheel to index 1 picks 上海市; the district falls back to 请选择 and the form
        // keeps no coordinates.
        NumberPicker wheel = phone.wheels().get(0);
        wheel.setValue(1);
        phone.tap("确定");
        assertTrue(phone.shows("上海市"));
        assertTrue(phone.shows("请选择"));

        phone.click(R.id.re_location);
        phone.waitFor(() -> phone.top(LocationMapActivity.class) != null, 10_000);
        // The map is opened with the city's geocoded position, equal here to DeviceFix's latitude
        // and longitude, passed as strings under lat and lon.
        Intent opened = phone.top().getIntent();
        assertEquals(String.valueOf(DeviceFix.latitude), opened.getStringExtra("lat"));
        assertEquals(String.valueOf(DeviceFix.longitude), opened.getStringExtra("lon"));
    }

    /** M3: LoctionActivity, opened as startLocationUtil.getLocation opens it, and with a city range. */
    @Test
    public void pointPickerChecksTheCity() throws Exception {
        MainActivity main = phone.home();
        // Opens LoctionActivity at 28.2, 112.98 through the app's helper; the label shows city,
        // district and the latitude to five decimals.
        startLocationUtil.getLocation(main, main.getSupportFragmentManager(), 28.2, 112.98);
        phone.waitFor(() -> phone.top(LoctionActivity.class) != null, 10_000);
        LoctionActivity picker = phone.top(LoctionActivity.class);
        phone.waitFor(() -> phone.shows(DeviceFix.city + DeviceFix.district + "北纬28.20000"), 10_000);
        phone.click(R.id.tv_confirm);
        // Confirming returns code 180 with the latitude exactly as passed and the fix's city.
        assertEquals(180, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("28.2|" + DeviceFix.city, result.getStringExtra("lat") + "|" + result.getStringExtra("city"));

        // With a range of 北京市 that the fix's city falls outside, confirming is refused with a
        // toast and the picker stays open.
        phone.launch(new Intent(app, LoctionActivity.class).putExtra("rangeName", "北京市"));
        phone.waitFor(() -> phone.shows(DeviceFix.city + DeviceFix.district), 10_000);
        phone.click(R.id.tv_confirm);
        assertEquals("所选择的区域超出范围", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.top().isFinishing());
    }
}
