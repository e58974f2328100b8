/*
 * Checks the voice prompts by recording the shadow of every MediaPlayer the app creates and
 * comparing the newest one's data source with a clip built from the same asset. Setup logs in,
 * gives every clip a 500 ms length, and tags asset sources by their start offset. Each test then
 * launches the app and waits for the first started service, which is cast to VoiceService. Minute
 * ticks are broadcast by hand to drive the polling. The tests cover a waiting order found by
 * polling, a notification that arrives with order extras, and a ten-second gap after a new-order
 * clip.
 */
package com.obnoria.fantuanstore.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import cn.jpush.android.api.JPushInterface;

import com.obnoria.fantuanstore.Phone;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.server.ShopServer;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** BG3, BG7: the order voice prompts, started with the app, and the gap between clips. */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {

    private Phone phone;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in creation order; player() reads only the last entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        phone = Phone.boot();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // an asset clip is told apart by where it starts in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Each source reports a 500 ms duration and no preparation delay, so a started clip
        // completes after half a second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Logging in before launch lets the started app poll orders for the demo user.
        phone.logIn();
    }

    @After
    public void shutdown() throws Exception {
        phone.shutdown();
    }

    private DataSource clip(String name) {
        // Builds the DataSource the same way a player given this asset's descriptor does, so
        // equals compares the offset tags from the transform above. A missing asset fails the test
        // through AssertionError.
        try (AssetFileDescriptor afd = app.getAssets().openFd(name)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private ShadowMediaPlayer player() {
        // Needs at least one player to have been created, otherwise get(-1) throws.
        return players.get(players.size() - 1);
    }

    private boolean playing(String name) {
        // Checks both that playback has started and that the newest player holds this clip.
        return player().getState() == ShadowMediaPlayer.State.STARTED && clip(name).equals(player().getDataSource());
    }

    /** The app's start, until VoiceService runs. */
    private VoiceService started() throws Exception {
        phone.launch();
        // Waits for both the main screen and a recorded service, since the service may start after
        // the activity.
        phone.waitFor(() -> phone.top(MainActivity.class) != null && !phone.services.isEmpty(), 10_000);
        return (VoiceService) phone.services.get(0);
    }

    private void tick() {
        // Stands in for the system's once-a-minute tick.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    @Test
    public void waitingOrdersArePolledEachMinuteAndPrompted() throws Exception {
        phone.server.addDeliveryOrder(ShopServer.DEMO_PHONE, "member", 20);
        started();

        tick();
        // The first tick only finds the order: the count becomes 1, and the player exists but has
        // not started.
        phone.waitFor(() -> UserInfoUtil.getOrderCount() == 1, 10_000);
        assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
        tick();
        // The second tick plays the waiting clip.
        phone.waitFor(() -> playing("wait_order.mp3"), 10_000);
    }

    @Test
    public void anArrivedNotificationWithExtrasLoadsTheNewOrderClip() throws Exception {
        started();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TYPE, JPushInterface.TYPE_NOTIFICATION_ARRIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"order\"}"));
        // Only the loaded source is checked here, not whether playback started.
        phone.waitFor(() -> clip("new_order.mp3").equals(player().getDataSource()), 10_000);
    }

    /** A new order's clip, then the wait clip held back until ten seconds after it ended (the app times this in real time). */
    @Test
    public void aNewOrderHasItsClipAndClipsKeepTenSecondsApart() throws Exception {
        phone.server.addDeliveryOrder(ShopServer.DEMO_PHONE, "member", 20);
        VoiceService service = started();
        tick();
        phone.waitFor(() -> UserInfoUtil.getOrderCount() == 1, 10_000);

        // Calls onStartCommand directly, with the newOrder extra, flags 0 and start id 2.
        service.onStartCommand(new Intent(app, VoiceService.class).putExtra("newOrder", true), 0, 2);
        phone.waitFor(() -> playing("new_order.mp3"), 10_000);
        // Completion comes 500 ms in, from the media info set in boot.
        phone.waitFor(() -> player().getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED, 10_000);
        long ended = System.currentTimeMillis();
        tick();
        // A tick within the gap must not load the waiting clip, so the newest source stays the
        // new-order clip.
        phone.run(500);
        assertEquals(clip("new_order.mp3"), player().getDataSource());

        // Runs out the rest of the ten seconds measured from the end of the clip: if 600 ms have
        // passed, it runs 9400 ms.
        phone.run(10_000 - (System.currentTimeMillis() - ended));
        tick();
        phone.waitFor(() -> playing("wait_order.mp3"), 10_000);
    }
}
