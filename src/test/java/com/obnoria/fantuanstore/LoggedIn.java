package com.obnoria.fantuanstore;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.entity.LoginEntity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test helper: the demo shop logged in as the app saves a login (its own login request, then
 * UserInfoUtil), and finding, tapping and pulling views the way a finger would.
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    public static void login() {
        HashMap<String, String> map = new HashMap<>();
        map.put("account", ShopServer.DEMO_PHONE);
        map.put("password", ShopServer.DEMO_PASSWORD);
        LoginEntity e = NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit
                .create(LoginInterface.class).login(map).blockingFirst();
        UserInfoUtil.saveUserInfo(e.getData().getToken(), e.getData().getId(), e.getData().getAccount());
    }

    /** Logs in and opens the main screen with the home data loaded and the first-run agreement accepted. */
    public static MainActivity main(Phone phone) throws InterruptedException {
        login();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        phone.waitFor(() -> phone.shows("饭团示范店") && phone.shows("同意"), 10_000);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        return phone.top(MainActivity.class);
    }

    /** The first shown view under root whose text, trimmed, is text; null if none. */
    public static TextView find(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!v.hasOnClickListeners()) {
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                throw new AssertionError("\"" + text + "\" is not clickable");
            }
            v = (View) p;
        }
        v.performClick();
    }

    /** Every fragment of the class under the activity, nested ones included. */
    public static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> cls) {
        List<T> out = new ArrayList<>();
        collect(activity.getSupportFragmentManager(), cls, out);
        return out;
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> cls, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                out.add(cls.cast(f));
            }
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), cls, out);
            }
        }
    }

    /** The bound row views of a list (laid out rows only). */
    public static List<View> rows(RecyclerView list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** A finger pulls the view down by dy pixels (dy < 0 pulls up) and lets go. */
    public static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
