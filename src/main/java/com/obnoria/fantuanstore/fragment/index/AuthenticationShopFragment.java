/*
 * Builds and submits a shop's authentication form, with its name, type, city, location and five
 * images. On load, initShopInfo chains three requests in order (cities, then shop types, then the
 * current shop record) so that both option lists are filled before setViewData turns the record's
 * ids into display names. The city and type pickers return a position, and the parallel name and
 * entity lists turn it into cityId or typeId. submit checks the form and then starts uploadFiles
 * at slot 1. Each slot either uploads a newly picked file or reuses the stored server path, then
 * moves to the next slot, and after slot 5 submitInfo saves everything in one request. Cancelling
 * a pending audit reloads the form through initShopInfo.
 */
package com.obnoria.fantuanstore.fragment.index;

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
import com.zennedor.qyuilib.base.QyBaseFragment;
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
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.map.LocationMapActivity;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.CityListEntity;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.ShopInfoEntity;
import com.obnoria.fantuanstore.entity.ShopTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.util.LocationUtil;
import com.obnoria.fantuanstore.util.OptionSelectUtil;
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

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click handler for every view registered in addListener, and as the geocode
 * listener that LocationUtil calls back through result() with a city's coordinates.
 */
public class AuthenticationShopFragment extends QyBaseFragment implements View.OnClickListener, LocationUtil.GeocodeSearchListener {
    private TextView tv_confirm;
    private RelativeLayout re_shop_type;
    private TextView tv_shop_type;
    private RelativeLayout re_shade;
    private ImageView im_license;
    private RelativeLayout re_license;
    private RelativeLayout re_city;
    private EditText et_shop_name;
    private TextView tv_give_up;
    private TextView tv_city_name;
    private RelativeLayout re_location;
    private TextView tv_location;
    private LinearLayout ll_shop_logo;
    private GardenImage shop_logo;
    private TextView tv_audio;

    /**
     * Names shown in the shop-type picker; entry i here is the name of shopTypeList entry i, which
     * is how a picked position becomes typeId.
     */
    private List<String> shopList = new ArrayList<>();
    private List<ShopTypeEntity.DataBean> shopTypeList = new ArrayList<>();
    /**
     * Names shown in the city picker, kept index-aligned with cityResList so a picked position
     * maps straight to that city's id.
     */
    private List<String> cityList = new ArrayList<>();
    private List<CityListEntity.DataBean> cityResList = new ArrayList<>();
    private TextView tv_address;

    /**
     * Server id of the existing shop record; empty means first authentication, and when set it is
     * sent as "id" so the save targets that record.
     */
    private String id;
    private String cityId;
    private String typeId;
    /**
     * Coordinates kept as strings; when both are non-empty a tap on the location row opens the map
     * at them, otherwise the city name is geocoded first. Picking a different city clears them.
     */
    private String lat;
    private String lon;
    private RelativeLayout root_view;
    private LocationUtil locationUtil;

    private NetWorkManager mNetWorkManager;

