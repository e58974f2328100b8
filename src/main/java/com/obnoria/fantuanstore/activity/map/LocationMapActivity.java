/*
 * Lets the user pick an address on an AMap map and hands it back to the calling screen. The first
 * location fix places a flat marker at the coordinates passed in as "lat"/"lon" extras, or else at
 * the device position, and moves the camera there. Each time the camera stops, a POI search within
 * 1000 m of the map centre fills the nearby list, and the marker follows the centre while the map
 * moves. A keyword search fills a separate list; tapping one of its items moves the camera, and
 * that item is pinned to the top of the next nearby list through isSearch and mSearchBean. Tapping
 * a nearby item returns its address parts as extras with result code 180 and closes the screen.
 */
package com.obnoria.fantuanstore.activity.map;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.AddressHistoryAdapter;
import com.obnoria.fantuanstore.db.HistoryUtil;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.util.SoftkeyboardUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 地图
 */
public class LocationMapActivity extends QyBaseActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener {

    private RelativeLayout titleBar;
    private ImageView im_back,imDel,imCurrentLocation,imCancel;
    private LinearLayout llContent;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<PoiItem> adapter;
    MapView mMapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Null until the first location fix; onMyLocationChange treats null as "not placed yet", so
     * the marker is created once and then only repositioned by camera moves.
     */
    private Marker marker = null;
    private String city,area,province;
    /**
     * lat, lng and address hold the latest chosen point as strings, overwritten by each camera
     * stop and by a nearby-item tap.
     */
    private String lat = "";
    private String lng = "";
    private String address = "";
    private TagFlowLayout tgHistory;
    /**
     * The same list instance backs historyAdapter, so it is cleared and refilled in place and
     * followed by notifyDataChanged rather than replaced.
     */
    private List<String> historyList = new ArrayList<>();
    private AddressHistoryAdapter historyAdapter;
    private HistoryUtil mHistoryUtil;
    private EditText tv_search_btn;
    private QyRecyclerView searchContent;
    private QyRecyclerviewAdapter<PoiItem> searchAdapter;
    /**
     * One shared watcher instance, so each removeTextChangedListener call matches the instance
     * that was added on focus.
     */
    private MyTextWatcher mTextWatcher;
    private String currentLat,currentLng;
    /**
     * Latest device fix; stays null until the first fix, so the current-location button does
     * nothing before then.
     */
    private LatLng currentLocation;
    /**
     * mSearchBean and isSearch hand a tapped keyword result to the next nearby-search callback,
     * which reads and clears isSearch once.
     */
    private PoiItem mSearchBean;
    private boolean isSearch;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_location_map;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titleBar);
        setStateBarTranslucent(titleBar,true);
        im_back = findViewById(R.id.im_back);     //返回
        mMapView = findViewById(R.id.map);   //地图
        imDel = findViewById(R.id.imDel);   //删除历史记录
        tgHistory = findViewById(R.id.tgHistory);  //搜索历史
        tv_search_btn = findViewById(R.id.tv_search_btn);  //搜索
        searchContent = findViewById(R.id.searchContent);
        imCurrentLocation = findViewById(R.id.im_current_loaction);  //当前位置
        imCancel = findViewById(R.id.imCancel);
        llContent = findViewById(R.id.llContent);
        recycler = findViewById(R.id.recycler);  //搜索列表
        // The MapView must receive onCreate before initMap calls getMap, and its other lifecycle
        // calls are forwarded in the overrides below.
        mMapView.onCreate(savedInstanceState);
        initMap();
        // Incoming coordinates are read under "lat" and "lon", while the result bundle uses "lat"
        // and "lng".
        currentLat = getIntent().getStringExtra("lat");
        currentLng = getIntent().getStringExtra("lon");
        adapter = new QyRecyclerviewAdapter<PoiItem>(this,R.layout.address_item_layout);
        recycler.setAdapter(adapter);

        historyAdapter = new AddressHistoryAdapter(this,historyList);
        tgHistory.setAdapter(historyAdapter);

        mHistoryUtil = HistoryUtil.getInstance(this);

        searchAdapter = new QyRecyclerviewAdapter<PoiItem>(this,R.layout.address_histroy_item_layout);
        searchContent.setAdapter(searchAdapter);
        mTextWatcher = new MyTextWatcher();
    }

    /**
     * 地理位置搜索地址
     * @param latitude
     * @param longitude
     */
    private void search(double latitude,double longitude) {
        //默认搜索关键字的经纬度
        final PoiSearch.Query query = new PoiSearch.Query("", "", "");
        // An empty keyword with a search bound asks for every POI near the point, and a page size
        // of 10000 requests them all in one page; results arrive in this activity's onPoiSearched.
        query.setPageSize(10000);
        query.setPageNum(1);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);

        poiSearch.setOnPoiSearchListener(this);
        // The bound is a circle of radius 1000 m around the given coordinates.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude,longitude), 1000));
        //根据输入位置的坐标获取当前城市之内所有附近需要展示的兴趣点
        poiSearch.searchPOIAsyn();//异步搜索
    }
    /**
     * 搜索地址
     * @param keyWord
     */
    private void search(String keyWord) {
        SoftkeyboardUtil.hideSoftKeyBoard(this, tv_search_btn);
        // The loading state is ended by showContent in the callback below.
        showLoading();
        final PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(10000);
        query.setPageNum(1);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);

        // A separate listener routes keyword results to searchAdapter, keeping them apart from the
        // nearby list that onPoiSearched fills.
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                showContent();
                // The result is shown as returned. A failed search (for example offline) gives no
                // result, and the list is left empty.
                searchAdapter.setData(result == null ? null : result.getPois());
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rcode) {

            }
        });
        poiSearch.searchPOIAsyn();//异步搜索
    }


    /**
     * 初始化AMap对象
     */
    private void initMap() {
        aMap = mMapView.getMap();

        mUiSettings = aMap.getUiSettings();//实例化UiSettings类
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);

        //去除高德地图的logo
        mUiSettings.setLogoLeftMargin(-200);
        mUiSettings.setLogoBottomMargin(-200);
        mUiSettings.setRotateGesturesEnabled(false);

        //定位自己位置的样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Fixes are requested every 2000 ms; each one calls onMyLocationChange, though only the
        // first places the marker.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(0);

        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        // With transparent colours and zero width, the accuracy circle around the location point
        // is not drawn.
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        // 设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Initial zoom 15, animated over 1000 ms; the first location fix then moves to zoom 17.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);
        aMap.setOnMyLocationChangeListener(this);//定位图层刷新回调
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        imDel.setOnClickListener(this);
        im_back.setOnClickListener(this);
        imCurrentLocation.setOnClickListener(this);
        llContent.setOnClickListener(this);
        imCancel.setOnClickListener(this);
        // Returning false leaves marker clicks to the map's default handling.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        //搜索按钮
        tv_search_btn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Only the search action key triggers a search; an empty keyword shows a toast and
                // nothing is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索

                    String desc = tv_search_btn.getText().toString().trim();
                    if (TextUtils.isEmpty(desc)) {
                        ToastUtils.showToast("请输入关键字",Toast.LENGTH_LONG);
                        return false;
                    }
                    //搜素完隐藏软键盘
                    SoftkeyboardUtil.hideSoftKeyBoard(LocationMapActivity.this, tv_search_btn);
                    // The watcher is removed so that edits made while results are showing do not
                    // switch back to the history panel; it is added again the next time the field
                    // gets focus.
                    tv_search_btn.removeTextChangedListener(mTextWatcher);
                    tv_search_btn.clearFocus();
                    // The keyword is stored in history before the search starts.
                    mHistoryUtil.add(desc);
                    search(desc);
                    llContent.setVisibility(View.INVISIBLE);
                    searchContent.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        //搜索框监听获取焦点事件
        tv_search_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    //获取焦点
                    tv_search_btn.addTextChangedListener(mTextWatcher);
                    // If keyword results are already showing, the history panel stays hidden so it
                    // does not cover them.
                    if (searchContent.getVisibility() == View.VISIBLE) {
                        llContent.setVisibility(View.INVISIBLE);
                    } else {
                        llContent.setVisibility(View.VISIBLE);
                    }

                    historyList.clear();
                    // History is reloaded from mHistoryUtil on every focus gain, so it reflects
                    // keywords added by earlier searches.
                    historyList.addAll(mHistoryUtil.getCacheList());
                    historyAdapter.notifyDataChanged();
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                //marker随着地图的移动而移动
                if(marker != null){
                    // Moving the marker to each intermediate camera target keeps it fixed at the
                    // screen centre while the map is dragged.
                    marker.setPosition(cameraPosition.target);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //地图移动停止事件
                lat = cameraPosition.target.latitude+"";
                lng = cameraPosition.target.longitude+"";
                search(cameraPosition.target.latitude,cameraPosition.target.longitude);
            }
        });
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<PoiItem>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, PoiItem bean, int position) {
                holder.setText(R.id.tvName,bean.getTitle());
                holder.setText(R.id.tvDetails,bean.getProvinceName()+bean.getCityName()+bean.getAdName()+bean.getSnippet());
                CheckedTextView ctStatus = holder.getView(R.id.ctStatus);
                CheckedTextView tvName = holder.getView(R.id.tvName);
                // The first row is always drawn as selected; after a keyword pick it is the pinned
                // search item.
                if (position == 0) {
                    ctStatus.setChecked(true);
                    tvName.setChecked(true);
                } else {
                    ctStatus.setChecked(false);
                    tvName.setChecked(false);
                }
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        address = bean.getSnippet();
                        lat= bean.getLatLonPoint().getLatitude()+"";
                        lng= bean.getLatLonPoint().getLongitude()+"";
                        province = bean.getProvinceName();
                        city = bean.getCityName();
                        area = bean.getAdName();
                        Bundle b = new Bundle();
                        // The address extra joins snippet and title, and "pca" joins province,
                        // city and area with single spaces, for example "A B C".
                        b.putString("address",address+bean.getTitle());
                        b.putString("lat",lat);
                        b.putString("lng",lng);
                        b.putString("province",province);
                        b.putString("city",city);
                        b.putString("area",area);
                        b.putString("pca",province+" "+city+" "+area);

                        Intent intent =new Intent();
                        intent.putExtras(b);
                        // The caller receives these extras with result code 180.
                        setResult(180,intent);
                        finish();
                    }
                });
            }
        });

        searchAdapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<PoiItem>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, PoiItem bean, int position) {
                holder.setText(R.id.tvName,bean.getTitle());
                holder.setText(R.id.tvDetails,bean.getProvinceName()+bean.getCityName()+bean.getAdName()+bean.getSnippet());
                // The discount text field is always blanked for search rows.
                holder.setText(R.id.tv_descount, "");
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LatLng latLng = new LatLng(bean.getLatLonPoint().getLatitude(), bean.getLatLonPoint().getLongitude());
                        // Zoom 17 with no tilt or bearing; the camera stop then starts a nearby
                        // search around this item.
                        CameraUpdate yskjLatLng = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0));
                        aMap.moveCamera(yskjLatLng);
                        searchContent.setVisibility(View.INVISIBLE);

                        // Read by the next nearby-search callback, which puts this item first in
                        // the list.
                        isSearch = true;
                        mSearchBean = bean;
                    }
                });
            }
        });

        tgHistory.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tapped tag reruns its keyword exactly as the search key does, including the
                // history update and panel switch.
                String keyWord = historyList.get(position);
                tv_search_btn.clearFocus();
                tv_search_btn.removeTextChangedListener(mTextWatcher);
                mHistoryUtil.add(keyWord);
                search(keyWord);
                llContent.setVisibility(View.INVISIBLE);
                searchContent.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * desc   : 自定义TextWatcher事件
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only an emptied field reacts: the history panel comes back and keyword results are
            // hidden.
            if (TextUtils.isEmpty(s.toString())) {
                llContent.setVisibility(View.VISIBLE);
                searchContent.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imCancel: //删除文本框内容
                // The watcher is detached before setText("") so clearing the text does not bring
                // the history panel back; both panels end hidden.
                tv_search_btn.removeTextChangedListener(mTextWatcher);
                SoftkeyboardUtil.hideSoftKeyBoard(LocationMapActivity.this, tv_search_btn);
                llContent.setVisibility(View.INVISIBLE);
                searchContent.setVisibility(View.INVISIBLE);
                tv_search_btn.setText("");
                tv_search_btn.clearFocus();
                break;
            case R.id.imDel: //删除历史记录
                // History is deleted only after the user confirms in the dialog, and the in-memory
                // list is cleared to match.
                WarningDialog.Show(LocationMapActivity.this, "系统提示", "是否删除历史记录?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        mHistoryUtil.deleteCache();
                        historyList.clear();
                        historyAdapter.notifyDataChanged();
                    }
                });
                break;
            case R.id.im_back:  //返回
                finish();
                break;
            case R.id.im_current_loaction:  //当前位置

                // Before the first fix there is no location, so the tap is ignored.
                if (currentLocation != null) {
                    CameraUpdate yskjLatLng = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLocation, 17, 0, 0));
                    aMap.moveCamera(yskjLatLng);
                }

                break;
        }
    }

    /**
     * 地图位置变化监听
     * @param location
     */
    @Override
    public void onMyLocationChange(Location location) {
        // Every fix refreshes currentLocation for the locate button, but the marker and camera are
        // set only while marker is still null.
        currentLocation  = new LatLng(location.getLatitude(),location.getLongitude());
        if (marker == null) {
            // Both extras must be non-empty to use the passed-in point; if either is missing, the
            // device position is used instead.
            if (!TextUtils.isEmpty(currentLat) && !TextUtils.isEmpty(currentLng)) {
                // Both extras must parse as decimal numbers; Double.parseDouble throws
                // NumberFormatException otherwise.
                LatLng latLng = new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLng));  //传入的位置
                marker = aMap.addMarker(CreateMarker(Double.parseDouble(currentLat),Double.parseDouble(currentLng)));
                CameraUpdate yskjLatLng = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0));
                aMap.moveCamera(yskjLatLng);
            } else {
                marker = aMap.addMarker(CreateMarker(location.getLatitude(),location.getLongitude()));
                CameraUpdate fs = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLocation, 17, 0, 0));
                aMap.moveCamera(fs);
            }
        }
    }

    /**
     * marker创建
     * @param latitude
     * @param longitude
     * @return
     */
    private MarkerOptions CreateMarker(double latitude, double longitude) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(latitude, longitude));
        markerOption.draggable(false);//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dingwei_icon)));

        // A flat marker lies on the map surface instead of facing the screen.
        markerOption.setFlat(true);//marker平贴地图
        return markerOption;
    }

    //重写生命周期方法，对地图进行管理
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The destroy, resume, pause and save-state calls are forwarded to the MapView, as it does
        // not track the activity lifecycle itself.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        List<PoiItem> dataList = new ArrayList<>();
        // A failed search (for example offline) gives no result, and the list is left empty.
        if (poiResult != null) {
            dataList.addAll(poiResult.getPois());
        }
        // The flag is cleared even when nothing is inserted, so only the search directly after a
        // keyword pick is affected.
        if (isSearch) {
            isSearch = false;
            if (mSearchBean != null && dataList.size() > 0 && !TextUtils.isEmpty(mSearchBean.getTitle())) {
                // Only the first result is compared, by title. If the pick is "X" and the first
                // nearby result is "Y", X is inserted at index 0; if the first is already "X", no
                // duplicate is added.
                if (!dataList.get(0).getTitle().equals(mSearchBean.getTitle())) {
                    dataList.add(0,mSearchBean);
                }
            }
        }
        // The list may be empty, which clears the nearby rows.
        adapter.setData(dataList);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onRetry() {

    }
}
