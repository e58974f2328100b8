package com.obnoria.fantuanstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoria.fantuanstore.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, for the start and the tests: the replacement shop server on this machine, the app's
 * activities brought up as the system would (a started activity comes to the top, a finished one goes and
 * hands its result to the one that started it for a result, a singleTask one already running gets
 * onNewIntent), started services run, and the main looper driven in real time.
 */
public final class Phone {

    public final ShopServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private ShadowActivity.IntentForResult external;
    private Activity externalFrom;
    private Activity last;

    private Phone(ShopServer server) {
        this.server = server;
    }

    /** Starts the shop server and points the app's setting Api.HOST at it. */
    public static Phone boot() throws Exception {
        ShopServer server = ShopServer.start();
        Api.HOST = server.baseUrl();
        return new Phone(server);
    }

    /** Ends the app as its process would end: its screens go, its single network client with them; then the server. */
    public void shutdown() throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            finishAt(i);
        }
        Field instance = NetWorkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server.stop();
    }

    /** Launches the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        bringUp(intent, -1);
        follow();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        return cls.isInstance(a) ? (T) a : null;
    }

    /** Runs the main looper for about this long in real time, following the app's navigation. */
    public void run(long millis) throws InterruptedException {
        waitFor(() -> false, millis, false);
    }

    /** Runs until the condition holds; fails after the timeout. */
    public void waitFor(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        waitFor(done, timeoutMillis, true);
    }

    private void waitFor(BooleanSupplier done, long timeoutMillis, boolean failOnTimeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            follow();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                if (failOnTimeout) {
                    throw new AssertionError("timed out; screen: " + top() + " texts: " + texts());
                }
                return;
            }
            Thread.sleep(16);
        }
    }

    private void follow() {
        boolean moved = true;
        while (moved) {
            moved = false;
            ShadowActivity.IntentForResult next = nextStarted();
            if (next != null && next.intent.getComponent() == null) {
                external = next;
                externalFrom = top();
                moved = true;
            } else if (next != null) {
                bringUp(next.intent, next.requestCode);
                moved = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finishAt(i);
                    moved = true;
                    break;
                }
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                moved = true;
            }
        }
    }

    /** Robolectric keeps every start in one queue, read through any activity (the last one, when all are gone). */
    private ShadowActivity.IntentForResult nextStarted() {
        return last == null ? null : shadowOf(last).getNextStartedActivityForResult();
    }

    private void bringUp(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls && singleTask(cls)) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).get().finish();
                        finishAt(stack.size() - 1);
                    }
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            last = controller.get();
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean singleTask(Class<? extends Activity> cls) {
        return cls == com.obnoria.fantuanstore.activity.MainActivity.class;
    }

    private void finishAt(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity gone = controller.get();
        if (!gone.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (i > 0 && i == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(i - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            }
            below.restart().resume();
        }
    }

    /** A service already running gets the new start command; otherwise it is created first. */
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Service running : services) {
                if (running.getClass() == cls) {
                    running.onStartCommand(intent, 0, services.size() + 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The last intent the app sent outside itself (a picker, another app), or null. */
    public Intent external() {
        return external == null ? null : external.intent;
    }

    /** Answers the last outside intent as the other app would, with a result for the activity that asked. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult asked = external;
        external = null;
        shadowOf(externalFrom).callOnActivityResult(asked.requestCode, resultCode, data);
    }

    public <T extends View> T view(int id) {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return top().findViewById(id);
    }

    /** The latest dialog, while it shows over the top screen (not over one underneath). */
    private Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Activity owner = dialog.getOwnerActivity();
        return owner == null || owner == top() ? dialog : null;
    }

    public void click(int id) {
        View v = view(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + top());
        }
        v.performClick();
    }

    /** The texts on the screen: the top activity's, then a showing dialog's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