    /**
     * One flag per image slot, set once that slot has a server path in params (uploaded or
     * reused); submitInfo runs only when all five are true, and every failure path resets all five
     * to false.
     */
    private boolean isUploadEndLogo, isUploadEndLicense, isUploadEndXuKeZheng, isUploadEndIDCardZ, isUploadEndIDCardF;
    /**
     * For each image, the local path is a file picked in this session that still needs uploading,
     * and the service path is the relative server path loaded from the shop record, which is
     * reused when no new file was picked.
     */
    private String localLogoPath, serviceLogoPath;
    private String localLicensePath, serviceLicensePath;
    private RelativeLayout re_xukezheng;
    private ImageView im_xukezheng;
    private RelativeLayout re_idCard_Z;
    private ImageView im_idCard_Z;
    private RelativeLayout re_idCard_F;
    private ImageView im_idCard_F;
    private String localXuKeZheng, serviceXuKeZheng;
    private String localIDCardZ, serviceIDCardZ;
    private String localIDCardF, serviceIDCardF;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_authentication_layout;
    }

    @Override
    protected void initView(Bundle bundle, View view) {
        tv_confirm = view.findViewById(R.id.tv_confirm);
        re_shop_type = view.findViewById(R.id.re_shop_type);
        tv_shop_type = view.findViewById(R.id.tv_shop_type);
        re_shade = view.findViewById(R.id.re_shade);
        im_license = view.findViewById(R.id.im_license);
        re_license = view.findViewById(R.id.re_license);
        re_city = view.findViewById(R.id.re_city);
        et_shop_name = view.findViewById(R.id.et_shop_name);
        tv_give_up = view.findViewById(R.id.tv_give_up);
        tv_city_name = view.findViewById(R.id.tv_city_name);
        re_location = view.findViewById(R.id.re_location);
        tv_location = view.findViewById(R.id.tv_location);
        ll_shop_logo = view.findViewById(R.id.ll_shop_logo);
        shop_logo = view.findViewById(R.id.shop_logo);
        tv_audio = view.findViewById(R.id.tv_audio);
        tv_address = view.findViewById(R.id.tv_address);
        root_view = view.findViewById(R.id.root_view);

        // Passing this as the listener makes LocationUtil report geocode results to result(),
        // which then opens the map screen.
        locationUtil = new LocationUtil(getActivity(), this);
        // Every request in this class builds its Retrofit interface from this manager's retrofit
        // field.
        mNetWorkManager = NetWorkManager.getInstance(getActivity());

        re_xukezheng = view.findViewById(R.id.re_xukezheng);
        im_xukezheng = view.findViewById(R.id.im_xukezheng);
        re_idCard_Z = view.findViewById(R.id.re_idCard_Z);
        im_idCard_Z = view.findViewById(R.id.im_idCard_Z);
        re_idCard_F = view.findViewById(R.id.re_idCard_F);
        im_idCard_F = view.findViewById(R.id.im_idCard_F);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // Starts the chained load that fills the pickers and then the form.
        initShopInfo();
    }

    @Override
    protected void addListener(Bundle bundle) {
        super.addListener(bundle);
        // All clickable rows share onClick, which switches on the view id.
        tv_confirm.setOnClickListener(this);
        re_shop_type.setOnClickListener(this);
        re_city.setOnClickListener(this);
        re_location.setOnClickListener(this);
        ll_shop_logo.setOnClickListener(this);
        re_license.setOnClickListener(this);
        tv_give_up.setOnClickListener(this);
        re_xukezheng.setOnClickListener(this);
        re_idCard_Z.setOnClickListener(this);
        re_idCard_F.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The logo keeps the cropped file path from the picker result, while the other four
            // image slots keep the compressed path; in each case only the first returned item is
            // used, and an empty or null result leaves the previous choice.
            case R.id.ll_shop_logo://选择商铺logo
                ImageSelectUtil.selectSingleImage(this, getChildFragmentManager(), true, true, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localLogoPath = result.get(0).getCutPath();
                            ImageLoad.showImage(getActivity(), shop_logo, localLogoPath);
                        }
                    }
                });
                break;
            case R.id.re_city://选择城市
                // The city list is empty when the load failed or the city request did not return
                // status 200, so the picker would have nothing to show.
                if (cityList.size() <= 0) {
                    ToastUtils.showToast("当前没有开通城市", Toast.LENGTH_LONG);
                    return;
                }
                OptionSelectUtil.Show3(getActivity(), root_view, "请选择城市", cityList, tv_city_name, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        String nowCity = tv_city_name.getText().toString().trim();
                        // A switch to a different city invalidates the stored location: lat/lon
                        // are cleared and the location and address labels are reset, so the next
                        // location tap geocodes the new city. The first pick, made while the label
                        // is still empty, keeps any coordinates loaded from the server.
                        if (!TextUtils.isEmpty(nowCity) && !nowCity.equals(cityList.get(options1))) {
                            lat = null;
                            lon = null;
                            tv_location.setText("请选择");
                            tv_address.setText("");
                        }
                        // options1 indexes both cityResList and cityList because initShopInfo
                        // builds them together in the same order.
                        cityId = cityResList.get(options1).getId();
                        tv_city_name.setText(cityList.get(options1));
                    }
                });
                break;
            // ID card back image; it only replaces the local path and preview, and the upload
            // waits for submit.
            case R.id.re_idCard_F://反面
                ImageSelectUtil.selectSingleImage(this, getChildFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localIDCardF = result.get(0).getCompressPath();
                            ImageLoad.showImage(getActivity(), im_idCard_F, localIDCardF);
                        }
                    }
                });
                break;
            // ID card front image, handled like the back.
            case R.id.re_idCard_Z://正面
                ImageSelectUtil.selectSingleImage(this, getChildFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localIDCardZ = result.get(0).getCompressPath();
                            ImageLoad.showImage(getActivity(), im_idCard_Z, localIDCardZ);
                        }
                    }
                });
                break;
            // Business licence image; uploadFiles sends it under "license".
            case R.id.re_license://营业执照
                ImageSelectUtil.selectSingleImage(this, getChildFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localLicensePath = result.get(0).getCompressPath();
                            ImageLoad.showImage(getActivity(), im_license, localLicensePath);
                        }
                    }
                });
                break;
            // Without location permission the request is made first, and granted() repeats exactly
            // the steps of the else branch below; denial only shows a toast.
            case R.id.re_location://商铺位置信息
                if (!QyPermissionUtil.checkPermission(getActivity(), QyPermissionUtil.location_permissions)) {
                    QyPermissionUtil.requestPermission(getActivity(), getChildFragmentManager(), QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                        @Override
                        public void denied() {
                            ToastUtils.showToast("没有获取到权限", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void granted() {
                            String cityName = tv_city_name.getText().toString();
                            // A city must be chosen first because both the geocode search and the
                            // map screen's "rangeName" use its name.
                            if (TextUtils.isEmpty(cityName)) {
                                ToastUtils.showToast("请先选择所属城市", Toast.LENGTH_LONG);
                                return;
                            }
                            // With no stored coordinates the city name is geocoded, and result()
                            // opens the map; with coordinates the map opens at them directly.
                            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                                locationUtil.search(cityName);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("lat", lat);
                                bundle.putString("lon", lon);
                                bundle.putString("rangeName", tv_city_name.getText().toString());
                                // Request code 180 is checked on return together with result code
                                // 180 and non-null data; the map returns the longitude under
                                // "lng", which is stored in lon.
                                mystartActivityForResult(LocationMapActivity.class, bundle, 180, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if (data != null && requestCode == 180 && resultCode == 180) {
                                            String address = data.getStringExtra("address");
                                            lat = data.getStringExtra("lat");
                                            lon = data.getStringExtra("lng");
                                            String province = data.getStringExtra("province");
                                            String area = data.getStringExtra("area");
                                            tv_address.setText(address);
                                            tv_location.setText("已获取");
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Permission already held: the same city check and the same choice between
                    // geocoding and opening the map as in granted().
                    String cityName = tv_city_name.getText().toString();
                    if (TextUtils.isEmpty(cityName)) {
                        ToastUtils.showToast("请先选择所属城市", Toast.LENGTH_LONG);
                        return;
                    }
                    // Same choice as in granted(): geocode the city when either coordinate is
                    // missing, otherwise open the map at the stored point.
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                        locationUtil.search(cityName);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("lat", lat);
                        bundle.putString("lon", lon);
                        bundle.putString("rangeName", tv_city_name.getText().toString());
                        // Same handling of the map result as in granted(): the address and
                        // coordinates are taken only when both codes are 180 and data is non-null.
                        mystartActivityForResult(LocationMapActivity.class, bundle, 180, new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                                if (data != null && requestCode == 180 && resultCode == 180) {
                                    String address = data.getStringExtra("address");
                                    lat = data.getStringExtra("lat");
                                    lon = data.getStringExtra("lng");
                                    String province = data.getStringExtra("province");
                                    String area = data.getStringExtra("area");
                                    tv_address.setText(address);
                                    tv_location.setText("已获取");
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.re_shop_type://选择商家类型
                // The shop-type list is empty when the type request failed or did not return
                // status 200.
                if (shopList.size() <= 0) {
                    ToastUtils.showToast("当前没有商铺类型", Toast.LENGTH_LONG);
                    return;
                }
                OptionSelectUtil.Show3(getActivity(),root_view, "请选择商家类型", shopList, tv_shop_type, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // The picked position indexes both shopList and shopTypeList, which are
                        // built in the same order.
                        tv_shop_type.setText(shopList.get(options1));
                        typeId = shopTypeList.get(options1).getId();
                    }
                });
                break;
            // Hygiene licence image; submit does not require it, and uploadFiles handles it as
            // slot 3.
            case R.id.re_xukezheng://卫生许可证
                ImageSelectUtil.selectSingleImage(this, getChildFragmentManager(), true, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            localXuKeZheng = result.get(0).getCompressPath();
                            ImageLoad.showImage(getActivity(), im_xukezheng, localXuKeZheng);
                        }
                    }
                });
                break;
            case R.id.tv_confirm://提交商铺认证信息
                // Validation and the whole upload-then-save chain start here.
                submit();
                break;
            case R.id.tv_give_up://取消审核
                // Asks for confirmation before the cancel request is sent.
                WarningDialog.Show(getActivity(), "系统提示", "是否取消修改?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        cancelAudit();
                    }
                });
                break;
        }
    }

    /**
     * Runs three requests one after another through flatMap: cities, then shop types, then the
     * shop record. The two option lists are therefore filled before onNext calls setViewData,
     * which needs them to turn the stored ids into names. It is called from initData, from onRetry
     * and after a successful audit cancel.
     */
    private void initShopInfo() {
        LoginInterface cityInterface = mNetWorkManager.retrofit.create(LoginInterface.class);
        // Asks for page 1 with a page size of 10000 so that the whole city list arrives in one
        // response.
        cityInterface.getCityList("1", "10000").subscribeOn(Schedulers.io())
                .flatMap(new Function<CityListEntity, ObservableSource<ShopTypeEntity>>() {
                    @Override
                    public ObservableSource<ShopTypeEntity> apply(CityListEntity cityListEntity) throws Exception {
                        // Both lists are cleared before they are refilled, so a reload does not
                        // duplicate entries; a non-200 status leaves them empty, and the chain
                        // still moves on to the shop types.
                        cityResList.clear();
                        cityList.clear();
                        if (cityListEntity.getStatus() == 200) {
                            cityResList.addAll(cityListEntity.getData());
                            for (CityListEntity.DataBean dataBean : cityResList) {
                                cityList.add(dataBean.getName());
                            }
                        }

                        // Shop types are requested with type "shop", page 1 and a page size of
                        // 1000.
                        HashMap<String, String> typeParams = new HashMap<>();
                        typeParams.put("type", "shop");
                        typeParams.put("pageNum", "1");
                        typeParams.put("pageSize", "1000");
                        return cityInterface.getShopType(typeParams);
                    }
                }).subscribeOn(Schedulers.io())
                .flatMap(new Function<ShopTypeEntity, ObservableSource<ShopInfoEntity>>() {
                    @Override
                    public ObservableSource<ShopInfoEntity> apply(ShopTypeEntity shopTypeEntity) throws Exception {
                        // Same clear-and-refill as the cities; a non-200 status leaves the type
                        // picker empty but still requests the shop record.
                        shopTypeList.clear();
                        shopList.clear();
                        if (shopTypeEntity.getStatus() == 200) {
                            shopTypeList.addAll(shopTypeEntity.getData());
                            for (ShopTypeEntity.DataBean dataBean : shopTypeList) {
                                shopList.add(dataBean.getName());
                            }
                        }

                        // The same interface instance serves all three requests in the chain.
                        return cityInterface.getShopInfo();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopInfoEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopInfoEntity shopInfoEntity) {
                        // Only a 200 status fills the form; any other status shows the error state
                        // and the server's message.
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
                        // An error anywhere in the three-step chain ends up here; onRetry runs the
                        // full chain again.
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the record's ids, coordinates and server image paths into fields so that submit can
     * resend unchanged values. The id and audit value decide which parts of the screen are
     * visible.
     */
    private void setViewData(ShopInfoEntity.DataBean data) {
        id = data.getId();
        cityId = data.getCityId();
        typeId = data.getTypeId();
        lat = data.getLat();
        lon = data.getLon();
        serviceLogoPath = data.getLogo();
        int audit = data.getAudit();
        // An empty id means no shop record exists yet, so the audit value is ignored and the bare
        // form with its confirm button is shown.
        if (TextUtils.isEmpty(id)) {//第一次认证
            tv_audio.setVisibility(View.GONE);
            tv_give_up.setVisibility(View.GONE);
            root_view.setVisibility(View.VISIBLE);
            re_shade.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.VISIBLE);
        } else {
            // Audit 0 shows the form with the server's reason and the option to give up; 1 shows
            // the form for editing; 2 hides the form behind the shade with a pending message. Any
            // other value changes no visibility.
            if (audit == 0) {//未审核通过
                root_view.setVisibility(View.VISIBLE);
                re_shade.setVisibility(View.GONE);
                tv_audio.setVisibility(View.VISIBLE);
                tv_audio.setText("审核结果：" + data.getAuditReason());
                tv_give_up.setVisibility(View.VISIBLE);
            } else if (audit == 1) {//已经审核通过
                root_view.setVisibility(View.VISIBLE);
                re_shade.setVisibility(View.GONE);
                tv_audio.setVisibility(View.GONE);
                tv_give_up.setVisibility(View.GONE);
                tv_confirm.setVisibility(View.VISIBLE);
            } else if (audit == 2) {//待审核
                root_view.setVisibility(View.GONE);
                re_shade.setVisibility(View.VISIBLE);
                tv_audio.setVisibility(View.VISIBLE);
                tv_audio.setText("审核结果：待审核");
                tv_give_up.setVisibility(View.GONE);
            }
        }
        // Server images are relative paths, so Api.HOST is prefixed for display, while the bare
        // path is kept in the service* fields for resubmission.
        ImageLoad.showImage(getActivity(), shop_logo, R.drawable.icon_mrtx, R.drawable.icon_mrtx, Api.HOST + data.getLogo());
        et_shop_name.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());

        // Turns typeId into a name using the list filled earlier in the chain; with no match the
        // label keeps its previous text.
        if (!TextUtils.isEmpty(typeId)) {
            for (ShopTypeEntity.DataBean shopType : shopTypeList) {
                if (typeId.equals(shopType.getId())) {
                    tv_shop_type.setText(shopType.getName());
                    break;
                }
            }
        }

        // Each document image stores its server path first, so submit can accept it without a
        // newly picked file.
        serviceLicensePath = data.getLicense();
        ImageLoad.showImage(getActivity(), im_license, Api.HOST + data.getLicense());

        serviceXuKeZheng = data.getHygieneLicense();
        ImageLoad.showImage(getActivity(), im_xukezheng, Api.HOST + data.getHygieneLicense());

        serviceIDCardZ = data.getIdCardFront();
        ImageLoad.showImage(getActivity(), im_idCard_Z, Api.HOST + data.getIdCardFront());

        serviceIDCardF = data.getIdCardBack();
        ImageLoad.showImage(getActivity(), im_idCard_F, Api.HOST + data.getIdCardBack());

        // Same lookup by id for the city, using cityResList.
        if (!TextUtils.isEmpty(cityId)) {
            for (CityListEntity.DataBean cityRes : cityResList) {
                if (cityId.equals(cityRes.getId())) {
                    tv_city_name.setText(cityRes.getName());
                    break;
                }
            }
        }

        // With both coordinates present the location row shows as already obtained.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon))
            tv_location.setText("已获取");
        tv_address.setText(TextUtils.isEmpty(data.getAddress()) ? "" : data.getAddress());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. Each
     * required image passes if it has either a new local file or a stored server path. The hygiene
     * licence is not checked here.
     */
    private void submit() {
        String shopName = et_shop_name.getText().toString().trim();
        String shopType = tv_shop_type.getText().toString().trim();
        String cityNameStr = tv_city_name.getText().toString().trim();
        String addressStr = tv_address.getText().toString().trim();

        if (TextUtils.isEmpty(localLogoPath) && TextUtils.isEmpty(serviceLogoPath)) {
            ToastUtils.showToast("商铺logo不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(shopName)) {
            ToastUtils.showToast("商铺名称不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(shopType)) {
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
        if (TextUtils.isEmpty(cityNameStr)) {
            ToastUtils.showToast("所在城市不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(addressStr)) {
            ToastUtils.showToast("详细地址不能为空", Toast.LENGTH_LONG);
            return;
        }
        // Opens the submit state before any upload; the callback finishes the host activity when
        // isSuccess is true, and this file calls closeSubmit(true) only after a 200 save.
        showSubmit(new QySubmitCallBackListener() {
            @Override
            public void submitCallBack(boolean isSuccess) {
                if (isSuccess)
                    getActivity().finish();
            }
        });
        // Text fields go straight into params, while the image keys are added later by
        // uploadFiles, one slot at a time.
        HashMap<String, String> params = new HashMap<>();
        // "id" is sent only for an existing record; without it the request carries no id.
        if (!TextUtils.isEmpty(id))
            params.put("id", id);
        params.put("address", addressStr);
        params.put("cityId", cityId);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("name", shopName);
        params.put("typeId", typeId);
        // Uploads always start at slot 1, and each slot moves on to the next, so all five slots
        // are handled in order.
        uploadFiles(params, 1);
    }

    /**
     * Handles one image slot, 1 to 5 (logo, licence, hygiene licence, ID front, ID back), and then
     * recurses to type + 1. For example, if only a new licence was picked, slot 1 reuses the
     * logo's server path, slot 2 uploads and stores the returned path, slots 3 to 5 reuse theirs,
     * and after slot 5 every flag is true and submitInfo runs.
     */
    private void uploadFiles(HashMap<String, String> params, int type) {
        String uploadPath = null;
        String servicePath = null;
        String key = null;
        switch (type) {
            case 1://logo
                uploadPath = localLogoPath;
                servicePath = serviceLogoPath;
                key = "logo";
                break;
            case 2://营业执照
                uploadPath = localLicensePath;
                servicePath = serviceLicensePath;
                key = "license";
                break;
            case 3://许可证
                uploadPath = localXuKeZheng;
                servicePath = serviceXuKeZheng;
                key = "hygieneLicense";
                break;
            case 4://身份证正面
                uploadPath = localIDCardZ;
                servicePath = serviceIDCardZ;
                key = "idCardFront";
                break;
            case 5://身份证反面
                uploadPath = localIDCardF;
                servicePath = serviceIDCardF;
                key = "idCardBack";
                break;
        }
        LoginInterface mInterface = mNetWorkManager.retrofit.create(LoginInterface.class);
        // A final copy of key so the anonymous Observer below can use it.
        String finalKey = key;
        // Nothing new picked: the stored server path is reused with no request. Slot 3 adds its
        // key only when a path exists, so a missing hygiene licence leaves the key out; the other
        // slots are always added, since submit already required a path for each.
        if (TextUtils.isEmpty(uploadPath)) {
            if (type == 3) {
                if (!TextUtils.isEmpty(servicePath)) params.put(key, servicePath);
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
            // Once the flags show that every slot is done, the collected params are saved;
            // otherwise the next slot is handled synchronously.
            if (isUploadEndLogo && isUploadEndLicense && isUploadEndXuKeZheng && isUploadEndIDCardZ && isUploadEndIDCardF) {
                submitInfo(params);
            } else {
                uploadFiles(params, type + 1);
            }
        } else {
            // Uploads the local file; the next slot starts only from onNext, so uploads run one at
            // a time and never in parallel.
            mInterface.uploadFile(createFile(uploadPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UploadFileEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UploadFileEntity uploadFileEntity) {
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
                                // The server's returned path replaces the local file as the value
                                // for this slot's key.
                                params.put(finalKey, uploadFileEntity.getData());
                                if (isUploadEndLogo && isUploadEndLicense && isUploadEndXuKeZheng && isUploadEndIDCardZ && isUploadEndIDCardF) {
                                    submitInfo(params);
                                } else {
                                    uploadFiles(params, type + 1);
                                }
                            } else {
                                // An upload rejected by the server ends the chain at this slot;
                                // the flags are reset so the next submit starts again from a clean
                                // state.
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
                            // A network failure during upload ends the chain the same way as a
                            // rejected upload.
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
     * Sends the collected params in one save request. On status 200 it broadcasts REFRESH_HOME
     * through EventBus and closes the submit state as successful, which lets submit's callback
     * finish the activity.
     */
    private void submitInfo(HashMap<String, String> params) {
        mNetWorkManager.retrofit.create(LoginInterface.class).saveShopInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                            closeSubmit(true);
                        } else {
                            // A rejected save keeps the screen open and clears the flags, so a
                            // retry goes through all five slots again.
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
                        // A network failure during the save is handled the same way as a rejected
                        // save.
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
     * Asks the server to cancel the pending audit. The submit state opens as the request is
     * subscribed, and its callback reloads the whole form through initShopInfo when
     * closeSubmit(true) is called.
     */
    private void cancelAudit() {
        mNetWorkManager.retrofit.create(HomeInterface.class).cancelShopAudit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess)
                                    initShopInfo();
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // On success the give-up option is hidden and the home screen is told to
                        // refresh before the reload starts.
                        if (submitEntity.getStatus() == 200) {
                            tv_give_up.setVisibility(View.GONE);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                            closeSubmit(true);
                        } else {
                            // On failure the server's message is shown and the current form stays
                            // as it is.
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void result(double lat, double lon) {
        Bundle bundle = new Bundle();
        bundle.putString("lat", lat + "");
        bundle.putString("lon", lon + "");
        bundle.putString("rangeName", tv_city_name.getText().toString());
        mystartActivityForResult(LocationMapActivity.class, bundle, 180, new ResultActivityCallBackListener() {
            @Override
            public void callBack(int requestCode, int resultCode, Intent data) {
                // Same result handling as in onClick: only request and result code 180 with
                // non-null data update the address and coordinates.
                if (data != null && requestCode == 180 && resultCode == 180) {
                    String address = data.getStringExtra("address");
                    AuthenticationShopFragment.this.lat = data.getStringExtra("lat");
                    AuthenticationShopFragment.this.lon = data.getStringExtra("lng");
                    String province = data.getStringExtra("province");
                    String area = data.getStringExtra("area");
                    tv_address.setText(address);
                    tv_location.setText("已获取");
                }
            }
        });
    }

    @Override
    public void onRetry() {
        initShopInfo();
    }

    private  MultipartBody.Part createFile(String imgPath) {
        File file = new File(imgPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("uploadFile", file.getName(), requestBody);
    }
}
