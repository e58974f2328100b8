package com.obnoria.fantuanstore.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.zennedor.qyuilib.util.SharedUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helper for the home jobs: a logged-in start against the replacement server. */
public final class Shop {

    private Shop() {
    }

    /** Saves a login of the demo shop the way the app does after logging in. */
    public static void loginDemo(Phone phone) throws Exception {
        JsonObject data = call(phone, "POST", "shopHomeApi/shopLogin",
                "account=" + ShopServer.DEMO_PHONE + "&password=" + ShopServer.DEMO_PASSWORD).getAsJsonObject("data");
        UserInfoUtil.saveUserInfo(data.get("token").getAsString(), data.get("id").getAsString(), ShopServer.DEMO_PHONE);
    }

    /** Registers a new shop (not certified) on the server and saves its login. */
    public static void loginNewShop(Phone phone, String account) throws Exception {
        String ts = call(phone, "GET", "commonApi/getCurSysTimestamp?phone=" + account, null).get("data").getAsString();
        String secret = md5(account + ts + "riceBallLive");
        String code = call(phone, "GET", "commonApi/getMsgCode?type=register&account=" + account + "&secret=" + secret, null)
                .get("data").getAsString();
        JsonObject data = call(phone, "PUT", "shopHomeApi/shopRegister?account=" + account + "&password=123456&msgCode=" + code, null)
                .getAsJsonObject("data");
        UserInfoUtil.saveUserInfo(data.get("token").getAsString(), data.get("id").getAsString(), account);
    }

    /** Opens the main screen (home tab) with camera and file permissions held, and waits for the home data. */
    public static MainActivity openHome(Phone phone, boolean agreementSeen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedUtils.setParam("isShowAgreement", !agreementSeen);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TextView name = phone.view(R.id.tv_shop_name);
        phone.waitFor(() -> name.getText().length() > 0, 10_000);
        return phone.top(MainActivity.class);
    }

    private static String md5(String text) throws Exception {
        byte[] h = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Changes the logged-in shop's info on the server as the shop-info screens do (shopInfoUpdate). */
    public static void updateShop(Phone phone, String field, String value) throws Exception {
        call(phone, "POST", "shopHomeApi/shopInfoUpdate", field + "=" + java.net.URLEncoder.encode(value, "UTF-8"));
    }

    /** Taps the list row or view showing this text. */
    public static void clickText(Phone phone, String text) {
        android.view.View v = find(phone.top().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to tap showing " + text + " on " + phone.texts());
        }
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject call(Phone phone, String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(phone.server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", UserInfoUtil.loadToken());
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Pulls the view's content down by a finger drag, as a pull-to-refresh. */
    public static void pullDown(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 650; y += 30) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 100, 650, 0));
    }
}
