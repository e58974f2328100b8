/*
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location): startLocation hands one fix from
 * DeviceFix to the listener, posted to the main looper as the SDK does. The constructor declares no
 * checked exception (LocationUtils does not catch one).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(DeviceFix.location("lbs"), 0));
                }
            }
        });
    }
}
