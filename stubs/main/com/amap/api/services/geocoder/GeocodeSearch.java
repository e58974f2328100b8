/*
 * Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder): answers on the main looper
 * from the input. A point gets an address made from it (DeviceFix's province, city and district
 * plus a street made from the coordinates) and the query back; a name gets one match, the named
 * place at the DeviceFix point (the only place this stand-in knows), or no match for a blank name.
 * Results are never null. The constructor declares no checked exception (LocationUtil and
 * LoctionActivity do not catch one).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.DeviceFix;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    /** AMap's success code. */
    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(query.getLocationName()) && !TextUtils.isEmpty(query.getLocationName().trim())) {
            addresses.add(new GeocodeAddress(new LatLonPoint(DeviceFix.latitude, DeviceFix.longitude)));
        }
        final GeocodeResult result = new GeocodeResult(addresses);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * rCode is always 1000 here; AMap passes an error code when a lookup fails.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        String street = DeviceFix.streetOf(point.getLatitude(), point.getLongitude());
        RegeocodeAddress address = new RegeocodeAddress(DeviceFix.province + DeviceFix.city + DeviceFix.district + street,
                DeviceFix.province, DeviceFix.city, DeviceFix.district);
        final RegeocodeResult result = new RegeocodeResult(query, address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }
}
