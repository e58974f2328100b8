package com.obnoria.fantuanstore.activity.index;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.entity.LoginEntity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.zennedor.qyuilib.util.SharedUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

/** Test helper: the demo shop logged in the way LoginActivity saves it, then the home screen with its data. */
public final class ShopLogin {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private ShopLogin() {
    }

    public static void login() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> map = new HashMap<>();
        map.put("account", ShopServer.DEMO_PHONE);
        map.put("password", ShopServer.DEMO_PASSWORD);
        LoginEntity login = NetWorkManager.getInstance(app).retrofit.create(LoginInterface.class).login(map).blockingFirst();
        JPushInterface.setAlias(app, 1003, login.getData().getId());
        UserInfoUtil.saveUserInfo(login.getData().getToken(), login.getData().getId(), login.getData().getAccount());
        SharedUtils.setParam("isShowAgreement", false);
    }

    /** Logs in and opens the home screen, waiting until the shop's data has loaded. */
    public static MainActivity home(Phone phone) throws InterruptedException {
        login();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        phone.waitFor(() -> phone.top(MainActivity.class) != null
                && ((TextView) phone.view(R.id.tv_shop_name)).getText().length() > 0, 10_000);
        return phone.top(MainActivity.class);
    }

    /** Answers the phone's image picker (ACTION_GET_CONTENT) with a small PNG file. */
    public static void answerPicker(Phone phone) throws Exception {
        phone.waitFor(() -> phone.external() != null, 5_000);
        if (!Intent.ACTION_GET_CONTENT.equals(phone.external().getAction())) {
            throw new AssertionError("not the picker: " + phone.external());
        }
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Taps the list row (a RecyclerView item) that shows this text. */
    public static void tapRow(Phone phone, String text) {
        View v = find(phone.top().getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the showing input popup (PricePopDialog, TxtInputPopDialog) and taps its send button. */
    public static void enter(String text) {
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_comment_content)).setText(text);
        popup.findViewById(R.id.re_send_btn).performClick();
    }
}
