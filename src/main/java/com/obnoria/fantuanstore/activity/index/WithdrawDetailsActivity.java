/*
 * Shows one withdrawal record that the caller passes as the serializable "info" extra, together
 * with the same server tip text the request form uses. initView binds the views and reads the
 * record. initData starts the tip request, fills the status block from the record's audit code and
 * fills the detail rows from its fields. Nothing here is editable; the only action is going back.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SystemParamsEntity;
import com.obnoria.fantuanstore.entity.WalletEntity;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WithdrawDetailsActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back;

    private RelativeLayout re_title_bar, re_audio;
    private TextView tv_title, tv_number,tv_status,tv_tip;

    /**
     * The record being shown. It is null when the intent has no "info" extra, and then initData
     * does nothing.
     */
    private WalletEntity.DataBean.ListBean.ExtractInfoBean info;
    private TextView tv_bank,tv_account,tv_user_name,tv_phone,tv_moeny,tv_audio_tip;

    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_withdraw_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_back = findViewById(R.id.btn_back);

        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("提现申请");

        re_audio = findViewById(R.id.re_audio);

        info = (WalletEntity.DataBean.ListBean.ExtractInfoBean) getIntent().getSerializableExtra("info");
        tv_number = findViewById(R.id.tv_number);
        tv_status = findViewById(R.id.tv_status);
        tv_tip = findViewById(R.id.tv_tip);

        tv_moeny = findViewById(R.id.tv_moeny);
        tv_bank = findViewById(R.id.tv_bank);
        tv_account = findViewById(R.id.tv_account);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_phone = findViewById(R.id.tv_phone);

        tv_audio_tip = findViewById(R.id.tv_audio_tip);

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Returning here also skips the tip request, so without a record neither the detail views
        // nor the tip are filled.
        if (info==null){
            return;
        }

        getSystemParams();

        // Each of the three known codes makes the status row visible and prefixes the number, so
        // number 1024 shows as "NO.1024". Only code 0 shows the audit reason. Any other code
        // matches no case and leaves the status views as the layout defines them.
        switch (info.getAudit()){
            case 0://审核失败
                re_audio.setVisibility(View.VISIBLE);
                tv_number.setText("NO."+info.getNumber());
                tv_status.setText("审核失败");
                tv_audio_tip.setVisibility(View.VISIBLE);
                tv_audio_tip.setText("审核意见：" + info.getAuditReason());
                break;
            case 1://审核成功
                tv_audio_tip.setVisibility(View.GONE);
                re_audio.setVisibility(View.VISIBLE);
                tv_number.setText("NO."+info.getNumber());
                tv_status.setText("审核成功");
                break;
            case 2://待审核
                tv_number.setText("NO."+info.getNumber());
                tv_audio_tip.setVisibility(View.GONE);
                tv_status.setText("待审核");
                re_audio.setVisibility(View.VISIBLE);
                break;
        }

        // Concatenating with "" turns the amount into its Java string form, so setText receives
        // text rather than a number.
        tv_moeny.setText(""+info.getMoney());
        tv_bank.setText(info.getPlatform());
        tv_account.setText(info.getRepeatAccount());
        tv_user_name.setText(info.getReceiptName());
        tv_phone.setText(info.getLinkPhone());
    }

    /**
     * Same tip request as on the form. It shows loading on subscribe, and shows content and the
     * "注：" tip only on status 200; otherwise it shows the error state. onRetry calls it again from
     * that state.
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

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        // Only the back button gets a listener, so onClick handles that one id.
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRetry() {
        getSystemParams();
    }
}
