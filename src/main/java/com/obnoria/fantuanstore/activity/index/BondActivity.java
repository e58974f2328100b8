/*
 * Shows the deposit state fetched by bailInfoQuery and lets the user pay the deposit or ask for it
 * back. initPageData loads the state and setViewData turns it into labels. The text left on the
 * pay button then decides in onClick which flow starts. Paying goes through bailPay, then Alipay
 * or WeChat Pay with the returned data. A refund goes through bailBackApply after a confirmation
 * dialog. Every successful payment or refund posts a REFRESH_HOME event and reloads the page.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.PayDialog;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.BondEntity;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.WechatEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.payment.alipay.Alipay;
import com.obnoria.fantuanstore.payment.weixin.WXPay;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class BondActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_back;
    /**
     * The button's text doubles as page state, because onClick reads it to choose between paying
     * and requesting a refund.
     */
    private CheckedTextView ct_pay;
    private TextView tv_audio_tip;
    private TextView tv_moeny;
    private TextView tv_tip;

    /**
     * Assigned in initView and shared by the three requests below.
     */
    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bond;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar,false);
        setOffsetView(re_title_bar);

        // Later lookups cache the remaining views that setViewData and addListener work on.
        re_title_bar = findViewById(R.id.re_title_bar);
        im_back = findViewById(R.id.im_back);
        ct_pay = findViewById(R.id.ct_pay);
        tv_audio_tip = findViewById(R.id.tv_audio_tip);
        tv_moeny = findViewById(R.id.tv_moeny);
        tv_tip = findViewById(R.id.tv_tip);

        mNetWorkManager = NetWorkManager.getInstance(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Loads the deposit state as soon as the page opens; onRetry reruns the same request.
        initPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        im_back.setOnClickListener(this);
        ct_pay.setOnClickListener(this);
    }


    private void initPageData(){
        // The request runs on the io scheduler and delivers to the main thread. Subscribing shows
        // the loading view. Status 200 shows the content and fills it; any other status toasts the
        // server message and shows the error view. A transport failure shows the network-error
        // view instead.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .bailInfoQuery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BondEntity>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();

                    }

                    @Override
                    public void onNext(BondEntity entity) {
                        if (entity.getStatus() == 200){
                            showContent();
                            setViewData(entity.getData());
                        }else {
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                        showNetWorkError();


                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Maps the audit code to the tip, amount, button label and reason line. Codes -1, and 1 with
     * isPay other than 1, show the pay label. Code 0, and 1 with isPay 1, show the refund label.
     * Code 2 shows a disabled pending label. Any other code leaves the views as they were.
     */
    private void setViewData(BondEntity.DataBean dataBean) {
        switch (dataBean.getAudit()){
            case -1:
                tv_tip.setText("需缴纳");
                // Appending an empty string turns the amount into text, so setText does not treat
                // it as a resource id.
                tv_moeny.setText(dataBean.getMoney()+"");
                ct_pay.setEnabled(true);
                ct_pay.setText("立即支付");
                tv_audio_tip.setVisibility(View.GONE);


                break;
            case 0:
                tv_tip.setText("已缴纳");
                tv_moeny.setText(dataBean.getMoney()+"");
                ct_pay.setEnabled(true);
                ct_pay.setText("申请退回");
                tv_audio_tip.setVisibility(View.VISIBLE);
                // Only code 0 shows the audit reason line; every other case hides it.
                tv_audio_tip.setText("审核结论："+dataBean.getAuditReason());
                break;
            case 1:
                if (dataBean.getIsPay()==1){
                    tv_tip.setText("已缴纳");
                    tv_moeny.setText(dataBean.getMoney()+"");
                    ct_pay.setEnabled(true);
                    ct_pay.setText("申请退回");
                    tv_audio_tip.setVisibility(View.GONE);

                }else {
                    tv_tip.setText("需缴纳");
                    tv_moeny.setText(dataBean.getMoney()+"");
                    ct_pay.setEnabled(true);
                    ct_pay.setText("立即支付");
                    tv_audio_tip.setVisibility(View.GONE);
                }

                break;
            case 2:     //待审核
                tv_tip.setText("已缴纳");
                tv_moeny.setText(dataBean.getMoney()+"");
                // Disabled, so onClick is never reached while this label is shown.
                ct_pay.setEnabled(false);
                ct_pay.setText("待审核");
                tv_audio_tip.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ct_pay:
                // The string compared here must match the refund label set in setViewData exactly.
                // Any other text opens the payment dialog.
                if (ct_pay.getText().toString().equals("申请退回")){
                    // bailBackApply runs only from the dialog's confirm event; dismissing it sends
                    // nothing.
                    WarningDialog.Show(this, "系统提示", "是否确定退还保证金？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            bailBackApply();
                        }
                    });

                }else{  //立即支付
                    PayDialog.Show(this, new PayDialog.OnEventListener() {
                        @Override
                        public void OnEvent(String payType) {
                            doPay(payType);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        initPageData();
    }

    /**
     * Maps the chosen label to a payWay value and posts it to bailPay. On status 200 the response
     * is kept and closeSubmit(true) is called. The submit callback then hands the response data to
     * the matching payment SDK. Either SDK's onSuccess posts REFRESH_HOME and reloads the deposit
     * state.
     */
    private void doPay(final String payType) {
        String payWay = null;
        // Only the WeChat and Alipay labels are mapped; any other label leaves payWay null in the
        // request.
        switch (payType){
            case "微信支付":
                payWay = "wechat";
                break;
            case "支付宝":
                payWay =  "alipay";
                break;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("payWay",payWay);
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .bailPay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {

                    // Filled by onNext before closeSubmit(true), because the submit callback reads
                    // it to start the SDK payment.
                    private SubmitEntity orderEntity = null;


                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    if (payType.equals("支付宝")){
                                        // For Alipay the response data is used directly as a
                                        // string and passed unchanged to the SDK.
                                        String data = (String) orderEntity.getData();
                                        Alipay.getInstance(BondActivity.this).doPay(data, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // Other screens listening for REFRESH_HOME update,
                                                // and this page refetches so the button switches to
                                                // the refund label.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                                                initPageData();
                                            }

                                            @Override
                                            public void onDealing() {

                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                ToastUtils.showToast("支付错误",Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付",Toast.LENGTH_LONG);
                                            }
                                        });

                                    }else if (payType.equals("微信支付")){
                                        // The data object is serialized back to JSON so it can be
                                        // parsed into WechatEntity for the appid. The same JSON
                                        // text is also what WXPay receives.
                                        String data = GsonUtil.toJson(orderEntity.getData());
                                        WechatEntity wechat = GsonUtil.fromJson(data, WechatEntity.class);

                                        WXPay.getInstance(BondActivity.this,wechat.getAppid()).doPay(data, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                                                initPageData();
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Each of codes 1, 2 and 3 gets its own message, and
                                                // any other code gets the generic payment-error
                                                // text.
                                                if (error_code == 1){
                                                    ToastUtils.showToast("未安装微信或微信版本过低",Toast.LENGTH_LONG);
                                                }else if (error_code == 2){
                                                    ToastUtils.showToast("支付参数错误",Toast.LENGTH_LONG);
                                                }else  if (error_code == 3){
                                                    ToastUtils.showToast("支付失败",Toast.LENGTH_LONG);
                                                }else{
                                                    ToastUtils.showToast("支付错误",Toast.LENGTH_LONG);
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付",Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            orderEntity = entity;
                            closeSubmit(true);
                        }else {
                            // A non-200 reply closes the submit state as failed, so no payment SDK
                            // is started, and the server message is shown.
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the submit state also closes as failed, and only
                        // the generic network tip appears.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Posts the refund request with the same submit pattern as doPay. Status 200 closes the submit
     * as successful, which posts REFRESH_HOME and reloads the state. That reload then shows the
     * label for the new audit code.
     */
    private void bailBackApply(){
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .bailBackApply()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    // Runs only when onNext saw status 200; failures are reported
                                    // by the toasts below.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                                    initPageData();
                                }
                            }
                        });

                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            closeSubmit(true);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
