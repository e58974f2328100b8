/*
 * Changes the shop's login account to a new phone number and needs two SMS codes: one sent to the
 * current number and one sent to the new number. Each code request first fetches a timestamp for
 * the phone, then asks for a code signed with an MD5 of the phone, that timestamp and a fixed
 * suffix. The second request adds the "newAccount" marker. The countdown on the matching button
 * starts only after a successful request. submit sends both codes with the new number; on success
 * the user is logged out, the stored temporary phone is cleared and the login screen opens.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.base.QyBaseApplication;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.MsgCodeUtil;
import com.zennedor.qyuilib.util.SharedUtils;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.verify.MD5Utils;
import com.zennedor.qyuilib.verify.UserVerify;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.login.LoginActivity;
import com.obnoria.fantuanstore.entity.MsgCodeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.TimeStampEntity;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class UpdateAccountActivity extends QyBaseActivity implements View.OnClickListener {


    private RelativeLayout re_title_bar;
    private ImageView btn_back;
    private TextView tv_title;
    private ImageView btn_submit;
    private TextView tv_msg_code1;
    private TextView tv_msg_code2;
    private EditText et_msg_code1;
    private EditText et_user_phone;
    private EditText et_msg_code2;
    /**
     * codeUtil1 counts down on the button for the current number, codeUtil2 on the button for the
     * new number.
     */
    private MsgCodeUtil codeUtil1;
    private MsgCodeUtil codeUtil2;
    private NetWorkManager mNetWorkManager;
    private TextView tv_account;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_update_account;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar, true);
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        btn_submit = findViewById(R.id.btn_submit);
        tv_msg_code1 = findViewById(R.id.tv_msg_code1);
        tv_msg_code2 = findViewById(R.id.tv_msg_code2);
        et_msg_code1 = findViewById(R.id.et_msg_code1);
        et_user_phone = findViewById(R.id.et_user_phone);
        et_msg_code2 = findViewById(R.id.et_msg_code2);
        codeUtil1 = new MsgCodeUtil(tv_msg_code1);
        tv_account = findViewById(R.id.tv_account);
        codeUtil2 = new MsgCodeUtil(tv_msg_code2);
        tv_title.setText("账号修改");
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Shows the stored current number; getOldMsgCode reads it back from this view.
        tv_account.setText(UserInfoUtil.loadUserPhone());
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_msg_code1.setOnClickListener(this);
        tv_msg_code2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.tv_msg_code1:
                getOldMsgCode();
                break;
            case R.id.tv_msg_code2:
                getMsgCode();
                break;
        }
    }

    /**
     * Requests a code for the current account number, taken from tv_account rather than from user
     * input.
     */
    private void getOldMsgCode() {
        String phone = tv_account.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return;
        }

        // The pattern accepts either an 11-digit mobile number starting with 1 then 3–9, such as
        // 13812345678, or a landline with a leading 0, a 2–3 digit area code, a dash and 7–8
        // digits, such as 010-12345678.
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
            return;
        }

        LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);

        // The timestamp is fetched on the IO scheduler, and flatMap chains the code request after
        // it. The signature needs the timestamp, so the code request cannot start before the
        // timestamp arrives.
        login.timeStamp(phone)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
                    @Override
                    public ObservableSource<MsgCodeEntity> apply(TimeStampEntity entity) throws Exception {
                        // The signature is MD5(phone + timestamp + fixed suffix). The empty last
                        // argument marks a code for the current account.
                        return login.getMsgCode(phone, "shop", MD5Utils.MD5(phone + entity.getData() + "SIGN_SALT_PLACEHOLDER"), "");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgCodeEntity>() {

                    // Holds the successful response so the submit callback can read the code after
                    // onNext.
                    private MsgCodeEntity codeEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean submitSuccess) {
                                // The countdown starts only on success, so a failed request leaves
                                // the button usable. In debug builds the returned code is filled
                                // into the input.
                                if (submitSuccess) {
                                    codeUtil1.startTime();
                                    if (QyBaseApplication.isDebug) {
                                        et_msg_code1.setText(codeEntity.getData() + "");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(MsgCodeEntity codeEntity) {
                        if (codeEntity.getStatus() == 200) {
                            // Stored before closeSubmit(true) because the callback reads it.
                            this.codeEntity = codeEntity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(codeEntity.getMsg(), Toast.LENGTH_LONG);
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
     * 获取验证码
     */
    private void getMsgCode() {
        // The new number comes from the editable field and is not trimmed, so leading or trailing
        // spaces fail the pattern below.
        String phone = et_user_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
            return;
        }

        LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);

        login.timeStamp(phone)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
                    @Override
                    public ObservableSource<MsgCodeEntity> apply(TimeStampEntity entity) throws Exception {
                        // Same signing as for the current number; "newAccount" marks the code for
                        // the new number.
                        return login.getMsgCode(phone, "shop", MD5Utils.MD5(phone + entity.getData() + "SIGN_SALT_PLACEHOLDER"), "newAccount");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgCodeEntity>() {

                    private MsgCodeEntity codeEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean submitSuccess) {
                                if (submitSuccess) {
                                    // Starts the countdown for the new-number button only.
                                    codeUtil2.startTime();
                                    if (QyBaseApplication.isDebug) {
                                        et_msg_code2.setText(codeEntity.getData() + "");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(MsgCodeEntity codeEntity) {
                        if (codeEntity.getStatus() == 200) {
                            this.codeEntity = codeEntity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(codeEntity.getMsg(), Toast.LENGTH_LONG);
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
     * Checks run in this order: current code, new phone empty, new phone format, new code. The
     * first failure toasts a message and returns without any network call.
     */
    private void submit() {
        String msgCode1 = et_msg_code1.getText().toString().trim();
        String phone = et_user_phone.getText().toString();
        String msgCode2 = et_msg_code2.getText().toString().trim();
        if (TextUtils.isEmpty(msgCode1)) {
            ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return;
        }

        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
            return;
        }

        if (TextUtils.isEmpty(msgCode2)) {
            ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
            return;
        }


        // Sends the new number as account2, the current-number code as msgCode and the new-number
        // code as msgCode2. The current number itself is not sent.
        HashMap<String, String> map = new HashMap<>();
        map.put("account2", phone);
        map.put("msgCode", msgCode1);
        map.put("msgCode2", msgCode2);

        mNetWorkManager.retrofit.create(LoginInterface.class)
                .updateAccount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean submitSuccess) {
                                // After success, opens the login screen and closes this one.
                                if (submitSuccess){
                                    mystartActivity(LoginActivity.class);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                            // Logout and clearing TEMP_PHONE_KEY run only on status 200, before
                            // the callback opens the login screen.
                            UserInfoUtil.logout(UpdateAccountActivity.this);
                            SharedUtils.setParam(Contents.TEMP_PHONE_KEY, "");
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

    @Override
    public void onRetry() {

    }
}
