/*
 * Stand-in for AMap's Marker (com.amap.api.maps.model): a pin kept by the map; moving it redraws
 * the map view.
 */
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

    private final View mapView;
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(View mapView, MarkerOptions options) {
        this.mapView = mapView;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
