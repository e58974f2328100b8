/*
 * Registers a receiver for this app's other-device-login action and then starts the voice service,
 * both each time the application process is created.
 */
package com.obnoria.fantuanstore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zennedor.qyuilib.base.QyBaseApplication;
import com.zennedor.qyuilib.util.AppUtil;
import com.obnoria.fantuanstore.broadcast.OtherDevicesLoginBroadcast;
import com.obnoria.fantuanstore.service.VoiceService;

/**
 * The application: registers the other-device-login receiver (the network layer's 403 broadcast) and starts
 * the order voice prompts.
 */
public class App extends QyBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The action is the package name followed by "otherDevicesLogin", so only broadcasts that
        // build the same string reach this receiver.
        IntentFilter filter = new IntentFilter(AppUtil.getAppPackageName() + "otherDevicesLogin");
        // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out, and older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new OtherDevicesLoginBroadcast(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new OtherDevicesLoginBroadcast(), filter);
        }
        startService(new Intent(this, VoiceService.class));
    }
}
