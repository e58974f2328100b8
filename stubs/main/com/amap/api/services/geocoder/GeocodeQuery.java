/*
 * Stand-in for AMap's GeocodeQuery (com.amap.api.services.geocoder): a place name to look up.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;

    /**
     * city is ignored; AMap uses it to narrow the search.
     */
    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
    }

    public String getLocationName() {
        return locationName;
    }
}
