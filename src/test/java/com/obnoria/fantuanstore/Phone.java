package com.obnoria.fantuanstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.dialog.ShowAgreementDialog;
import com.obnoria.fantuanstore.entity.LoginEntity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, for the start and the tests: the replacement shop server on this machine, the app's
 * activities brought up as the system would (a started activity comes to the top, a finished one goes and
 * hands its result to the one that started it for a result, a singleTask one already running gets
 * onNewIntent), started services run, and the main looper driven in real time. Below them, the steps the
 * tests share: the demo shop logged in and its home, and a finger's taps, pulls and answers.
 */
public final class Phone {

    public final ShopServer server;
    /**
     * These two lists run in parallel: entry i holds the request code that activity i was started
     * with, or -1 when it was not started for a result.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /**
     * These hold the last outside intent and the activity that sent it; answer() delivers the
     * result to that activity.
     */
    private ShadowActivity.IntentForResult external;
    private Activity externalFrom;
    /**
     * This is the most recently built activity, kept even after it finishes, because the
     * started-activity queue is read through it.
     */
    private Activity last;
    /**
     * The real client while online(false) is in effect; null while online.
     */
    private Retrofit connected;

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
        // The stack unwinds top down, so each removal is the top, and the one below gets its
        // result and resumes before it goes in turn.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            finishAt(i);
        }
        // The static field is private, so it is cleared by reflection, and the next boot starts
        // without this client.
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
        // -1 marks a launch that is not for a result, so finishing this activity delivers nothing.
        bringUp(intent, -1);
        // follow() picks up anything the new activity started or finished during setup.
        follow();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The top screen is destroyed and made anew from its saved state, as a rotation does; the new one. */
    public Activity recreate() {
        // The controller now holds the recreated activity. Keeping last on it means later starts
        // are read through it.
        last = stack.get(stack.size() - 1).recreate().get();
        return last;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        return cls.isInstance(a) ? (T) a : null;
    }

    /** Runs the main looper for about this long in real time, following the app's navigation. */
    public void run(long millis) throws InterruptedException {
        // The condition never holds, so this runs the full time and returns without failing.
        waitFor(() -> false, millis, false);
    }

    /** Runs until the condition holds; fails after the timeout. */
    public void waitFor(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        waitFor(done, timeoutMillis, true);
    }

    private void waitFor(BooleanSupplier done, long timeoutMillis, boolean failOnTimeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each step advances the paused main looper by one 16 ms frame, then sleeps 16 ms of
            // real time, so posted delays and background threads both make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            follow();
            if (done.getAsBoolean()) {
                return;
            }
            // Time is checked after the condition, so a condition met on the last pass still
            // succeeds.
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
        // The loop repeats until a pass changes nothing, because a start, a finish or a service
        // can each set off another.
        while (moved) {
            moved = false;
            ShadowActivity.IntentForResult next = nextStarted();
            // An intent with no component goes to another app, such as a picker. It is held for
            // answer() instead of being brought up, and a newer one replaces it.
            if (next != null && next.intent.getComponent() == null) {
                external = next;
                externalFrom = top();
                moved = true;
            } else if (next != null) {
                bringUp(next.intent, next.requestCode);
                moved = true;
            }
            // Only one finished activity is removed per pass, because finishAt shifts the indexes;
            // the next pass handles the rest.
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
            // The intent must name a component; follow() sends only those here.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            for (int i = 0; i < stack.size(); i++) {
                // For a singleTask activity, the ones above the existing instance are finished top
                // first, and it gets onNewIntent instead of a new copy.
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
                // The covered screen pauses and stops, as it would under a new full-screen
                // activity.
                stack.get(stack.size() - 1).pause().stop();
            }
            // setup() drives create, start, postCreate, resume and visible.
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
        // An activity finished elsewhere may already be destroyed, so its lifecycle is driven only
        // once.
        if (!gone.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Only removing the top resumes the one below and hands it the result; removing a middle
        // entry leaves the top as it is.
        if (i > 0 && i == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(i - 1);
            // A plain start, with code -1, delivers no result.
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
            // One instance is kept per service class; a repeated start reaches the running
            // instance.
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
        // The intent is cleared first, so each outside intent is answered once. A second answer()
        // without a new intent fails on null.
        external = null;
        shadowOf(externalFrom).callOnActivityResult(asked.requestCode, resultCode, data);
    }

    public <T extends View> T view(int id) {
        Dialog dialog = topDialog();
        // A showing dialog's view wins when it has the id; otherwise the top screen's view is
        // used.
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
        // A dialog with no owner activity counts as over the top screen.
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
        // A view that is not visible hides its whole subtree, texts included.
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

    // ---- the steps the tests share ----

    /** Logs the demo shop in as the login screen does: the app's own login request, then UserInfoUtil's save. */
    public void logIn() {
        HashMap<String, String> map = new HashMap<>();
        map.put("account", ShopServer.DEMO_PHONE);
        map.put("password", ShopServer.DEMO_PASSWORD);
        // blockingFirst waits on the calling thread for the real request to the shop server.
        LoginEntity login = NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit
                .create(LoginInterface.class).login(map).blockingFirst();
        UserInfoUtil.saveUserInfo(login.getData().getToken(), login.getData().getId(), login.getData().getAccount());
    }

    /**
     * Logs in and opens the main screen: the home tab once its data has loaded (the shop's name shown, its
     * certification saved), with the first start's shop agreement accepted.
     */
    public MainActivity home() throws InterruptedException {
        logIn();
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // This waits for four things together: the main screen on top, the shop name filled,
        // certification status 1 saved, and the agreement dialog showing.
        waitFor(() -> top(MainActivity.class) != null && text(R.id.tv_shop_name).length() > 0
                && UserInfoUtil.loadShopAuthenticationStatus() == 1 && topDialog() instanceof ShowAgreementDialog, 10_000);
        // The showing dialog is searched first, so this taps the agreement's confirm button.
        click(R.id.tv_confirm);
        return top(MainActivity.class);
    }

    /** Calls the shop server with the stored login's token, as another of the shop's phones would; its JSON reply. */
    public JsonObject api(String method, String pathAndQuery, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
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
            // Replies outside the 2xx range make getInputStream throw IOException instead of
            // returning JSON.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The phone loses its network (false) or has it back (true): meanwhile the app's requests find no
     * server (a closed port on this machine) and fail as on a dropped connection.
     */
    public void online(boolean on) {
        NetWorkManager manager = NetWorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Only the first online(false) saves the real client, so repeated calls cannot lose it.
        // online(true) without a prior false does nothing.
        if (!on && connected == null) {
            connected = manager.retrofit;
            // Connections to loopback port 1 are refused at once.
            manager.retrofit = connected.newBuilder().baseUrl("http://127.0.0.1:1/").build();
        } else if (on && connected != null) {
            manager.retrofit = connected;
            connected = null;
        }
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the field (its text set, as the keyboard leaves it). */
    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Types into the showing input popup (PricePopDialog, InputPopDialog, TxtInputPopDialog) and taps its send button. */
    public void enter(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no input popup showing");
        }
        ((EditText) popup.getContentView().findViewById(R.id.et_comment_content)).setText(text);
        popup.getContentView().findViewById(R.id.re_send_btn).performClick();
    }

    /** The first shown text view under root whose text, trimmed, is text; null if none. */
    public static TextView find(View root, String text) {
        // isShown also requires every ancestor to be visible and attached to a window.
        if (root == null || !root.isShown()) {
            return null;
        }
        // This matches the whole trimmed text, unlike shows(), which matches a substring.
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

    /** Taps the text on the screen (a showing dialog's first, then the top screen's), as tap(root, text). */
    public void tap(String text) {
        Dialog dialog = topDialog();
        if (dialog != null && find(dialog.getWindow().getDecorView(), text) != null) {
            tap(dialog.getWindow().getDecorView(), text);
        } else {
            tap(top().getWindow().getDecorView(), text);
        }
    }

    /** Taps the view showing text under root: the text itself or its nearest parent that takes a click. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        // The tap climbs to the nearest ancestor with a click listener, as a touch on a row's
        // child reaches the row.
        while (!v.hasOnClickListeners()) {
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                throw new AssertionError("\"" + text + "\" is not clickable");
            }
            v = (View) p;
        }
        v.performClick();
    }

    /** The list row (an item of a RecyclerView) under root that shows text. */
    public static View row(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" shown");
        }
        // The text must lie under a RecyclerView; the climb stops at that list's direct child,
        // which is the row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the row of a list on the top screen that shows text. */
    public void tapRow(String text) {
        row(top().getWindow().getDecorView(), text).performClick();
    }

    /** A finger pulls the view down by dy pixels from its top (dy < 0: up from its bottom) and lets go. */
    public static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger starts 10 px inside the edge it moves away from.
        float y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are ten moves of dy/10 each, 10 ms apart, then the finger lifts at 120 ms. For
        // dy=300 the finger goes from y=10 to y=310 in steps of 30 px.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The wheels (NumberPicker) under root, in order. */
    public static List<NumberPicker> wheels(View root) {
        List<NumberPicker> out = new ArrayList<>();
        if (root instanceof NumberPicker) {
            out.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(wheels(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The wheels of the picker sheet open on the top screen, left to right. */
    public List<NumberPicker> wheels() {
        return wheels(top().getWindow().getDecorView());
    }

    /** Turns a wheel to value as a finger would (its change listener is told). */
    public static void turn(NumberPicker wheel, int value) throws ReflectiveOperationException {
        // setValueInternal is private. Its second argument, true, notifies the change listener,
        // which setValue does not do.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(wheel, value, true);
    }

    /** A file on the phone of this many bytes. */
    public static File file(String name, int size) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** A new picture on the phone: a PNG of one pixel. */
    public static File png() throws IOException {
        File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getExternalCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==",
                    Base64.DEFAULT));
        }
        return f;
    }

    /** Answers the phone's picker (ACTION_GET_CONTENT), once the app has asked, with these files. */
    public void answerPicker(File... files) throws InterruptedException {
        // The app asks only after its picker fragment is added, so this waits up to 5 s for the
        // request.
        waitFor(() -> external() != null, 5_000);
        if (!Intent.ACTION_GET_CONTENT.equals(external().getAction())) {
            throw new AssertionError("not the picker: " + external());
        }
        Intent data = new Intent();
        // One file is sent as getData() and several as ClipData, the two shapes a picker result
        // can take.
        if (files.length == 1) {
            data.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        answer(Activity.RESULT_OK, data);
    }

    /** Answers the phone's picker with small files of these names. */
    public void answerPicker(String... names) throws Exception {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = file(names[i], 64);
        }
        answerPicker(files);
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
            // Only an added fragment has a usable child manager; asking an unattached one throws.
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), cls, out);
            }
        }
    }
}
