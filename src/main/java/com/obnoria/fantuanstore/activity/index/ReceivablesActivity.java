/*
 * Lets a shop start an offline payment by entering the total amount, and optionally an amount that
 * gets no discount. It shows a preview of the charge after the shop's discount, then posts the
 * amounts to the receivables endpoint once the user confirms. The shop record comes from the
 * "shopInfo" intent extra. initData turns its discount into the multiplier that updatePrice uses.
 * Both amount fields are filled only through PricePopDialog callbacks, and each callback
 * recomputes the preview. The ct_zekou toggle decides whether the no-discount row is shown,
 * whether it counts in the preview and whether noDiscountMoney is sent. A successful request opens
 * ReceivablesQRActivity with the returned id and closes this screen.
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
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.PricePopDialog;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.entity.ReceivblesEntity;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ReceivablesActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;
    private CheckedTextView ct_zekou;
    private RelativeLayout re_zhekou;
    private TextView tv_confirm;
    private RelativeLayout root_view;
    /**
     * Read from the intent in initView and used without a null check in initData, confirm and
     * submit, so callers must always pass "shopInfo".
     */
    private HomeEntity.DataBean.ShopBean shopInfo;
    private NetWorkManager mNetWorkManager;
    private TextView et_totalPrice;
    private TextView et_FreePrice;
    private TextView tv_discount;
    private TextView tv_Actual_price;
    /**
     * Price multiplier derived from the shop's discount, which is given in tenths: 8.5 becomes
     * 0.85. Set once in initData.
     */
    private float discount;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_receivables;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle("#ffffff",true);
        setOffsetView(re_title_bar,true);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        ct_zekou = findViewById(R.id.ct_zekou);
        re_zhekou = findViewById(R.id.re_zhekou);
        tv_confirm = findViewById(R.id.tv_confirm);
        root_view = findViewById(R.id.root_view);
        shopInfo = (HomeEntity.DataBean.ShopBean) getIntent().getSerializableExtra("shopInfo");
        tv_title.setText("收款设置");
        et_totalPrice = findViewById(R.id.et_totalPrice);
        et_FreePrice = findViewById(R.id.et_FreePrice);
        tv_discount = findViewById(R.id.tv_discount);
        tv_Actual_price = findViewById(R.id.tv_Actual_price);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tv_discount.setText(shopInfo.getDiscount()+"折");
        // Converts the tenths scale to a fraction, for example 8 becomes 0.8. A zero or negative
        // discount still sets the multiplier, so the preview can show 0.00.
        discount = shopInfo.getDiscount()/10f;
        // Only warns here; the screen stays open, and the confirm button repeats this check before
        // anything is submitted.
        if (shopInfo.getDiscount()<=0f) {
            ToastUtils.showToast("尚未设置全场折扣",Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        ct_zekou.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        et_totalPrice.setOnClickListener(this);
        et_FreePrice.setOnClickListener(this);
    }

    @Override
    public void onRetry() {

    }

    /**
     * Leaves the previous preview in place when no total has been entered. A no-discount amount is
     * only counted while ct_zekou is checked, even if its field still holds text.
     */
    private void updatePrice() {
        String total = et_totalPrice.getText().toString();
        if (!TextUtils.isEmpty(total)) {
            if (ct_zekou.isChecked()) {
                String free = et_FreePrice.getText().toString();
                if (!TextUtils.isEmpty(free)) {
                    float price = Float.parseFloat(free);
                    // The excluded part is charged in full and only the rest is discounted: total
                    // 100, free 20, multiplier 0.8 gives (100 - 20) * 0.8 + 20 = 84.00.
                    float actualPrice = (Float.parseFloat(total) - price) * discount + price;
                    tv_Actual_price.setText("￥" + String.format("%.2f",actualPrice));
                } else {
                    // With the toggle on but no excluded amount, the whole total is discounted:
                    // 100 * 0.8 = 80.00.
                    float actualPrice = Float.parseFloat(total) * discount;
                    tv_Actual_price.setText("￥" + String.format("%.2f",actualPrice));
                }
            } else {
                float actualPrice = Float.parseFloat(total) * discount;
                tv_Actual_price.setText("￥" + String.format("%.2f",actualPrice));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ct_zekou:
                // CheckedTextView does not flip its own state on click, so the state and the row's
                // visibility are switched here, and the preview is recomputed because the formula
                // depends on the state.
                if (ct_zekou.isChecked()) {
                    ct_zekou.setChecked(false);
                    re_zhekou.setVisibility(View.GONE);
                } else {
                    ct_zekou.setChecked(true);
                    re_zhekou.setVisibility(View.VISIBLE);
                }
                updatePrice();
                break;
            case R.id.tv_confirm:
                // Blocks submission while the shop has no positive discount, matching the warning
                // shown in initData.
                if (shopInfo.getDiscount()<=0f) {
                    ToastUtils.showToast("尚未设置全场折扣",Toast.LENGTH_LONG);
                    return;
                }
                // submit runs only from the dialog's confirm event.
                WarningDialog.Show(this, "系统提示", "订单一旦创建将不可修改, 请确认订单信息无误！", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        submit();
                    }
                });
                break;
            case R.id.et_totalPrice:
                PricePopDialog.Show(this, root_view, "请输入消费总额", 2, et_totalPrice.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        et_totalPrice.setText(content);
                        // Clears the excluded amount whenever the total changes, so an old
                        // excluded value can never be larger than a new, lower total.
                        et_FreePrice.setText("");
                        updatePrice();
                    }
                });
                break;
            case R.id.et_FreePrice:
                String total = et_totalPrice.getText().toString();
                // The excluded amount needs a total first, because its callback parses the total
                // to clamp against it.
                if (TextUtils.isEmpty(total)) {
                    ToastUtils.showToast("请先输入消费总额",Toast.LENGTH_LONG);
                    return;
                }
                PricePopDialog.Show(this, root_view, "请输入不参与优惠的金额", 2, et_FreePrice.getText().toString(), new PricePopDialog.OnContentLisener() {
                    @Override
                    public void onContent(String content) {
                        String totalText = et_totalPrice.getText().toString();
                        float totalPrice = Float.parseFloat(totalText);
                        float cost = Float.parseFloat(content);
                        // Caps the excluded amount at the total: with total 50 and input 80, the
                        // field shows 50, so the discounted part in updatePrice never goes
                        // negative.
                        if (cost > totalPrice) {
                            et_FreePrice.setText(totalText);
                        } else {
                            et_FreePrice.setText(content);
                        }
                        updatePrice();
                    }
                });
                break;
        }
    }

    /**
     * Sends totalMoney always and noDiscountMoney only while the toggle is checked, using "0" when
     * that field is empty. The request runs on the IO scheduler and its results arrive on the main
     * thread.
     */
    private void submit() {
        String totalMoney = et_totalPrice.getText().toString().trim();
        String noDiscountMoney = et_FreePrice.getText().toString().trim();
        if (TextUtils.isEmpty(totalMoney)) {
            ToastUtils.showToast("消费总额不能为空",Toast.LENGTH_LONG);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("totalMoney", totalMoney);
        if (ct_zekou.isChecked()) {
            if (TextUtils.isEmpty(noDiscountMoney)) {
                params.put("noDiscountMoney","0");
            } else {
                params.put("noDiscountMoney",noDiscountMoney);
            }
        }
        mNetWorkManager.retrofit
                .create(HomeInterface.class)
                .receivables(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReceivblesEntity>() {
                    // Keeps the successful response from onNext so the submit callback can read
                    // the order id from it.
                    private ReceivblesEntity receivblesEntity;
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shows the submit state as soon as the request is subscribed. The
                        // listener given here reacts to the success flag, and on true it hands the
                        // shop and the returned id to the QR screen and then leaves this one.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("shopInfo",shopInfo);
                                    // The response's data field is the id the QR screen encodes.
                                    bundle.putString("id",receivblesEntity.getData());
                                    mystartActivity(ReceivablesQRActivity.class,bundle);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(ReceivblesEntity receivblesEntity) {
                        // Status 200 marks success; any other status closes the submit state as
                        // failed and shows the server's message.
                        if (receivblesEntity.getStatus() == 200) {
                            this.receivblesEntity = receivblesEntity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(receivblesEntity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures show the generic network error text
                        // instead of a server message.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
