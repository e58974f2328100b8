/*
 * Stand-in for AMap's AMap (com.amap.api.maps): the controller of a MapView. It keeps the camera,
 * the markers and the my-location settings, and fires the callbacks the map activities use:
 * a camera move (moveCamera, the end of animateCamera, a drag on the view) calls onCameraChange
 * and then onCameraChangeFinish on the main looper; with setMyLocationEnabled(true) a fix from
 * DeviceFix goes to onMyLocationChange at once and then every MyLocationStyle interval, while the
 * view is resumed. Nothing is fetched or rendered from AMap.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DeviceFix;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(DeviceFix.latitude, DeviceFix.longitude), 10, 0, 0);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean active = true;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private Runnable animation;
    private CancelableCallback animationCallback;

    /**
     * Each fix comes from DeviceFix.location rather than from a positioning source as in AMap. The
     * Runnable reposts itself every MyLocationStyle interval until updateLocating removes it.
     */
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            myLocation = DeviceFix.location("amap");
            mapView.invalidate();
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(myLocation);
            }
            handler.postDelayed(this, myLocationStyle.getInterval());
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
            mapView.invalidate();
        }
        updateLocating();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mapView, options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        final CameraPosition position = update.applyTo(camera);
        camera = position;
        mapView.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCamera(position, true);
            }
        });
    }

    /**
     * The camera jumps to the target in one step once durationMs has passed, with one
     * onCameraChange and one onCameraChangeFinish. AMap instead moves the camera gradually over
     * the duration.
     */
    public void animateCamera(final CameraUpdate update, long durationMs, final CancelableCallback callback) {
        cancelAnimation();
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                animationCallback = null;
                camera = update.applyTo(camera);
                mapView.invalidate();
                notifyCamera(camera, true);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(animation, durationMs);
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            CancelableCallback callback = animationCallback;
            animationCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void notifyCamera(CameraPosition position, boolean finished) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(position);
            }
        }
    }

    // ---- used by MapView ----

    /** A drag on the view moved the centre to target; the finger is still down. */
    void dragTo(LatLng target) {
        cancelAnimation();
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        mapView.invalidate();
        notifyCamera(camera, false);
    }

    /** The finger went up after a drag. */
    void dragEnd() {
        notifyCamera(camera, true);
    }

    /**
     * When the listener is unset or returns false, nothing more happens here, whereas AMap then
     * runs its default marker behaviour.
     */
    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Location getMyLocation() {
        return myLocation;
    }

    void setActive(boolean active) {
        this.active = active;
        updateLocating();
    }

    void setCamera(CameraPosition position) {
        camera = position;
    }

    private void updateLocating() {
        handler.removeCallbacks(locate);
        if (myLocationEnabled && active) {
            handler.post(locate);
        }
    }
}
