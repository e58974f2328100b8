/*
 * Shows the shop's settings screen: an open/closed switch, the app version, a tappable menu list,
 * a delivery-settings link and logout. initView binds the views and builds the adapter, initData
 * fills them from the shopInfo extra, and addListener wires the clicks, so addListener relies on
 * initView having run first. Tapping the switch goes through updateShopStatus, which sends the new
 * open flag to the server and moves the switch only when the server answers with status 200. Menu
 * rows are routed by their display text, so the strings added in initData must match the cases in
 * the item click handler.
 */
package com.obnoria.fantuanstore.activity.index;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.xuexiang.xupdate.XUpdate;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.login.LoginActivity;
import com.obnoria.fantuanstore.activity.login.WebActivity;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.update.CustomUpdateParser;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @description : 商家端---设置页面
 * @package : com.obnoria.fantuanstore.activity.index
 */
public class SetingsActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;
    private CheckedTextView ct_status;
    private TextView tv_logOut;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<String> adapter;
    /**
     * Shop passed in by the caller under the "shopInfo" extra; it may be null, in which case
     * initData leaves the screen unfilled.
     */
    private HomeEntity.DataBean.ShopBean shopInfo;
    private NetWorkManager mNetWorkManager;
    private TextView tvVersion;
    private RelativeLayout re_Delivery;

    @Override
    protected void addListener(Bundle bundle) {
        super.addListener(bundle);
        im_back.setOnClickListener(this);
        ct_status.setOnClickListener(this);
        tv_logOut.setOnClickListener(this);
        re_Delivery.setOnClickListener(this);
        // Each row shows its string and routes its click by that same string; an entry whose text
        // matches no case does nothing when tapped.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<String>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder viewHolder, String content, int position) {
                viewHolder.setText(R.id.tv_content, content);
                viewHolder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (content) {
                            case "安全中心"://安全中心
                                mystartActivity(SecurityCenterActivity.class);
                                break;

                            case "意见反馈":
                                mystartActivity(FeedBackActivity.class);
                                break;

                            case "帮助中心":
                                mystartActivity(HelpCenterActivity.class);
                                break;

                            case "关于我们":
                                // The about page opens WebActivity with a title and the
                                // shopAboutUs type key in the bundle.
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "关于我们");
                                bundle.putString("type_key", "shopAboutUs");
                                mystartActivity(WebActivity.class, bundle);
                                break;

                            // The update check needs the file permissions first: when they are
                            // already held the check starts at once, otherwise it starts from the
                            // granted callback, and a denial only shows a toast.
                            case "检查更新":
                                //首先申请相应权限
                                if (QyPermissionUtil.checkPermission(SetingsActivity.this, QyPermissionUtil.file_permissions)) {
                                    // CustomUpdateParser parses the reply from the shop update
                                    // endpoint for XUpdate; the same builder is repeated in the
                                    // granted branch.
                                    XUpdate.newBuild(SetingsActivity.this)
                                            .updateUrl(Api.HOST + "common/shopAppUpdateInfo")
                                            .updateParser(new CustomUpdateParser(SetingsActivity.this, true))
                                            .update();
                                } else {
                                    QyPermissionUtil.requestPermission(SetingsActivity.this,
                                            getSupportFragmentManager(),
                                            QyPermissionUtil.file_permissions,
                                            new QyPermissionCallBackLisener() {
                                                @Override
                                                public void granted() {
                                                    XUpdate.newBuild(SetingsActivity.this)
                                                            .updateUrl(Api.HOST + "common/shopAppUpdateInfo")
                                                            .updateParser(new CustomUpdateParser(SetingsActivity.this, true))
                                                            .update();
                                                }

                                                @Override
                                                public void denied() {
                                                    ToastUtils.showToast("没有获取到必要权限", Toast.LENGTH_LONG);
                                                }
                                            });
                                }

                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setings;
    }

    @Override
    protected void initView(Bundle bundle) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        ct_status = findViewById(R.id.ct_status);
        tv_logOut = findViewById(R.id.tv_logOut);
        recycler = findViewById(R.id.recycler);
        tvVersion = findViewById(R.id.tvVersion);
        re_Delivery = findViewById(R.id.re_Delivery);

        tv_title.setText("设置");
        // The adapter is created here because addListener attaches the item binder to it, so it
        // must already exist by then.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.setings_item_layout);
        recycler.setAdapter(adapter);
        shopInfo = (HomeEntity.DataBean.ShopBean) getIntent().getSerializableExtra("shopInfo");
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Without shopInfo, the version, the switch state and the menu list are all left unset,
        // and the list stays empty.
        if (shopInfo != null) {
            tvVersion.setText(getVerName(this));

            // An isOpen of 1 means open and shows the switch checked; any other value, such as 0,
            // shows it unchecked.
            if (shopInfo.getIsOpen() == 1) {
                ct_status.setChecked(true);
            } else {
                ct_status.setChecked(false);
            }

            // These texts double as the keys of the click switch in addListener.
            List<String> list = new ArrayList<>();
            list.add("安全中心");
            list.add("意见反馈");
            list.add("帮助中心");
            list.add("检查更新");
            adapter.setData(list);
        }
    }

    /**
     * Reads the versionName of this app's own package and returns the empty string if the package
     * lookup throws.
     */
    public String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back://退出
                onBackPressed();
                break;

            // A CheckedTextView does not flip its own state on click, so isChecked still reflects
            // the current status here: checked (open) asks for confirmation before sending 0,
            // while unchecked sends 1 at once.
            case R.id.ct_status://设置营业状态
                if (ct_status.isChecked()) { //关闭
                    WarningDialog.Show(this, "系统提示", "店铺关闭后，用户不能下单,是否确认关闭？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            updateShopStatus(0);
                        }
                    });
                } else { //开启
                    updateShopStatus(1);
                }
                break;

            case R.id.tv_logOut://注销登录
                // Only after the user confirms does it clear the login through UserInfoUtil and
                // open LoginActivity.
                WarningDialog.Show(this, "系统提示", "是否退出登录?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        UserInfoUtil.logout(SetingsActivity.this);
                        mystartActivity(LoginActivity.class);
                    }
                });
                break;

            case R.id.re_Delivery://配送设置
                mystartActivity(DeliverySetingsActivity.class);
                break;
        }
    }

    /**
     * 修改店铺营业状态
     *
     * @param openFlag
     */
    private void updateShopStatus(int openFlag) {
        // The flag travels as a string under the isOpen key, so 0 becomes "0".
        HashMap map = new HashMap<>();
        map.put("isOpen", openFlag + "");
        // The request runs on the io scheduler and its results come back on the main thread,
        // because the handlers touch views and toasts.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .updateShopBaseInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The submit state opens when the request subscribes; the callback moves
                        // the switch to match openFlag only on success, so a failed request leaves
                        // it as it was.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    if (openFlag == 0) {
                                        ct_status.setChecked(false);
                                    } else {
                                        ct_status.setChecked(true);
                                    }
                                }

                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // Status 200 counts as success: a REFRESH_HOME event is posted over
                        // EventBus so subscribers can reload, then the submit state closes as
                        // successful. Any other status closes it as failed and shows the server's
                        // message.
                        if (submitEntity.getStatus() == 200) {
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors close the submit state as failed and show the
                        // generic network error text.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
