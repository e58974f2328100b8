package com.obnoria.fantuanstore.activity.goods;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.dialog.ShowAgreementDialog;
import com.obnoria.fantuanstore.entity.LoginEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.zennedor.qyuilib.base.QyAppManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The phone's hands for the goods tests: logged-in start, the app's popups, pickers and lists. */
public final class GoodsSteps {

    private GoodsSteps() {
    }

    /** Logs the demo shop in as the login screen does (saves the server's token), then opens the main screen. */
    public static MainActivity loggedIn(Phone phone) throws Exception {
        login();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the home tab's homeData saves the shop's certification status
        phone.waitFor(() -> UserInfoUtil.loadShopAuthenticationStatus() == 1, 10_000);
        // the first start shows the shop agreement; the owner agrees
        phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowAgreementDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        phone.click(R.id.tv_confirm);
        return phone.top(MainActivity.class);
    }

    /**
     * Closes every screen still open, so none stays subscribed to the app's (static) EventBus for the
     * next test: a test's end is not a phone's, and Phone keeps its screens.
     */
    public static void closeAll(Phone phone) throws Exception {
        QyAppManager.getAppManager().finishAllActivity();
        for (Activity a = phone.top(); a != null && !a.isFinishing(); a = phone.top()) {
            a.finish();
            phone.run(50);
        }
        phone.run(100);
    }

    /** Saves the demo shop's login as the login screen does (the token the server gives). */
    public static void login() {
        HashMap<String, String> map = new HashMap<>();
        map.put("account", ShopServer.DEMO_PHONE);
        map.put("password", ShopServer.DEMO_PASSWORD);
        LoginEntity login = NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit
                .create(LoginInterface.class).login(map).blockingFirst();
        UserInfoUtil.saveUserInfo(login.getData().getToken(), login.getData().getId(), login.getData().getAccount());
    }

    /**
     * A set meal of the demo shop (on shelf, as the platform lists it) with two pictures, a video,
     * two tags, one content row and two notices; saved through the app's own spuSave. Call after login().
     */
    public static String seedSetMeal(Phone phone, String name) {
        String id = phone.server.addGoods(ShopServer.DEMO_PHONE, "setMeal", name, 58);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        HashMap<String, String> types = new HashMap<>();
        types.put("type", "setMeal");
        map.put("typeId", goods().queryTypeAll(types).blockingFirst().getData().get(0).getId());
        map.put("originalPrice", "88");
        map.put("tag", "招牌,实惠");
        map.put("images", "upload/a.jpg,upload/b.jpg");
        map.put("firstImg", "upload/a.jpg");
        map.put("video", "upload/v.mp4");
        map.put("videoImg", "upload/v.png");
        map.put("details", "[{\"name\":\"锅底\",\"spu\":\"1\",\"price\":\"38\"}]");
        map.put("instructions", "[\"需预约\",\"周末通用\"]");
        goods().spuSave(map).blockingFirst();
        return id;
    }

    /** Changes one field of the goods through spuSave (as an edit on another phone would). */
    public static void save(String id, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put(key, value);
        goods().spuSave(map).blockingFirst();
    }

    /** The shop applies for a flash-sale campaign for the goods (as G9 does). */
    public static void apply(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("auditState", "1");
        map.put("finalBuyTime", "2099/01/01 23:59:59");
        map.put("finalUseTime", "2099/02/01 23:59:59");
        if (goods().updateActiveStatus(map).blockingFirst().getStatus() != 200) {
            throw new AssertionError("apply refused");
        }
    }

    /** Takes the goods off the shelf, as the detail screen's 下架 does. */
    public static void offShelf(String id) {
        goods().spuUpdateDo(id, "0").blockingFirst();
    }

    /** From the main screen: the goods tab, the 套餐 list, a tap on the row of this name. */
    public static SetmealGoodsActivity openSetMeal(Phone phone, MainActivity main, String name) throws Exception {
        phone.click(R.id.rb_goods);
        phone.run(300);
        phone.click(R.id.rb_setMeal);
        phone.waitFor(() -> find(main.getWindow().getDecorView(), name) != null, 10_000);
        View row = find(main.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        phone.waitFor(() -> phone.top(SetmealGoodsActivity.class) != null && phone.shows(name), 10_000);
        return phone.top(SetmealGoodsActivity.class);
    }

    private static GoodsInterface goods() {
        return NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(GoodsInterface.class);
    }

    /** The id of the shop's newest goods of this type, as the goods list gives it. */
    public static String newestId(String spuType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "1");
        map.put("spuType", spuType);
        return goods().getGoodsList(map).blockingFirst().getData().getList().get(0).getId();
    }

    /** Types into the open PricePopDialog and taps 确定. */
    public static void type(String text) {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.et_comment_content)).setText(text);
        content.findViewById(R.id.re_send_btn).performClick();
    }

    /** Taps 确定 on the open picker sheet (the bigkoo stand-in) of the top screen. */
    public static void pickerOk(Phone phone) {
        TextView ok = find(phone.top().getWindow().getDecorView(), "确定");
        if (ok == null) {
            throw new AssertionError("no picker open");
        }
        ok.performClick();
    }

    /** The wheels of the open picker sheet, left to right. */
    public static List<NumberPicker> wheels(Phone phone) {
        List<NumberPicker> out = new ArrayList<>();
        collect(phone.top().getWindow().getDecorView(), NumberPicker.class, out);
        return out;
    }

    /** Turns a wheel to value as a finger would (the change listener is told). */
    public static void turn(NumberPicker wheel, int value) throws Exception {
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(wheel, value, true);
    }

    /** Taps 确定 of the showing WarningDialog. */
    public static void confirm(Phone phone) {
        phone.click(R.id.tv_confirm);
    }

    /** A file on the phone of this many bytes. */
    public static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** The size of an uploaded file as the server serves it back. */
    public static long servedSize(Phone phone, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(phone.server.baseUrl() + path).openConnection();
        c.setRequestMethod("HEAD");
        try {
            return c.getContentLengthLong();
        } finally {
            c.disconnect();
        }
    }

    /** Answers the phone's picker with these files. */
    public static void answerPicker(Phone phone, File... files) {
        if (phone.external() == null) {
            throw new AssertionError("no picker asked");
        }
        Intent data = new Intent();
        if (files.length == 1) {
            data.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        phone.answer(Activity.RESULT_OK, data);
    }

    /** Answers the phone's picker with small files of these names. */
    public static void answerPicker(Phone phone, String... names) throws Exception {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = file(names[i], 64);
        }
        answerPicker(phone, files);
    }

    /** A finger dragging the view from (x, y1) to (x, y2). */
    public static void drag(View v, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y2, 0));
    }

    public static TextView find(View v, String text) {
        List<TextView> all = new ArrayList<>();
        collect(v, TextView.class, all);
        for (TextView t : all) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    public static String text(Phone phone, int id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static <T> void collect(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), cls, out);
            }
        }
    }
}
