/*
 * Shows one order whose id comes from the "id" intent extra. It fetches the order through
 * OrderInterface.orderDetails and writes the fields into the layout's text views. A scroll
 * listener fades the title bar from transparent to opaque white over the first 50 pixels of
 * scrolling. An unpaid order (state 0) offers a QR code dialog for its id. A completed order
 * (state 2) offers deletion: after confirmation, delOrder posts three refresh events, sets result
 * 133 and closes the screen. onRetry reruns the detail fetch after an error.
 */
package com.obnoria.fantuanstore.activity.index;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.QRCodeDialog;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.OrderDetailsEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.OrderInterface;
import com.obnoria.fantuanstore.util.AppDrawableUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class UnLineOrderDetailsActivity extends QyBaseActivity implements View.OnClickListener {

    private NestedScrollView nest_scroll;
    private TextView tv_qr;
    private TextView tv_del;
    /**
     * Order id used by the detail request, the QR dialog and the delete request; it is null when
     * the intent carries no "id" extra.
     */
    private String id;
    private ImageView im_back;
    private TextView tv_order_no;
    private TextView tv_xiaofei;
    private TextView tv_bucanyu;
    private TextView tv_zekou;
    private TextView tv_shifu;
    private TextView tv_pintai;
    private TextView tv_shouru;
    private TextView tv_xiadan_time;
    private TextView tv_user_account;
    private TextView tv_pay_type;
    private TextView tv_pay_time;
    private TextView tv_status;
    private LinearLayout ll_user_info;
    private TextView tv_hexiao_time;
    private TextView tv_title;
    private RelativeLayout re_title_bar;
    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_un_line_order_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        im_back = findViewById(R.id.im_back);
        // Read here so the id is set before getDetails sends it.
        id = getIntent().getStringExtra("id");
        tv_qr = findViewById(R.id.tv_qr);
        tv_del = findViewById(R.id.tv_del);
        ll_user_info = findViewById(R.id.ll_user_info);
        nest_scroll = findViewById(R.id.nest_scroll);
        tv_status = findViewById(R.id.tv_status);
        tv_title = findViewById(R.id.tv_title);
        mNetWorkManager = NetWorkManager.getInstance(this);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_xiaofei = findViewById(R.id.tv_xiaofei);
        tv_bucanyu = findViewById(R.id.tv_bucanyu);
        tv_zekou = findViewById(R.id.tv_zekou);
        tv_shifu = findViewById(R.id.tv_shifu);
        tv_xiadan_time = findViewById(R.id.tv_xiadan_time);
        tv_user_account = findViewById(R.id.tv_user_account);
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_pay_time = findViewById(R.id.tv_pay_time);
        tv_pintai = findViewById(R.id.tv_pintai);
        tv_shouru = findViewById(R.id.tv_shouru);
        tv_hexiao_time = findViewById(R.id.tv_hexiao_time);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getDetails();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_qr.setOnClickListener(this);
        // The title bar's look is driven by the scroll offset of the scrolling content.
        nest_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 50 pixels the bar is fully opaque white, and the back icon and title are
                // black.
                if (scrollY > 50) {
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb(0, 0, 0));
                    re_title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    tv_title.setTextColor(Color.argb(255, 0, 0, 0));
                } else {
                    // progress runs from 0 to 1 over the first 50 pixels. At scrollY 25 it is 0.5,
                    // so the bar alpha is 127 and the icon and title channels are 127 (mid grey).
                    // At 0 the bar is transparent, the icon is white and the title is invisible.
                    float progress = (Math.abs(scrollY) * 1.0f / 50);
                    // The title's alpha rises with progress while its colour moves from white to
                    // black, so it fades in as the bar turns white.
                    tv_title.setTextColor(Color.argb((int) (progress * 255), (int) ((1 - progress) * 255), (int) ((1 - progress) * 255), (int) ((1 - progress) * 255)));
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb((int) ((1 - progress) * 255), (int) ((1 - progress) * 255), (int) ((1 - progress) * 255)));
                    re_title_bar.setBackgroundColor(Color.argb((int) (progress * 255), 255, 255, 255));
                }
            }
        });
    }

    /**
     * Runs the request on the IO scheduler and delivers the result on the main thread, showing the
     * loading state on subscribe. Status 200 switches to content and fills the views. Any other
     * status toasts the server message and shows the error state, which onRetry can repeat.
     */
    private void getDetails() {
        mNetWorkManager.retrofit.create(OrderInterface.class)
                .orderDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity entity) {
                        if (entity.getStatus() == 200) {
                            showContent();
                            setViewData(entity.getData());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showError();
                        // Logs under the tag "map" with the exception text.
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setViewData(OrderDetailsEntity.DataBean dataBean) {
        // Only states 0 and 2 are handled; any other value leaves the status text, user info block
        // and both buttons as the layout defines them.
        switch (dataBean.getState()) {
            // Unpaid order: the user info block is hidden, the QR button is shown and delete is
            // hidden.
            case 0:
                //未支付
                tv_status.setText("待支付");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                ll_user_info.setVisibility(View.GONE);
                tv_qr.setVisibility(View.VISIBLE);
                tv_del.setVisibility(View.GONE);
                break;
            // Completed order: user info and the delete button are shown, the QR button is hidden.
            case 2:
                //已完成
                tv_status.setText("已完成");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                ll_user_info.setVisibility(View.VISIBLE);
                tv_qr.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                break;
        }

        tv_order_no.setText("订单编号：" + dataBean.getOrderNo());
        // Amounts are formatted to two decimals, so 12.5 prints as "12.50".
        tv_xiaofei.setText("消费总额：￥" + String.format("%.2f", dataBean.getTotalMoney()));
        tv_bucanyu.setText("不参与优惠金额：￥" + String.format("%.2f", dataBean.getNoDiscountMoney()));
        // The discount is printed exactly as the server returns it, with no formatting.
        tv_zekou.setText("优惠折扣：" + dataBean.getDiscount());
        tv_shifu.setText("实付金额：¥ " + String.format("%.2f", dataBean.getPayMoney()));

        tv_pintai.setText("平台佣金：¥ " + String.format("%.2f", dataBean.getSysShopMoney()));
        tv_shouru.setText("本单收入：¥ " + String.format("%.2f", dataBean.getShopAddBalance()));


        // The verification time row is hidden when userTime is null or empty, and shown with its
        // label otherwise.
        if (TextUtils.isEmpty(dataBean.getUserTime())) {
            tv_hexiao_time.setVisibility(View.GONE);
        } else {
            tv_hexiao_time.setVisibility(View.VISIBLE);
            tv_hexiao_time.setText("核销时间：" + dataBean.getUserTime());
        }
        tv_xiadan_time.setText("下单时间：" + dataBean.getCreateTime());
        tv_user_account.setText("用户账号：" + dataBean.getAccount());
        // The payment method is set only when payWay is non-empty. "wechat" gives the WeChat
        // label; any other non-empty value gives the Alipay label.
        if (!TextUtils.isEmpty(dataBean.getPayWay())) {
            if (dataBean.getPayWay().equals("wechat")) {
                tv_pay_type.setText("支付方式：微信支付");
            } else {
                tv_pay_type.setText("支付方式：支付宝");
            }
        }

        // Receives the same userTime string as the verification row, without a label.
        tv_pay_time.setText(dataBean.getUserTime());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_qr:
                // The QR dialog is built from the order id of this screen.
                QRCodeDialog.Show(this, id);
                break;
            case R.id.tv_del:
                // Deletion only starts after the user confirms in the warning dialog.
                WarningDialog.Show(this, "系统提示", "是否删除该订单?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        delOrder(id);
                    }
                });
                break;
        }
    }

    /**
     * Shows the submit state on subscribe. Status 200 closes it with true; any other status or a
     * network error toasts a message and closes it with false.
     */
    private void delOrder(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class)
                .delOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean submitSuccess) {
                                // On success, three refresh events are posted so the order lists
                                // can reload. Result code 133 tells the caller the order is gone,
                                // and then the screen closes.
                                if (submitSuccess) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_3));
                                    setResult(133);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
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
    public void onRetry() {
        getDetails();
    }
}
