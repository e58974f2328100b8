/*
 * Collects a withdrawal request and sends it to the server. initView binds the views and reads the
 * spendable balance from the launching intent. initData then loads a tip text from the server and
 * fills the picker choices, and addListener wires the clicks. A submit tap runs submit, which
 * checks the fields in a fixed order and posts them through HomeInterface.extractAuditSave; a
 * saved request ends the screen with result code 133. onRetry repeats only the tip request, so the
 * typed form is kept.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.verify.UserVerify;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.SystemParamsEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.OptionSelectUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Withdrawal request form. The amount must be above zero and is checked only against the balance
 * passed in by the caller, and the server call fires only after every local check passes.
 */
public class WithdrawActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back;

    private RelativeLayout re_title_bar,root_view;
    private TextView tv_title,tv_bank,tv_cancel_order,tv_tip;
    private ImageView im_submit;
    private LinearLayout ll_bank;

    private EditText et_moeny,et_account,et_user_name,et_user_phone;

    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_back = findViewById(R.id.btn_back);

        setStateBarStyle("#ffffff",true);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar, true);

        tv_title = findViewById(R.id.tv_title);
        ll_bank = findViewById(R.id.ll_bank);
        tv_bank = findViewById(R.id.tv_bank);
        im_submit = findViewById(R.id.im_submit);
        root_view = findViewById(R.id.root_view);

        tv_title.setText("提现申请");

        // A missing "balance" extra gives 0. Then every positive amount fails the balance check in
        // submit: for example, 50 against a balance of 0 shows the insufficient-balance toast.
        balance = getIntent().getFloatExtra("balance", 0);

        tv_cancel_order = findViewById(R.id.tv_cancel_order);

        et_moeny = findViewById(R.id.et_moeny);
        et_account = findViewById(R.id.et_account);
        et_user_name = findViewById(R.id.et_user_name);
        et_user_phone = findViewById(R.id.et_user_phone);

        tv_tip = findViewById(R.id.tv_tip);

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        getSystemParams();

        // Fixed choices for the picker. The chosen text is read back from tv_bank at submit, where
        // an unpicked bank stops the request.
        bankList.add("微信");
        bankList.add("支付宝");
        bankList.add("工商银行");
        bankList.add("农业银行");
        bankList.add("招商银行");
        bankList.add("中国银行");
        bankList.add("建设银行");
        bankList.add("交通银行");
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        btn_back.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
        im_submit.setOnClickListener(this);
        tv_cancel_order.setOnClickListener(this);
    }

    /**
     * Built in initData and handed to the picker as it is, in the order the entries were added.
     */
    private List<String> bankList = new ArrayList<>();
    /**
     * Upper bound for the amount, set once from the intent in initView. The amount may equal it
     * but not exceed it.
     */
    private float balance;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ll_bank:
                OptionSelectUtil.Show1(this,root_view,"请选银行",bankList,tv_bank);
                break;
            case R.id.im_submit:
                submit();
                break;
            case R.id.tv_cancel_order:
                // Fills the amount with the whole balance as Java prints a float, so 100f becomes
                // "100.0" and 12.5f becomes "12.5". This text parses back to the same float, so it
                // passes the balance check exactly.
                et_moeny.setText(balance+"");
                break;
        }
    }

    @Override
    public void onRetry() {
        getSystemParams();
    }

    /**
     * Reads all five values as trimmed text and stops at the first failing check with a toast, in
     * this order: amount, account, name, phone, phone format, bank. The request is built only
     * after the last check passes.
     */
    private void submit() {
        String moeny = et_moeny.getText().toString().trim();
        String bank = tv_bank.getText().toString().trim();
        String account = et_account.getText().toString().trim();
        String user_name = et_user_name.getText().toString().trim();
        String user_phone = et_user_phone.getText().toString().trim();

        if (TextUtils.isEmpty(moeny)) {
            ToastUtils.showToast("提现金额不能为空", Toast.LENGTH_LONG);
            return;
        }

        // Text that is not a number, such as "." or "1,5", and an amount of zero or less are
        // refused here.
        try {
            float amount = Float.parseFloat(moeny);
            if (amount <= 0) {
                ToastUtils.showToast("提现金额必须大于0", Toast.LENGTH_LONG);
                return;
            }
            // Equal amounts pass: with a balance of 80, "80" is accepted and "80.01" is refused.
            if (amount>balance) {
                ToastUtils.showToast("余额不足", Toast.LENGTH_LONG);
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtils.showToast("请输入合法的提现金额", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast("账号不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(user_name)) {
            ToastUtils.showToast("用户名不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(user_phone)) {
            ToastUtils.showToast("联系电话不能为空", Toast.LENGTH_LONG);
            return;
        }

        // Accepts an 11-digit mobile number starting 13 to 19, e.g. 13812345678, or an area-code
        // landline such as 010-12345678.
        String phonePattern = "^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$";
        if (!UserVerify.VerifyText(phonePattern, user_phone)) {
            ToastUtils.showToast("手机号格式错误", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(bank)) {
            ToastUtils.showToast("请选择提现方式", Toast.LENGTH_LONG);
            return;
        }

        // The amount goes to the server as the trimmed text the user typed, not as the parsed
        // float, so "050" is sent as "050".
        HashMap<String, String> options = new HashMap<>();
        options.put("money", moeny);
        options.put("platform", bank);
        options.put("repeatAccount", account);
        options.put("receiptName", user_name);
        options.put("linkPhone", user_phone);

        // The Retrofit call runs on the io scheduler and its results arrive on the main thread, so
        // the callbacks below can touch views and show toasts.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .extractAuditSave(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The listener acts only on success: it sets result code 133 and leaves,
                        // which lets the caller tell a saved request from a plain back press. On
                        // failure the form stays filled for another try.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    setResult(133);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // Only status 200 counts as success. Any other status shows the server's
                        // message and keeps the form.
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure has no server message, so a fixed string resource is
                        // shown instead.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches the tip text under the key "shopWechatExtract". The screen shows the loading state
     * while the call runs and switches to content only on status 200. A different status or a
     * network error leaves it in the error state, and onRetry calls this method again from there.
     */
    private void getSystemParams() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("shopWechatExtract")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity systemParamsEntity) {
                        if (systemParamsEntity.getStatus() == 200) {
                            showContent();
                            // getData() is used without a null check, so a 200 reply has to carry
                            // a data object. The tip reads as "注：" followed by its code value.
                            tv_tip.setText("注："+systemParamsEntity.getData().getCodeValue());
                        } else {
                            ToastUtils.showToast(systemParamsEntity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
