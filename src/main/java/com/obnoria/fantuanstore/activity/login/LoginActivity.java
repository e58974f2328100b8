/*
 * Drives the shop login screen. A ViewPager holds an SMS-code login page at index 0 and an
 * account/password page at index 1, and two checked tab labels show which page is active. Tab taps
 * and page swipes both go through checkMsgLogin, so the label styling stays in step with the
 * pager. The login button reads the current page and runs phoneLogin or accountLogin. Each
 * validates its fields, sends a Retrofit request off the main thread, and on status 200 saves the
 * token, id and account and sets a push alias. The submit callback then broadcasts refresh events
 * and opens MainActivity. getMsgCode requests an SMS code signed with a server timestamp.
 */
package com.obnoria.fantuanstore.activity.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.SharedUtils;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.verify.MD5Utils;
import com.zennedor.qyuilib.verify.UserVerify;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.adapter.LoginPageAdapter;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.LoginEntity;
import com.obnoria.fantuanstore.entity.MsgCodeEntity;
import com.obnoria.fantuanstore.entity.TimeStampEntity;
import com.obnoria.fantuanstore.fragment.login.AccountLoginFragment;
import com.obnoria.fantuanstore.fragment.login.MsgLoginFragment;
import com.obnoria.fantuanstore.network.LoginInterface;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every tappable view and as the pager's page-change listener, so
 * taps and swipes share onClick and onPageSelected.
 */
