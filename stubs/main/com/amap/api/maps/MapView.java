/*
 * Stand-in for AMap's MapView (com.amap.api.maps): a view with one AMap. It draws a plain map
 * ground with a grid that moves with the camera, the markers (their icons, anchored at the bottom
 * centre) and the my-location dot; a drag moves the camera, a tap on a marker calls the marker
 * click listener. Location fixes run between onResume and onPause.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            double[] c = savedInstanceState.getDoubleArray(STATE_CAMERA);
            map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], 0, 0));
        }
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        map.setActive(true);
    }

    public void onPause() {
        map.setActive(false);
    }

    public void onDestroy() {
        map.setActive(false);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    /** Degrees of longitude per pixel: 256 dp wide world tiles, doubled per zoom level. */
    private double lngPerPx() {
        return 360.0 / (256.0 * Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density);
    }

    private double latPerPx() {
        return lngPerPx() * Math.cos(Math.toRadians(map.getCameraPosition().target.latitude));
    }

    private PointF toScreen(LatLng point) {
        LatLng centre = map.getCameraPosition().target;
        float x = (float) (getWidth() / 2f + (point.longitude - centre.longitude) / lngPerPx());
        float y = (float) (getHeight() / 2f - (point.latitude - centre.latitude) / latPerPx());
        return new PointF(x, y);
    }

    /**
     * A flat ground and a grid are drawn instead of map tiles, so no streets or labels appear,
     * unlike AMap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        LatLng centre = map.getCameraPosition().target;
        float spacing = 64 * density;
        float ox = (float) ((getWidth() / 2.0 - centre.longitude / lngPerPx()) % spacing);
        float oy = (float) ((getHeight() / 2.0 + centre.latitude / latPerPx()) % spacing);
        paint.setColor(Color.rgb(0xDA, 0xD4, 0xC6));
        paint.setStrokeWidth(density);
        for (float x = ox < 0 ? ox + spacing : ox; x < getWidth(); x += spacing) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = oy < 0 ? oy + spacing : oy; y < getHeight(); y += spacing) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        Location me = map.getMyLocation();
        if (me != null) {
            PointF p = toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(p.x, p.y - 8 * density, 8 * density, paint);
            }
        }
    }

    /**
     * Only a one-finger drag and a tap are handled. There is no pinch or double-tap zoom and no
     * rotate or tilt gesture as in AMap's MapView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    LatLng c = map.getCameraPosition().target;
                    map.dragTo(new LatLng(c.latitude + (event.getY() - lastY) * latPerPx(),
                            c.longitude - (event.getX() - lastX) * lngPerPx()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnd();
                } else {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.clickMarker(hit);
                    }
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dragEnd();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private Marker markerAt(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            float halfWidth = icon != null ? icon.getWidth() / 2f : 8 * density;
            float height = icon != null ? icon.getHeight() : 16 * density;
            if (x >= p.x - halfWidth && x <= p.x + halfWidth && y >= p.y - height && y <= p.y) {
                return marker;
            }
        }
        return null;
    }
}
