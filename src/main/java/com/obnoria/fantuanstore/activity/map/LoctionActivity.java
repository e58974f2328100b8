/*
 * Lets the user pick an address by panning a map under a fixed marker and returns it to the
 * caller. On the first device fix, onMyLocationChange places the marker and camera, using the
 * intent's coordinates if both are given. After that, onCameraChange keeps the marker on the
 * camera centre. Each settled camera position is stored in lat and lng and sent for reverse
 * geocoding. onRegeocodeSearched accepts only the answer for that latest centre and fills address,
 * province, city and area. The confirm button checks the city against rangeName, then returns all
 * fields with result code 180.
 */
package com.obnoria.fantuanstore.activity.map;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.R;

/*
 * 选择地址
 * */
public class LoctionActivity extends QyBaseActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private TextView tv_confirm,tv_submit;
    private ImageView im_current_loaction,im_back;

    private UiSettings mUiSettings;//定义一个UiSettings对象
    private AMap aMap;
    private GeocodeSearch geocoderSearch=null;//逆地理编码搜索

    private MapView mMapView;

    private Marker marker=null;

    /**
     * Starting point from the intent extras "lat" and "lon"; when both are non-empty they replace
     * the device fix for the first marker and camera.
     */
    private String currentLat;
    private String currentLng;
    /**
     * Latest device fix, refreshed on every location callback; it is null until the first one, so
     * the locate button does nothing before then.
     */
    private LatLng currentLoaction;//当前定位位置

    /**
     * Centre of the last settled camera as Double-to-String text; the empty start values keep
     * equals in onRegeocodeSearched and the result bundle away from null.
     */
    private String lat="";
    private String lng="";
    private String address="";
    /**
     * Set only by a reverse-geocode answer that matches the current centre; null until one
     * arrives.
     */
    private String province;
    private String city;
    private String area;

    /**
     * City name the chosen point must match on confirm; an empty or absent value turns the check
     * off.
     */
    private String rangeName;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_loction;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);
        mMapView=findViewById(R.id.map);
        tv_submit=findViewById(R.id.tv_submit);
        tv_confirm=findViewById(R.id.tv_confirm);
        im_current_loaction=findViewById(R.id.im_current_loaction);
        im_back=findViewById(R.id.im_back);

        mMapView.onCreate(savedInstanceState);
        // The extras are read as "lat" and "lon", but the result bundle writes "lng".
        currentLat = getIntent().getStringExtra("lat");
        currentLng = getIntent().getStringExtra("lon");
        rangeName=getIntent().getStringExtra("rangeName");
        initMap();
    }

    private void initMap() {

        aMap=mMapView.getMap();
        mUiSettings =  aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setCompassEnabled(false);//指南针
        mUiSettings.setZoomControlsEnabled(false);//缩放按钮
        mUiSettings.setMyLocationButtonEnabled(false);//定位按钮
        mUiSettings.setLogoLeftMargin(-200);
        mUiSettings.setLogoBottomMargin(-200);
        mUiSettings.setRotateGesturesEnabled(false);//手势旋转
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates every 2000 ms, each delivered to onMyLocationChange.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(0);
        // Transparent stroke and fill hide the accuracy circle around the location dot.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);
        geocoderSearch = new GeocodeSearch(this);//逆地理编码搜索
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnMyLocationChangeListener(this);
    }


    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        im_current_loaction.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // Returning false leaves the map's default marker handling in place; NavigationActivity
        // returns true instead.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                return false;
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // The marker is created only on the first fix, so camera moves before then skip
                // it; afterwards it is pinned to the camera target, making the view centre the
                // picked point.
                if(marker!=null){
                    marker.setPosition(position.target);
                }

            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                // Example: a target latitude of 31.2304 is stored as "31.2304";
                // onRegeocodeSearched rebuilds the same text from the query point to tell the
                // latest answer from older ones.
                lat=position.target.latitude + "";
                lng=position.target.longitude + "";
                // 200 is the search radius in metres around the point; the answer arrives later in
                // onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(position.target.latitude, position.target.longitude),
                        200, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码

            }
        });
    }

    @Override
    public void onMyLocationChange(Location location) {
        currentLoaction=new LatLng(location.getLatitude(), location.getLongitude());
        // Only the first fix places the marker and camera; later fixes just refresh
        // currentLoaction, so the user's panning is not undone.
        if(marker==null){
            if(!TextUtils.isEmpty(currentLat)&&!TextUtils.isEmpty(currentLng)){
                // The intent coordinates must be decimal text, otherwise parseDouble throws
                // NumberFormatException here.
                LatLng latLng=new LatLng(Double.parseDouble(currentLat),Double.parseDouble(currentLng));
                marker=aMap.addMarker(CreateMarker(Double.parseDouble(currentLat),Double.parseDouble(currentLng)));
                CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17,0,0));
                aMap.moveCamera(mCameraUpdate);
            }else{
                marker=aMap.addMarker(CreateMarker(location.getLatitude(), location.getLongitude()));
                CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17,0,0));
                aMap.moveCamera(mCameraUpdate);
            }

        }

    }

    private MarkerOptions CreateMarker(double lat, double lng){
        MarkerOptions markerOptions=new MarkerOptions();
        markerOptions.position(new LatLng(lat,lng));
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.dingwei_icon)));
        markerOptions.setFlat(true);
        return markerOptions;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A failed or empty lookup leaves the previous address fields unchanged, while lat and lng
        // already hold the new centre. So does a lookup for an older centre that answers late.
        if(regeocodeResult==null||regeocodeResult.getRegeocodeAddress()==null
                ||!lat.equals(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude()+"")
                ||!lng.equals(regeocodeResult.getRegeocodeQuery().getPoint().getLongitude()+"")){
            return;
        }
        // lat and lng are rewritten with the same text they were just checked against.
        address=regeocodeResult.getRegeocodeAddress().getFormatAddress();
        lat=regeocodeResult.getRegeocodeQuery().getPoint().getLatitude()+"";
        lng=regeocodeResult.getRegeocodeQuery().getPoint().getLongitude()+"";
        province=regeocodeResult.getRegeocodeAddress().getProvince();
        city=regeocodeResult.getRegeocodeAddress().getCity();
        area=regeocodeResult.getRegeocodeAddress().getDistrict();

        // Only the visible text is set here; confirm sends the fields stored above.
        tv_submit.setText(address);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_current_loaction:
                if(currentLoaction!=null){
                    // Recentres at zoom 17 without touching the marker, which then follows the
                    // camera through onCameraChange.
                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17,0,0));
                    aMap.moveCamera(mCameraUpdate);
                }

                break;
            case R.id.tv_confirm:
                // Example: if rangeName is "A" and no geocode has answered yet, city is null,
                // equals fails and the toast blocks. If rangeName is empty the check is skipped,
                // so address may still be "" and province, city and area null.
                if(!TextUtils.isEmpty(rangeName)&&!rangeName.equals(city)){
                    ToastUtils.showToast("所选择的区域超出范围",Toast.LENGTH_LONG);
                    return;
                }
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("address",address);
                bundle.putString("lat",lat);
                bundle.putString("lng",lng);
                bundle.putString("province",province);
                bundle.putString("city",city);
                bundle.putString("area",area);
                intent.putExtras(bundle);
                // The caller sees result code 180, not RESULT_OK, with extras address, lat, lng,
                // province, city and area.
                setResult(180,intent);
                finish();
                break;
        }
    }

}
