/*
 * Collects a shop's certification details, loads any saved record for editing, and posts the
 * result with its images. On start, initShopInfo chains three requests in order: cities, then shop
 * types, then the shop's own record. That order means both picker lists are filled before
 * setViewData maps the saved city and type ids to names. Each image slot keeps a local path from
 * the picker and a service path from the record. On submit the form is validated, uploadFiles
 * walks the five slots one at a time, reusing service paths or uploading new files, and submitInfo
 * then saves the collected parameters.
 */
package com.obnoria.fantuanstore.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.ImageSelectUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.map.LocationMapActivity;
import com.obnoria.fantuanstore.entity.CityListEntity;
import com.obnoria.fantuanstore.entity.ShopInfoEntity;
import com.obnoria.fantuanstore.entity.ShopTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.util.LocationUtil;
import com.obnoria.fantuanstore.util.OptionSelectUtil;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.obnoria.fantuanstore.view.GardenImage;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements GeocodeSearchListener so that a city-name lookup started from the location row comes
 * back through result(), which opens the map picker.
 */
public class AuthenticationActivity extends QyBaseActivity implements View.OnClickListener, LocationUtil.GeocodeSearchListener {

    private GardenImage shop_logo;
    private EditText et_shop_name;
    private TextView tv_location;
    private TextView tv_address;
    private TextView tv_shop_type;
    private LocationUtil locationUtil;
    private ImageView im_back;
    private TextView tv_submit;
    private LinearLayout ll_shop_logo;


    /**
     * Coordinates are kept as strings. They are filled from the saved record or the map picker,
     * cleared when a different city is chosen, and sent as they are in submit.
     */
    private String lat;
    private String lon;
    /**
     * shopList holds display names and shopTypeList the matching entries in the same order, so one
     * picker index selects both. Both lists are rebuilt on every load.
     */
    private List<String> shopList = new ArrayList<>();
    private List<ShopTypeEntity.DataBean> shopTypeList = new ArrayList<>();
    /**
     * Same pairing as the shop-type lists: cityList names and cityResList entries share indexes.
     */
    private List<String> cityList = new ArrayList<>();
    private List<CityListEntity.DataBean> cityResList = new ArrayList<>();
    private RelativeLayout re_city;
    private TextView tv_city_name;
    private RelativeLayout re_location;
    private RelativeLayout root_view;

    private RelativeLayout re_shop_type;
    private RelativeLayout re_title_bar;
    private ImageView im_license;
    private NetWorkManager mNetWorkManager;
    private RelativeLayout re_license;

