/*
 * Shows a fixed destination from the intent on a map and opens a navigation dialog for it.
 * initView reads lat, lon and address, and initMap places a marker there and centres the camera at
 * zoom 17. Device location is shown, and each fix is stored only so the locate button can recentre
 * on it. The navigation button passes the destination strings to NavigationDialog unchanged.
 */
package com.obnoria.fantuanstore.activity.map;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.NavigationDialog;

/*
 * 导航页面
 * */
public class NavigationActivity extends QyBaseActivity implements AMap.OnMyLocationChangeListener, View.OnClickListener {

    private RelativeLayout re_title_bar;//自定义标题栏
    private ImageView btn_back,im_current_loaction;
    private TextView tv_title,tv_dizhi,tv_daohang_but;

    private MapView mMapView;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private AMap aMap;
    private Marker marker=null;

    /**
     * Destination from the intent extras; lat and lon must parse as doubles, since initMap parses
     * them without checks.
     */
    private String lat;
    private String lon;
    private String addres;

    /**
     * Latest device fix; it is null until the first callback, so the locate button does nothing
     * until then.
     */
    private LatLng currentLoaction;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_navigation;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar=findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar,true);
        im_current_loaction=findViewById(R.id.im_current_loaction);
        tv_dizhi=findViewById(R.id.tv_dizhi);
        tv_daohang_but=findViewById(R.id.tv_daohang_but);
        tv_title=findViewById(R.id.tv_title);
        btn_back=findViewById(R.id.btn_back);
        mMapView=findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        tv_title.setText("导航");
        lat=getIntent().getStringExtra("lat");
        lon=getIntent().getStringExtra("lon");
        addres=getIntent().getStringExtra("address");
        tv_dizhi.setText(addres);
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
        // Location display is switched off while the style is applied, then switched back on below
        // with the transparent accuracy circle.
        aMap.setMyLocationEnabled(false);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationType(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        // A null or non-numeric lat or lon throws here, during initView.
        marker=aMap.addMarker(CreateMarker(Double.parseDouble(lat),Double.parseDouble(lon)));
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(lat),Double.parseDouble(lon)), 17,0,0));
        aMap.moveCamera(mCameraUpdate);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        // Returning true consumes the tap, so the map's default marker handling does not run.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        im_current_loaction.setOnClickListener(this);
        tv_daohang_but.setOnClickListener(this);
        btn_back.setOnClickListener(this);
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
        // MapView needs each Activity lifecycle call forwarded in step; onCreate is forwarded in
        // initView and onDestroy above.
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
    public void onMyLocationChange(Location location) {
        // Only stores the fix; unlike the address picker, this screen never moves the camera on
        // its own.
        currentLoaction=new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.im_current_loaction:
                if(currentLoaction!=null){
                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17,0,0));
                    aMap.moveCamera(mCameraUpdate);
                }
                break;
            case R.id.tv_daohang_but:
                // Passes the raw intent strings, not the parsed coordinates, to the dialog.
                NavigationDialog.Show(this, getSupportFragmentManager(),addres,lat,lon);
                break;
        }

    }
}
