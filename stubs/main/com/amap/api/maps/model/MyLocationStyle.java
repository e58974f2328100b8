/*
 * Stand-in for AMap's MyLocationStyle (com.amap.api.maps.model): the my-location layer settings;
 * the map reads the fix interval.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {

    private long interval = 1000;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Ignored; in AMap, the type decides whether the camera follows the fix.
     */
    public MyLocationStyle myLocationType(int myLocationType) {
        return this;
    }

    public MyLocationStyle strokeColor(int strokeColor) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int radiusFillColor) {
        return this;
    }

    public MyLocationStyle strokeWidth(float strokeWidth) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
