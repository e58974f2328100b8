/*
 * Turns an address string into coordinates with the AMap geocoding service. The constructor
 * registers this object as the search listener. search() then sends an asynchronous query, and
 * onGeocodeSearched later hands the first match's latitude and longitude to the
 * GeocodeSearchListener given at construction. Reverse geocoding results are received but ignored.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

public class LocationUtil implements GeocodeSearch.OnGeocodeSearchListener{

    private GeocodeSearch search;
    private GeocodeSearchListener geocodeSearchListener;

    public LocationUtil(Context context, GeocodeSearchListener geocodeSearchListener){
        search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(this);
        this.geocodeSearchListener = geocodeSearchListener;
    }

    public void search(String address){
        // The address is used as both the place name and the city argument of the query.
        GeocodeQuery query = new GeocodeQuery(address,address);
        search.getFromLocationNameAsyn(query);
    }


    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        //解析result获取坐标信息
        List<GeocodeAddress> geocodeAddressList = result.getGeocodeAddressList();
        // When there is no match, no callback fires at all, so the caller gets no failure signal.
        // The result code is not checked.
        if (geocodeAddressList == null || geocodeAddressList.size() <=0) return;
        geocodeSearchListener.result(geocodeAddressList.get(0).getLatLonPoint().getLatitude(),
                geocodeAddressList.get(0).getLatLonPoint().getLongitude());
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rcode) {

    }

    public interface GeocodeSearchListener{
        void result(double lat, double lng);
    }
}