public class LoginActivity extends QyBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager vp_content;
    private ImageView im_back;
    private CheckedTextView ct_msg_login;
    private CheckedTextView ct_account_login;
    private TextView tv_register;
    private TextView tv_login;
    private TextView tv_service;
    private TextView tv_privacy;

    /**
     * Created in initView and filled in initData, so initData must run after initView or setData
     * would be called on a null adapter.
     */
    private LoginPageAdapter adapter;

    /**
     * Kept so the login methods can read the phone, code, account and password from the pages;
     * these must be the same instances handed to the adapter in initData.
     */
    private MsgLoginFragment mMsgLoginFragment;
    private AccountLoginFragment mAccountLoginFragment;

    /**
     * Singleton whose retrofit instance builds every LoginInterface request in this screen.
     */
    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);

        vp_content = findViewById(R.id.vp_content);
        im_back = findViewById(R.id.im_back);
        ct_msg_login = findViewById(R.id.ct_msg_login);
        ct_account_login = findViewById(R.id.ct_account_login);
        tv_register = findViewById(R.id.tv_register);
        tv_login = findViewById(R.id.tv_login);
        tv_service = findViewById(R.id.tv_service);
        tv_privacy = findViewById(R.id.tv_privacy);

        adapter = new LoginPageAdapter(getSupportFragmentManager());
        vp_content.setAdapter(adapter);

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Order matters: index 0 is the SMS page and index 1 the account page, and onClick and
        // onPageSelected both rely on that.
        List<Fragment> list = new ArrayList<>();
        mMsgLoginFragment = new MsgLoginFragment();
        mAccountLoginFragment = new AccountLoginFragment();
        list.add(mMsgLoginFragment);
        list.add(mAccountLoginFragment);
        adapter.setData(list);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        ct_msg_login.setOnClickListener(this);
        ct_account_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);

        // Keeps the tab labels in sync when the user swipes between pages instead of tapping a
        // tab.
        vp_content.addOnPageChangeListener(this);
    }

    /**
     * Validates the phone, then chains two calls: fetch a server timestamp for that phone, then
     * request the SMS code signed with it. Empty or malformed input shows a toast and returns
     * before any request is sent.
     */
    public void getMsgCode(){
        String phone = mMsgLoginFragment.getPhone();
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return;
        }
        // Accepts an 11-digit mobile number of 1, then 3–9, then nine digits (13812345678 passes,
        // 12812345678 fails on the second digit). It also accepts a landline of 0 plus 2–3 digits,
        // a dash and 7–8 digits (010-12345678 passes). phoneLogin repeats the same pattern.
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
            return;
        }
        // The flatMap function captures login, so the code request uses the same interface
        // instance as the timestamp request.
        LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);
        login.timeStamp(phone)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
                    @Override
                    public ObservableSource<MsgCodeEntity> apply(TimeStampEntity entity) throws Exception {
                        // signature: MD5 of phone + server timestamp + shared salt
                        return login.getMsgCode(phone,"shop", MD5Utils.MD5(phone + entity.getData() + "SIGN_SALT_PLACEHOLDER"),"shopLogin");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgCodeEntity>() {

                    // Holds the successful response so the submit callback can read its data; it
                    // stays null until onNext sees status 200.
                    private MsgCodeEntity codeEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The callback acts only on success. It starts the fragment's code
                        // countdown and, when the response carries a non-empty code, fills it into
                        // the input.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    mMsgLoginFragment.startMsgCode();
                                    if (!TextUtils.isEmpty(codeEntity.getData())){
                                        mMsgLoginFragment.setMsgCode(codeEntity.getData() + "");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(MsgCodeEntity codeEntity) {
                        // Any status other than 200 counts as a failure and shows the server's
                        // message; transport errors go to onError with a generic network tip
                        // instead.
                        if (codeEntity.getStatus() == 200){
                            this.codeEntity = codeEntity;
                            closeSubmit(true);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(codeEntity.getMsg(),Toast.LENGTH_LONG);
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

    /**
     * Checks phone, format and code in that order, stopping at the first failure with a toast. It
     * then posts account and msgCode to the same login endpoint that accountLogin uses; only the
     * map keys differ.
     */
    private void phoneLogin(){
        String phone = mMsgLoginFragment.getPhone();
        String msgCode = mMsgLoginFragment.getMsgCode();

        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(msgCode)){
            ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("account",phone);
        map.put("msgCode",msgCode);

        mNetWorkManager.retrofit.create(LoginInterface.class).login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // On success it posts nine refresh events so subscribed screens reload for
                        // the newly logged-in shop, then opens MainActivity.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_3));
                                    mystartActivity(MainActivity.class);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(LoginEntity loginEntity) {
                        // On status 200 it saves the token, id and account through UserInfoUtil
                        // and registers the shop id as the JPush alias. The entered phone is kept
                        // under TEMP_PHONE_KEY.
                        if (loginEntity.getStatus() == 200){
                            closeSubmit(true);
                            JPushInterface.setAlias(LoginActivity.this,1003,loginEntity.getData().getId());
                            UserInfoUtil.saveUserInfo(loginEntity.getData().getToken(),loginEntity.getData().getId(),loginEntity.getData().getAccount());
                            SharedUtils.setParam(Contents.TEMP_PHONE_KEY,phone);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(loginEntity.getMsg(),Toast.LENGTH_LONG);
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

    /**
     * Same flow as phoneLogin but sends account and password. The account is only checked for
     * emptiness, with no format rule.
     */
    private void accountLogin(){
        String account = mAccountLoginFragment.getAccount();
        String pwd = mAccountLoginFragment.getPwd();

        if (TextUtils.isEmpty(account)){
            ToastUtils.showToast("账号号不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            ToastUtils.showToast("密码不能为空", Toast.LENGTH_LONG);
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("account",account);
        map.put("password",pwd);

        mNetWorkManager.retrofit.create(LoginInterface.class).login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_3));
                                    mystartActivity(MainActivity.class);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(LoginEntity loginEntity) {
                        if (loginEntity.getStatus() == 200){
                            closeSubmit(true);
                            JPushInterface.setAlias(LoginActivity.this,1003,loginEntity.getData().getId());
                            UserInfoUtil.saveUserInfo(loginEntity.getData().getToken(),loginEntity.getData().getId(),loginEntity.getData().getAccount());
                            // Stores the typed account under the same key phoneLogin fills with
                            // the phone number.
                            SharedUtils.setParam(Contents.TEMP_PHONE_KEY,account);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(loginEntity.getMsg(),Toast.LENGTH_LONG);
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

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onRetry() {

    }

    /**
     * A tab tap restyles the labels and moves the pager; setCurrentItem then fires onPageSelected
     * when the page changes, which applies the same style again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ct_msg_login:
                checkMsgLogin(true);
                vp_content.setCurrentItem(0);
                break;
            case R.id.ct_account_login:
                checkMsgLogin(false);
                vp_content.setCurrentItem(1);
                break;
            case R.id.tv_register:
                mystartActivity(RegisterActivity.class);
                break;
            case R.id.tv_login:
                // Chooses the login flow from the visible page, so the page order set in initData
                // decides which method runs.
                if (vp_content.getCurrentItem() == 0){
                    phoneLogin();
                }else {
                    accountLogin();
                }
                break;
            case R.id.tv_service:
                // Both legal links open WebActivity and differ only in the title and type_key
                // extras.
                Bundle bundle_2 = new Bundle();
                bundle_2.putString("title","服务协议");
                bundle_2.putString("type_key","shopAgreement");
                mystartActivity(WebActivity.class,bundle_2);

                break;
            case R.id.tv_privacy:
                Bundle bundle_3 = new Bundle();
                bundle_3.putString("title","隐私政策");
                bundle_3.putString("type_key","shopPrivacyProtocol");
                mystartActivity(WebActivity.class,bundle_3);
                break;
            default:break;
        }

    }

    /**
     * Marks the chosen tab checked, 20sp and bold, and resets the other to unchecked, 16sp and
     * normal. Both labels are set on every call, so no stale style is left.
     */
    private void checkMsgLogin(boolean msgLogin){
        if (msgLogin){
            ct_account_login.setChecked(false);
            ct_account_login.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            ct_account_login.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            ct_msg_login.setChecked(true);
            ct_msg_login.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            ct_msg_login.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            ct_account_login.setChecked(true);
            ct_account_login.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            ct_account_login.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            ct_msg_login.setChecked(false);
            ct_msg_login.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            ct_msg_login.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any position other than 0 is treated as the account page.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0){
            checkMsgLogin(true);
        }else {
            checkMsgLogin(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does not call super, so back never simply finishes this screen; it always goes to
     * appManager.AppExit.
     */
    @Override
    public void onBackPressed() {
        appManager.AppExit(this);
    }
}