    /**
     * Each image has two paths. The local path is set when the user picks a new file and is not
     * yet uploaded; the service path comes from the saved record. In uploadFiles a non-empty local
     * path wins.
     */
    private String localLicensePath;
    private String localLogoPath;
    private String serviceLicensePath;
    private String serviceLogoPath;
    private RelativeLayout re_idCard_F;
    private ImageView im_idCard_F;
    private RelativeLayout re_idCard_Z;
    private ImageView im_idCard_Z;
    private RelativeLayout re_xukezheng;
    private ImageView im_xukezheng;
    private String serviceIDCardF;
    private String serviceIDCardZ;
    private String serviceXuKeZheng;
    private String localIDCardF;
    private String localIDCardZ;
    private String localXuKeZheng;
    /**
     * id is set only from the saved record. cityId and typeId come from the record or from the
     * pickers.
     */
    private String id;
    private String cityId;
    private String typeId;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_authentication;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setStateBarStyle("#ffffff", true);
        im_back = findViewById(R.id.im_back);
        tv_submit = findViewById(R.id.tv_submit);
        re_shop_type = findViewById(R.id.re_shop_type);
        tv_shop_type = findViewById(R.id.tv_shop_type);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar, true);
        im_license = findViewById(R.id.im_license);
        re_license = findViewById(R.id.re_license);
        re_city = findViewById(R.id.re_city);
        et_shop_name = findViewById(R.id.et_shop_name);
        tv_city_name = findViewById(R.id.tv_city_name);
        re_location = findViewById(R.id.re_location);
        tv_location = findViewById(R.id.tv_location);
        ll_shop_logo = findViewById(R.id.ll_shop_logo);
        shop_logo = findViewById(R.id.shop_logo);
        tv_address = findViewById(R.id.tv_address);
        root_view = findViewById(R.id.root_view);

        locationUtil = new LocationUtil(this, this);
        mNetWorkManager = NetWorkManager.getInstance(this);

        re_xukezheng = findViewById(R.id.re_xukezheng);
        im_xukezheng = findViewById(R.id.im_xukezheng);
        re_idCard_Z = findViewById(R.id.re_idCard_Z);
        im_idCard_Z = findViewById(R.id.im_idCard_Z);
        re_idCard_F = findViewById(R.id.re_idCard_F);
        im_idCard_F = findViewById(R.id.im_idCard_F);


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Starts the chained load; onRetry reruns the same chain.
        initShopInfo();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        re_shop_type.setOnClickListener(this);
        re_city.setOnClickListener(this);
        re_location.setOnClickListener(this);
        ll_shop_logo.setOnClickListener(this);
        re_license.setOnClickListener(this);
        re_xukezheng.setOnClickListener(this);
        re_idCard_Z.setOnClickListener(this);
        re_idCard_F.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back: {
                onBackPressed();
                break;
            }
            case R.id.tv_submit: {
                submit();
                break;
            }
            case R.id.re_shop_type: {
                // The shop-type list is filled by initShopInfo. If that request failed or returned
                // a non-200 status, the list is empty and no picker opens.
                if (shopList.size() <= 0) {
                    ToastUtils.showToast("当前没有商铺类型", Toast.LENGTH_LONG);
                    return;
                }
                OptionSelectUtil.Show3(this, root_view, "请选择商家类型", shopList, tv_shop_type, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // options1 indexes both parallel lists, which were built in the same loop,
                        // so the shown name and the stored typeId stay matched.
                        tv_shop_type.setText(shopList.get(options1));
                        typeId = shopTypeList.get(options1).getId();
                    }
                });
                break;
            }
            case R.id.re_license: {
                // The picked file's compressed path is stored locally and shown at once; it is
                // uploaded only on submit.
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localLicensePath = result.get(0).getCompressPath();
                            ImageLoad.showImage(AuthenticationActivity.this, im_license, localLicensePath);
                        }
                    }
                });
                break;
            }
            case R.id.re_xukezheng: {
                // Same flow as the license slot, for the hygiene-license image, which submit does
                // not require.
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localXuKeZheng = result.get(0).getCompressPath();
                            ImageLoad.showImage(AuthenticationActivity.this, im_xukezheng, localXuKeZheng);
                        }
                    }
                });
                break;
            }
            case R.id.re_idCard_Z: {
                // Same flow again, for the ID-card front image; the next case handles the back
                // image.
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localIDCardZ = result.get(0).getCompressPath();
                            ImageLoad.showImage(AuthenticationActivity.this, im_idCard_Z, localIDCardZ);
                        }
                    }
                });
                break;
            }
            case R.id.re_idCard_F: {
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localIDCardF = result.get(0).getCompressPath();
                            ImageLoad.showImage(AuthenticationActivity.this, im_idCard_F, localIDCardF);
                        }
                    }
                });
                break;
            }
            case R.id.re_city: {
                if (cityList.size() <= 0) {
                    ToastUtils.showToast("当前没有开通城市", Toast.LENGTH_LONG);
                    return;
                }
                OptionSelectUtil.Show3(this, root_view, "请选择城市", cityList, tv_city_name, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // The current label is read before it is overwritten below. Switching from
                        // one non-empty city to a different one clears the coordinates and
                        // address. Reselecting the same city, or picking a city when none was set,
                        // keeps them.
                        String city = tv_city_name.getText().toString().trim();
                        if (!TextUtils.isEmpty(city)) {
                            if (!city.equals(cityList.get(options1))) {
                                lat = null;
                                lon = null;
                                tv_location.setText("请选择");
                                tv_address.setText("");
                            }
                        }
                        // For example, picking index 2 sets cityId from cityResList entry 2 and
                        // the label from cityList entry 2.
                        cityId = cityResList.get(options1).getId();
                        tv_city_name.setText(cityList.get(options1));

                    }
                });
                break;
            }
            case R.id.re_location: {

                // The granted() callback below repeats this same branch, so both paths behave
                // alike once permission exists.
                if (QyPermissionUtil.checkPermission(this, QyPermissionUtil.location_permissions)) {
                    String cityName = tv_city_name.getText().toString();
                    if (!TextUtils.isEmpty(cityName)) {
                        // With saved coordinates the map opens centred on them. Without them, the
                        // city name is geocoded first and the map opens from result().
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("lat", lat);
                            bundle.putString("lon", lon);
                            bundle.putString("rangeName", tv_city_name.getText().toString());
                            // The callback checks request code 180 and also requires a result code
                            // of 180. The picker returns longitude under the key lng, not lon.
                            mystartActivityForResult(LocationMapActivity.class, bundle, 180, new ResultActivityCallBackListener() {
                                @Override
                                public void callBack(int requestCode, int resultCode, Intent data) {
                                    // A null intent leaves the address and coordinates unchanged.
                                    if (data != null) {
                                        if (requestCode == 180 && resultCode == 180) {
                                            String address = data.getStringExtra("address");
                                            lat = data.getStringExtra("lat");
                                            lon = data.getStringExtra("lng");
                                            String province = data.getStringExtra("province");
                                            String area = data.getStringExtra("area");
                                            tv_address.setText(address);
                                            tv_location.setText("已获取");

                                        }
                                    }
                                }
                            });
                        } else {
                            locationUtil.search(cityName);
                        }
                    } else {
                        ToastUtils.showToast("请先选择所属城市", Toast.LENGTH_LONG);
                    }
                } else {
                    // The same branch runs only after the user grants location permission. A
                    // denial shows a toast and changes nothing.
                    QyPermissionUtil.requestPermission(this, getSupportFragmentManager(), QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                        @Override
                        public void granted() {
                            String cityName = tv_city_name.getText().toString();
                            if (!TextUtils.isEmpty(cityName)) {
                                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("lat", lat);
                                    bundle.putString("lon", lon);
                                    bundle.putString("rangeName", tv_city_name.getText().toString());
                                    mystartActivityForResult(LocationMapActivity.class, bundle, 180, new ResultActivityCallBackListener() {
                                        @Override
                                        public void callBack(int requestCode, int resultCode, Intent data) {
                                            if (data != null) {
                                                if (requestCode == 180 && resultCode == 180) {
                                                    String address = data.getStringExtra("address");
                                                    lat = data.getStringExtra("lat");
                                                    lon = data.getStringExtra("lng");
                                                    String province = data.getStringExtra("province");
                                                    String area = data.getStringExtra("area");
                                                    tv_address.setText(address);
                                                    tv_location.setText("已获取");

                                                }
                                            }
                                        }
                                    });
                                } else {
                                    locationUtil.search(cityName);
                                }
                            } else {
                                ToastUtils.showToast("请先选择所属城市", Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void denied() {

                            ToastUtils.showToast("没有获取到权限", Toast.LENGTH_LONG);
                        }
                    });
                }
                break;
            }
            case R.id.ll_shop_logo: {
                // Unlike the other slots, the logo passes true for the last flag and reads
                // getCutPath instead of getCompressPath.
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, true, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localLogoPath = result.get(0).getCutPath();
                            ImageLoad.showImage(AuthenticationActivity.this, shop_logo, localLogoPath);
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    private void initShopInfo() {
        // Each step clears and refills the shared lists inside flatMap, ahead of observeOn, so
        // this work runs off the main thread before the next request is issued. Only the final
        // shop-info result is delivered to the main thread.
        LoginInterface loginInterface = mNetWorkManager.retrofit.create(LoginInterface.class);
        loginInterface.getCityList("1", "10000")
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<CityListEntity, ObservableSource<ShopTypeEntity>>() {
                    @Override
                    public ObservableSource<ShopTypeEntity> apply(CityListEntity cityListEntity) throws Exception {
                        // Lists are cleared first so a retry does not duplicate entries. A non-200
                        // status leaves them empty, but the chain still moves on to shop types.
                        cityResList.clear();
                        cityList.clear();
                        if (cityListEntity.getStatus() == 200) {
                            cityResList.addAll(cityListEntity.getData());
                            for (CityListEntity.DataBean dataBean : cityResList) {
                                cityList.add(dataBean.getName());
                            }
                        }
                        // The shop-type query asks for page 1, a page size of 1000 and the type
                        // shop.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type", "shop");
                        map.put("pageNum", "1");
                        map.put("pageSize", "1000");
                        return loginInterface.getShopType(map);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ShopTypeEntity, ObservableSource<ShopInfoEntity>>() {
                    @Override
                    public ObservableSource<ShopInfoEntity> apply(ShopTypeEntity shopTypeEntity) throws Exception {
                        shopTypeList.clear();
                        shopList.clear();
                        if (shopTypeEntity.getStatus() == 200) {
                            shopTypeList.addAll(shopTypeEntity.getData());
                            for (ShopTypeEntity.DataBean dataBean : shopTypeList) {
                                shopList.add(dataBean.getName());
                            }
                        }
                        // The saved record is fetched last so that setViewData can resolve its ids
                        // against the lists just filled.
                        return loginInterface.getShopInfo();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopInfoEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The base class switches between the loading, content and error states.
                        // onError shows the network-error state, and onRetry reruns this chain.
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopInfoEntity shopInfoEntity) {
                        if (shopInfoEntity.getStatus() == 200) {
                            showContent();
                            setViewData(shopInfoEntity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(shopInfoEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Prefills the form from the saved record and keeps its image paths as the service paths that
     * submit may reuse. Image paths are prefixed with Api.HOST for display. The type and city
     * labels are found by a linear search of the loaded lists, so an id with no match leaves the
     * label unchanged. The location label changes only when both coordinates are non-empty.
     */
    private void setViewData(ShopInfoEntity.DataBean shopInfo) {
        //基本信息
        id = shopInfo.getId();
        cityId = shopInfo.getCityId();
        typeId = shopInfo.getTypeId();
        lat = shopInfo.getLat();
        lon = shopInfo.getLon();
        serviceLogoPath = shopInfo.getLogo();
        ImageLoad.showImage(this, shop_logo, Api.HOST + shopInfo.getLogo());
        et_shop_name.setText(TextUtils.isEmpty(shopInfo.getName()) ? "" : shopInfo.getName());
        serviceXuKeZheng = shopInfo.getHygieneLicense();
        ImageLoad.showImage(this, im_xukezheng, Api.HOST + shopInfo.getHygieneLicense());
        serviceIDCardZ = shopInfo.getIdCardFront();
        ImageLoad.showImage(this, im_idCard_Z, Api.HOST + shopInfo.getIdCardFront());
        serviceIDCardF = shopInfo.getIdCardBack();
        ImageLoad.showImage(this, im_idCard_F, Api.HOST + shopInfo.getIdCardBack());
        if (!TextUtils.isEmpty(typeId)) {
            for (ShopTypeEntity.DataBean dataBean : shopTypeList) {
                if (typeId.equals(dataBean.getId())) {
                    tv_shop_type.setText(dataBean.getName());
                    break;
                }
            }
        }
        serviceLicensePath = shopInfo.getLicense();
        ImageLoad.showImage(this, im_license, Api.HOST + shopInfo.getLicense());
        if (!TextUtils.isEmpty(cityId)) {
            for (CityListEntity.DataBean dataBean : cityResList) {
                if (cityId.equals(dataBean.getId())) {
                    tv_city_name.setText(dataBean.getName());
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            tv_location.setText("已获取");
        }
        tv_address.setText(TextUtils.isEmpty(shopInfo.getAddress()) ? "" : shopInfo.getAddress());
    }

    /**
     * Validates the form in the order shown and stops at the first missing value with a toast. The
     * logo, license and both ID-card images pass if either a local or a service path exists; the
     * hygiene-license image is not checked. Valid input becomes the base parameter map, which is
     * handed to uploadFiles starting at slot 1.
     */
    private void submit() {
        String name = et_shop_name.getText().toString().trim();
        String type = tv_shop_type.getText().toString().trim();
        String cName = tv_city_name.getText().toString().trim();
        String address = tv_address.getText().toString().trim();

        if (TextUtils.isEmpty(localLogoPath) && TextUtils.isEmpty(serviceLogoPath)) {
            ToastUtils.showToast("商铺logo不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("商铺名称不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showToast("商铺类型不能为空", Toast.LENGTH_LONG);
            return;
        }


        if (TextUtils.isEmpty(localLicensePath) && TextUtils.isEmpty(serviceLicensePath)) {
            ToastUtils.showToast("营业执照不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(localIDCardZ) && TextUtils.isEmpty(serviceIDCardZ)) {
            ToastUtils.showToast("法人身份证正面不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(localIDCardF) && TextUtils.isEmpty(serviceIDCardF)) {
            ToastUtils.showToast("法人身份证反面不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(cName)) {
            ToastUtils.showToast("所在城市不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showToast("详细地址不能为空", Toast.LENGTH_LONG);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        // id is included only when a saved record supplied one.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        params.put("address", address);
        params.put("cityId", cityId);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("name", name);
        params.put("typeId", typeId);

        // The callback is registered before any upload starts. On success it closes any open
        // LoginActivity, starts a new one and leaves this screen through onBackPressed, which also
        // calls UserInfoUtil.cleaUserInfo.
        showSubmit(new QySubmitCallBackListener() {
            @Override
            public void submitCallBack(boolean isSuccess) {
                if (isSuccess) {
                    appManager.finishActivity(LoginActivity.class);
                    mystartActivity(LoginActivity.class);
                    onBackPressed();
                }
            }
        });

        uploadFiles(params, 1);
    }

    /**
     * Completion flags for the five slots. uploadFiles sets one per slot and calls submitInfo only
     * when all five are true. Every failure path resets all five, so the next submit starts with
     * none set.
     */
    private boolean isUploadEndLogo;
    private boolean isUploadEndLicense;
    private boolean isUploadEndIDCardF;
    private boolean isUploadEndIDCardZ;
    private boolean isUploadEndXuKeZheng;

    /**
     * Handles one slot, then recurses to the next, so the slots run strictly in order 1 to 5:
     * logo, license, hygiene license, ID front, ID back. With no local path the service path is
     * copied into params; otherwise the file is uploaded and the returned data is stored under the
     * slot's key. Example: with only a new license picked, a saved logo and no hygiene license, it
     * puts the saved logo, uploads the license, skips the hygiene key, copies both saved ID paths,
     * then calls submitInfo.
     */
    private void uploadFiles(final HashMap<String, String> params, final int type) {
        String path = null;
        String servicePath = null;
        final String key;
        switch (type) {
            case 1: {
                path = localLogoPath;
                servicePath = serviceLogoPath;
                key = "logo";
                break;
            }
            case 2: {
                path = localLicensePath;
                servicePath = serviceLicensePath;
                key = "license";
                break;
            }
            case 3: {
                path = localXuKeZheng;
                servicePath = serviceXuKeZheng;
                key = "hygieneLicense";
                break;
            }
            case 4: {
                path = localIDCardZ;
                servicePath = serviceIDCardZ;
                key = "idCardFront";
                break;
            }
            case 5: {
                path = localIDCardF;
                servicePath = serviceIDCardF;
                key = "idCardBack";
                break;
            }
            // Only slots 1 to 5 are requested within this class; key is null for any other value.
            default:
                key = null;
                break;
        }
        LoginInterface loginInterface = mNetWorkManager.retrofit.create(LoginInterface.class);
        if (TextUtils.isEmpty(path)) {
            // The hygiene license is optional, so its key is left out when there is no saved path.
            // The other slots were guaranteed a path by the checks in submit.
            if (type == 3) {
                if (!TextUtils.isEmpty(servicePath)) {
                    params.put(key, servicePath);
                }
            } else {
                params.put(key, servicePath);
            }
            if (type == 1) {
                isUploadEndLogo = true;
            } else if (type == 2) {
                isUploadEndLicense = true;
            } else if (type == 3) {
                isUploadEndXuKeZheng = true;
            } else if (type == 4) {
                isUploadEndIDCardZ = true;
            } else if (type == 5) {
                isUploadEndIDCardF = true;
            }
            // The flags are all true only after slot 5, because the slots are handled in order.
            // Until then the next slot is processed.
            if (isUploadEndLogo && isUploadEndLicense && isUploadEndXuKeZheng && isUploadEndIDCardZ && isUploadEndIDCardF) {
                submitInfo(params);
            } else {
                uploadFiles(params, type + 1);
            }
        } else {
            // The upload runs on an IO scheduler and its result is handled on the main thread,
            // where onNext starts the next slot.
            loginInterface.uploadFile(getFilePart(path))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UploadFileEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UploadFileEntity uploadFileEntity) {
                            // The upload response signals success through getCode rather than
                            // getStatus. Its data value is what goes into params for this slot.
                            if (uploadFileEntity.getCode() == 200) {
                                if (type == 1) {
                                    isUploadEndLogo = true;
                                } else if (type == 2) {
                                    isUploadEndLicense = true;
                                } else if (type == 3) {
                                    isUploadEndXuKeZheng = true;
                                } else if (type == 4) {
                                    isUploadEndIDCardZ = true;
                                } else if (type == 5) {
                                    isUploadEndIDCardF = true;
                                }

                                params.put(key, uploadFileEntity.getData());
                                if (isUploadEndLogo && isUploadEndLicense && isUploadEndXuKeZheng && isUploadEndIDCardZ && isUploadEndIDCardF) {
                                    submitInfo(params);
                                } else {
                                    uploadFiles(params, type + 1);
                                }
                            } else {
                                // A failed upload stops the chain here: the submit dialog closes
                                // as failed and all flags are reset. Slots that were already
                                // uploaded are uploaded again on the next submit.
                                ToastUtils.showToast(uploadFileEntity.getMsg(), Toast.LENGTH_LONG);
                                closeSubmit(false);
                                isUploadEndLogo = false;
                                isUploadEndLicense = false;
                                isUploadEndXuKeZheng = false;
                                isUploadEndIDCardZ = false;
                                isUploadEndIDCardF = false;
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
                            closeSubmit(false);
                            isUploadEndLogo = false;
                            isUploadEndLicense = false;
                            isUploadEndXuKeZheng = false;
                            isUploadEndIDCardZ = false;
                            isUploadEndIDCardF = false;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Posts the collected parameters. Only status 200 closes the submit dialog with success. Any
     * other status, or an error, closes it as failed and resets the five flags.
     */
    private void submitInfo(HashMap<String, String> params) {
        LoginInterface loginInterface = mNetWorkManager.retrofit.create(LoginInterface.class);
        loginInterface.saveShopInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                            isUploadEndLogo = false;
                            isUploadEndLicense = false;
                            isUploadEndXuKeZheng = false;
                            isUploadEndIDCardZ = false;
                            isUploadEndIDCardF = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
                        closeSubmit(false);
                        isUploadEndLogo = false;
                        isUploadEndLicense = false;
                        isUploadEndXuKeZheng = false;
                        isUploadEndIDCardZ = false;
                        isUploadEndIDCardF = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Receives the coordinates that locationUtil.search found for the city name. They become
     * strings by concatenation, so 31.2 becomes "31.2". The map picker then opens with the same
     * request code and result handling as the click paths.
     */
    @Override
    public void result(double latitude, double longitude) {
        Bundle bundle = new Bundle();
        bundle.putString("lat", latitude + "");
        bundle.putString("lon", longitude + "");
        bundle.putString("rangeName", tv_city_name.getText().toString());
        mystartActivityForResult(LocationMapActivity.class, bundle, 180, new ResultActivityCallBackListener() {
            @Override
            public void callBack(int requestCode, int resultCode, Intent data) {
                if (data != null) {
                    if (requestCode == 180 && resultCode == 180) {
                        String address = data.getStringExtra("address");
                        lat = data.getStringExtra("lat");
                        lon = data.getStringExtra("lng");
                        String province = data.getStringExtra("province");
                        String area = data.getStringExtra("area");
                        tv_address.setText(address);
                        tv_location.setText("已获取");

                    }
                }
            }
        });
    }


    /**
     * Restarts the full three-request load, so the lists and the form are rebuilt from scratch.
     */
    @Override
    public void onRetry() {
        initShopInfo();
    }

    /**
     * The back arrow also routes here, so leaving by either path calls UserInfoUtil.cleaUserInfo
     * before the default handling. The submit success callback ends the same way.
     */
    @Override
    public void onBackPressed() {
        UserInfoUtil.cleaUserInfo();
        super.onBackPressed();
    }

    private MultipartBody.Part getFilePart(String filePath) {
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("uploadFile", file.getName(), requestBody);
    }
}
