/*
 * Runs the sign-up screen: it validates a phone number, asks the server for an SMS code, then
 * submits phone, code and password to create an account. Requesting a code is a two-step RxJava
 * chain: a timestamp is fetched first, and its value is folded into an MD5 signature for the code
 * request. Both requests run on the io scheduler, and their results are handled on the main
 * thread. A successful registration stores the returned user data through UserInfoUtil, then moves
 * on to AuthenticationActivity and leaves this screen.
 */
package com.obnoria.fantuanstore.activity.login;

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
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.verify.MD5Utils;
import com.zennedor.qyuilib.verify.UserVerify;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.MsgCodeEntity;
import com.obnoria.fantuanstore.entity.RegisterEntity;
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

public class RegisterActivity extends QyBaseActivity implements View.OnClickListener {
	private EditText et_phone, et_msg_code, et_pwd;
	private ImageView im_back;
	private RelativeLayout re_title_bar;

	private TextView tv_msg_code, tv_next;
	/**
	 * Built around tv_msg_code; startTime is called on it only after a code request has returned
	 * status 200.
	 */
	private MsgCodeUtil codeUtil;
	private NetWorkManager mNetWorkManager;

	@Override
	protected void initView(Bundle savedInstanceState) {
		re_title_bar = findViewById(R.id.re_title_bar);
		setStateBarStyle("#ffffff", true);
		setOffsetView(re_title_bar, true);

		im_back = findViewById(R.id.im_back);
		tv_msg_code = findViewById(R.id.tv_msg_code);
		tv_next = findViewById(R.id.tv_next);
		codeUtil = new MsgCodeUtil(tv_msg_code);

		et_phone = findViewById(R.id.et_phone);
		et_msg_code = findViewById(R.id.et_msg_code);
		et_pwd = findViewById(R.id.et_pwd);

		// Shared by both requests on this screen, which each build their LoginInterface from its
		// retrofit instance.
		mNetWorkManager = NetWorkManager.getInstance(this);
	}

	@Override
	protected void addListener(Bundle savedInstanceState) {
		super.addListener(savedInstanceState);
		im_back.setOnClickListener(this);
		tv_msg_code.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	/**
	 * Left empty, so a retry has nothing to reload on this screen.
	 */
	@Override
	public void onRetry() {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_back:
				onBackPressed();
				break;
			case R.id.tv_msg_code://获取短信验证码
				getMsgCode();
				break;
			case R.id.tv_next://下一步
				register();
				break;
		}
	}

	/**************************************************************
	 * 获取验证码相关
	 **************************************************************/
	private void getMsgCode() {
		String phone = et_phone.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
			return;
		}

		// Accepts either an 11-digit mobile number whose second digit is 3 to 9, such as
		// 13812345678, or a landline of 0 plus 2 to 3 digits, a dash and 7 to 8 digits, such as
		// 010-12345678. A number like 12345678901 fails because its second digit is 2.
		if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
			ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
			return;
		}

		// The same proxy is captured by the flatMap below, so the second request reuses it.
		LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);
		// The code request cannot be built until this timestamp response arrives, because its
		// value goes into the signature; flatMap enforces that order.
		login.timeStamp(phone)//1
				.subscribeOn(Schedulers.io())
				.flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
					@Override
					public ObservableSource<MsgCodeEntity> apply(TimeStampEntity timeStampEntity) throws Exception {
						// The signature is the MD5 of phone, then the timestamp's data, then a
						// fixed salt, joined in that order; the "shop" and "register" arguments
						// are sent unchanged.
						return login.getMsgCode(phone, "shop", MD5Utils.MD5(phone + timeStampEntity.getData() + "SIGN_SALT_PLACEHOLDER"), "register");//2
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<MsgCodeEntity>() {
					// Written in onNext on success, before closeSubmit(true) is called, so the
					// submit callback below can read it.
					private MsgCodeEntity codeEntity;

					@Override
					public void onSubscribe(Disposable d) {
						showSubmit(new QySubmitCallBackListener() {
							@Override
							public void submitCallBack(boolean isOpen) {
								// Nothing happens unless the callback reports true; the success
								// branch is the only place that passes true.
								if (isOpen) {
									codeUtil.startTime();
									// debug builds fill in the received code automatically
									if (QyBaseApplication.isDebug) {
										et_msg_code.setText(codeEntity.getData());
									}
								}
							}
						});
					}

					@Override
					public void onNext(MsgCodeEntity codeEntity) {
						// Any status other than 200 is treated as a failure, and the server's own
						// message is shown.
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
						// Transport failures get the generic network tip instead of a server
						// message.
						ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Runs the same empty and format checks on the phone as getMsgCode, then requires a non-empty
	 * code and password; the first failing check shows its toast and stops.
	 */
	private void register() {//注册
		String phone = et_phone.getText().toString().trim();
		String msg_code = et_msg_code.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
			return;
		}

		if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
			ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
			return;
		}

		if (TextUtils.isEmpty(msg_code)) {
			ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
			return;
		}

		if (TextUtils.isEmpty(pwd)) {
			ToastUtils.showToast("密码不能为空", Toast.LENGTH_LONG);
			return;
		}

		// The password is sent as typed, after trimming; the keys account, msgCode and password
		// are the request's field names.
		HashMap<String, String> map = new HashMap<>();
		map.put("account", phone);
		map.put("msgCode", msg_code);
		map.put("password", pwd);

		mNetWorkManager.retrofit.create(LoginInterface.class)
				.register(map)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<RegisterEntity>() {
					@Override
					public void onSubscribe(Disposable d) {
						showSubmit(new QySubmitCallBackListener() {
							@Override
							public void submitCallBack(boolean isOpen) {
								if (isOpen) {
									// The next screen is opened before this one is closed, so the
									// user does not land back on the previous screen.
									mystartActivity(AuthenticationActivity.class);
									onBackPressed();
								}
							}
						});
					}

					@Override
					public void onNext(RegisterEntity registerEntity) {
						if (registerEntity.getStatus() == 200) {
							// The token, id and account are stored before closeSubmit(true), so
							// they are already saved when AuthenticationActivity opens.
							UserInfoUtil.saveUserInfo(registerEntity.getData().getToken(), registerEntity.getData().getId(), registerEntity.getData().getAccount());
							closeSubmit(true);
						} else {
							closeSubmit(false);
							ToastUtils.showToast(registerEntity.getMsg(), Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onError(Throwable e) {
						closeSubmit(false);
						// Unlike getMsgCode, failures here show the not_data_tip string.
						ToastUtils.showToast(R.string.not_data_tip, Toast.LENGTH_LONG);
					}

					@Override
					public void onComplete() {

					}
				});
	}
}
