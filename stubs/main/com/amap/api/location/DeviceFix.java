/*
 * Stand-in setting for the AMap stand-ins (no such class in the AMap SDK): where "the device" is.
 * The map's my-location fixes, AMapLocationClient and the geocode/POI answers all read it. Set it
 * with system properties (amap.latitude, amap.longitude, amap.province, amap.city, amap.district)
 * or by assigning the fields; the default is a point in central Changsha. Places anywhere are put
 * in this province/city/district and get a street address made from their coordinates.
 */
package com.amap.api.location;

import android.location.Location;

public final class DeviceFix {

    public static double latitude = Double.parseDouble(System.getProperty("amap.latitude", "28.196"));
    public static double longitude = Double.parseDouble(System.getProperty("amap.longitude", "112.977"));
    public static String province = System.getProperty("amap.province", "湖南省");
    public static String city = System.getProperty("amap.city", "长沙市");
    public static String district = System.getProperty("amap.district", "芙蓉区");

    private DeviceFix() {
    }

    /** A new fix at the set point, stamped now. */
    public static Location location(String provider) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The street part of the address of a point, made from its coordinates. */
    public static String streetOf(double latitude, double longitude) {
        return String.format(java.util.Locale.US, "北纬%.5f 东经%.5f", latitude, longitude);
    }
}
