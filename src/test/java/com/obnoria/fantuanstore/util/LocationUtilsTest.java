/*
 * Hosts LocationUtils in a bare FragmentActivity and records its callbacks as strings in one list.
 * The first request is denied through the permission fragment's result callback, which must give a
 * toast and a "fail" event. The test then grants the permissions on the shadow application and
 * asks again. This time it expects "start" and then the fix that the AMap stub posts from
 * DeviceFix. The final assertion checks the whole event sequence in order.
 */
package com.obnoria.fantuanstore.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DeviceFix;
import com.obnoria.fantuanstore.Phone;
import com.zennedor.qyuilib.permission.QyPermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** M4: LocationUtils' one-time fix (nothing in the app starts it): asked permission first, then one fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void oneTimeFixAfterPermission() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        LocationUtils utils = new LocationUtils(host);
        utils.setLocationCallBackListener(new LocationUtils.LocationCallBackListener() {
            @Override
            public void startLocation() {
                events.add("start");
            }

            @Override
            public void locationSuccess(AMapLocation location) {
                // Records the coordinates as "lat,lng" so they can be compared with DeviceFix's
                // fields.
                events.add(location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void locationFail() {
                events.add("fail");
            }
        });
        String[] location = QyPermissionUtil.location_permissions;

        utils.startLocation(host, host.getSupportFragmentManager());
        // Lets the permission fragment be added before its callback is called directly.
        shadowOf(Looper.getMainLooper()).idle();
        int denied = PackageManager.PERMISSION_DENIED;
        // The results array has two entries, one per location permission, both denied; the request
        // code passed is 0x51.
        Phone.fragments(host, QyPermissionUtil.PermissionFragment.class).get(0)
                .onRequestPermissionsResult(0x51, location, new int[]{denied, denied});
        // The denial shows this toast text.
        assertEquals("为获取到定位权限", ShadowToast.getTextOfLatestToast());

        // With the permissions granted, the second request goes straight to locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        utils.startLocation(host, host.getSupportFragmentManager());
        // Runs the fix that the stub client posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail, start, " + DeviceFix.latitude + "," + DeviceFix.longitude + "]", events.toString());
    }
}
