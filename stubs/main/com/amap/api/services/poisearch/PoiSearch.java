/*
 * Stand-in for AMap's PoiSearch (com.amap.api.services.poisearch): searchPOIAsyn answers on the
 * main looper with a non-null PoiResult made from the query: ten places around the bound's centre
 * (or, without a bound, around the DeviceFix point within 3 km), nearest first, named from the
 * keyword ("周边地点" when it is empty), in DeviceFix's province/city/district, paged by the
 * query's page size and number. No POI data is fetched. The constructor declares no checked
 * exception (LocationMapActivity does not catch one).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.DeviceFix;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    /** AMap's success code. */
    private static final int CODE_SUCCESS = 1000;
    private static final int PLACES = 10;
    private static final int DEFAULT_RANGE = 3000;

    public static class Query {

        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * category and city are ignored; AMap filters the places by both.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search(query, bound));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query, SearchBound bound) {
        double lat0 = bound != null ? bound.center.getLatitude() : DeviceFix.latitude;
        double lng0 = bound != null ? bound.center.getLongitude() : DeviceFix.longitude;
        int range = bound != null ? bound.range : DEFAULT_RANGE;
        String name = TextUtils.isEmpty(query.keyword) ? "周边地点" : query.keyword.trim();
        ArrayList<PoiItem> pois = new ArrayList<>();
        int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
        int to = Math.min(PLACES, from + Math.max(0, query.pageSize));
        for (int i = from; i < to; i++) {
            // Spread on a spiral: distance grows with i (nearest first), direction turns by the
            // golden angle so the places do not line up.
            double distance = range * (i + 1.0) / (PLACES + 1);
            double bearing = Math.toRadians(i * 137.5);
            double lat = lat0 + distance * Math.cos(bearing) / 111320.0;
            double lng = lng0 + distance * Math.sin(bearing) / (111320.0 * Math.cos(Math.toRadians(lat0)));
            PoiItem item = new PoiItem(new LatLonPoint(lat, lng), name + (i + 1), DeviceFix.streetOf(lat, lng));
            item.setProvinceName(DeviceFix.province);
            item.setCityName(DeviceFix.city);
            item.setAdName(DeviceFix.district);
            pois.add(item);
        }
        return pois;
    }
}
