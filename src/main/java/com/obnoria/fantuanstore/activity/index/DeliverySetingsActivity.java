/*
 * Lets the shop switch delivery on or off and edit its minimum order amount and delivery fee.
 * initHomeData loads the shop record through homeData, and setViewData copies the delivery flag
 * and both amounts into the views, formatted to two decimals. An amount edit goes through
 * PricePopDialog and then submit, while the toggle goes through updateShopStatus. Both send a
 * single field to updateShopBaseInfo and post a REFRESH_HOME EventBus message on status 200. The
 * toggle's checked state changes only after the server accepts the change.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.PricePopDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DeliverySetingsActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_title;

    private RelativeLayout re_title_bar;
    /**
     * Holds the minimum order amount; a tap opens the price dialog instead of editing in place.
     */
    private TextView et_price;
    private TextView et_delivery;
    /**
     * Mirrors the shop's delivery flag. It is set from loaded data and after a successful toggle,
     * not by the tap itself.
     */
    private CheckedTextView ct_status;
    /**
     * Parent view that the price dialogs are shown over.
     */
    private RelativeLayout root_view;
    private NetWorkManager mNetWorkManager;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_delivery_setings;
    }

    @Override
    protected void initView(Bundle bundle) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle("#ffffff", true);
        setOffsetView(re_title_bar, true);

        tv_title = findViewById(R.id.tv_title);
        im_back = findViewById(R.id.im_back);
        et_price = findViewById(R.id.et_price);
        et_delivery = findViewById(R.id.et_delivery);
        tv_title.setText("配送设置");
        root_view = findViewById(R.id.root_view);
        ct_status = findViewById(R.id.ct_status);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // onRetry repeats this same load.
        initHomeData();
    }

    @Override
    protected void addListener(Bundle bundle) {
        super.addListener(bundle);
        im_back.setOnClickListener(this);
        ct_status.setOnClickListener(this);
        et_delivery.setOnClickListener(this);
        et_price.setOnClickListener(this);

    }

    @Override
    public void onRetry() {
        initHomeData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.et_price:
                //修改最低配送价格
                PricePopDialog.Show(DeliverySetingsActivity.this, root_view,
                        "最低配送金额",
                        2,
                        et_price.getText().toString(),
                        new PricePopDialog.OnContentLisener() {
                            @Override
                            public void onContent(String price) {
                                // The dialog value is shown with two decimals, and that formatted
                                // text is what gets sent, for example "5" is sent as "5.00".
                                // Float.parseFloat throws on empty or non-numeric input.
                                // String.format uses Locale.US, so the decimal separator is a
                                // point in every locale.
                                et_price.setText(String.format(Locale.US,"%.2f",Float.parseFloat(price)));
                                String txt = et_price.getText().toString();
                                if(!TextUtils.isEmpty(txt)){
                                    HashMap<String, String> params =new HashMap<>();
                                    // Only startPrice is sent, so updateShopBaseInfo receives a
                                    // one-field update.
                                    params.put("startPrice",txt);
                                    submit(params);
                                }
                            }
                        });
                break;
            case R.id.et_delivery:
                //配送金额设置
                PricePopDialog.Show(DeliverySetingsActivity.this, root_view,
                        "配送金额",
                        2,
                        et_delivery.getText().toString(),
                        new PricePopDialog.OnContentLisener() {
                            @Override
                            public void onContent(String price) {
                                // Uses the same two-decimal Locale.US formatting as the minimum
                                // amount, with the same exception on input that cannot be parsed;
                                // the value is sent under deliveryMoney.
                                et_delivery.setText(String.format(Locale.US,"%.2f",Float.parseFloat(price)));
                                String txt = et_delivery.getText().toString();
                                if(!TextUtils.isEmpty(txt)){
                                    HashMap<String, String> params =new HashMap<>();
                                    params.put("deliveryMoney",txt);
                                    submit(params);
                                }
                            }
                        });
                break;
            case R.id.ct_status:
                // The request asks for the opposite of the current state: a checked box sends 0
                // and an unchecked box sends 1. The box is not flipped here; updateShopStatus
                // flips it once the submit succeeds.
                if (ct_status.isChecked()) {
                    //关闭配送
                    updateShopStatus(0);
                } else {
                    //开启配送
                    updateShopStatus(1);
                }
                break;
        }
    }
    /**
     * Loads the shop record with full-page states: loading on subscribe, content on status 200,
     * and the error view plus the server message otherwise. A network failure shows the network
     * error view, from which onRetry calls this method again.
     */
    private void initHomeData() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .homeData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(HomeEntity homeEntity) {
                        if (homeEntity.getStatus() == 200){
                            showContent();
                            setViewData(homeEntity.getData());
                        }else{
                            showError();
                            ToastUtils.showToast(homeEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * A delivery flag of 1 checks the box and makes both amount fields focusable; any other value
     * unchecks the box and removes focus. Both amounts are shown to two decimals with Locale.US,
     * for example 3 becomes "3.00". Float.valueOf throws if a value cannot be parsed as a number.
     */
    private void setViewData(HomeEntity.DataBean data) {
        //配送开启状态
        if (data.getShop().getIsDelivery() == 1) {
            ct_status.setChecked(true);
            et_price.setFocusable(true);
            et_price.setFocusableInTouchMode(true);
            et_delivery.setFocusable(true);
            et_delivery.setFocusableInTouchMode(true);
        } else {
            ct_status.setChecked(false);
            et_price.setFocusable(false);
            et_price.setFocusableInTouchMode(false);
            et_delivery.setFocusable(false);
            et_delivery.setFocusableInTouchMode(false);
        }
        et_delivery.setText(""+String.format(Locale.US,"%.2f",Float.valueOf(data.getShop().getDeliveryMoney())));
        et_price.setText(""+String.format(Locale.US,"%.2f",Float.valueOf(data.getShop().getStartPrice())));
    }

    /**
     * Sends the new isDelivery flag as a single-field update. The callback given to showSubmit
     * applies the matching view state only when it receives success, so a rejected or failed
     * request leaves the box as it was.
     */
    private void updateShopStatus(int openFlag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("isDelivery",    "" + openFlag);
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .updateShopBaseInfo(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // These two branches repeat the off and on view states from
                                    // setViewData and must stay in step with it.
                                    if (openFlag == 0) {
                                        ct_status.setChecked(false);
                                        et_price.setFocusable(false);
                                        et_price.setFocusableInTouchMode(false);
                                        et_delivery.setFocusable(false);
                                        et_delivery.setFocusableInTouchMode(false);
                                    } else {
                                        ct_status.setChecked(true);
                                        et_price.setFocusable(true);
                                        et_price.setFocusableInTouchMode(true);
                                        et_delivery.setFocusable(true);
                                        et_delivery.setFocusableInTouchMode(true);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Posted before closeSubmit here, while submit posts after it; in both
                            // methods the message is posted only for status 200.
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends one edited amount. The submit callback is empty because the dialog has already written
     * the formatted value into its field before the request. If the request fails, the field keeps
     * the edited text until the next initHomeData.
     */
    private void submit(HashMap<String, String> params) {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .updateShopBaseInfo(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                            }
                        });

                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
