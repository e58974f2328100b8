/*
 * Lets the user change their password: it shows the stored phone number, asks the server to send a
 * verification code to it, then submits that code with the new password. Getting a code takes two
 * chained network calls, a timestamp fetch and then a signed code request, run on the IO scheduler
 * with results handled on the main thread. Both requests call showSubmit in onSubscribe and then
 * call closeSubmit on every outcome, passing true only when the server status is 200. The
 * initView, initData and addListener hooks set up the view fields, account text and click handlers
 * that the request methods read.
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
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.verify.MD5Utils;
import com.zennedor.qyuilib.verify.UserVerify;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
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

public class UpdatePwdActivity extends QyBaseActivity implements View.OnClickListener {

	private RelativeLayout re_title_bar;

	private ImageView btn_back;
	private TextView tv_title;

	private TextView tv_msg_code1;
	private TextView tv_account;
	private ImageView btn_submit;

	private NetWorkManager mNetWorkManager;
	/**
	 * Built around the code button tv_msg_code1; its startTime is called only after a code request
	 * returns status 200.
	 */
	private MsgCodeUtil codeUtil;

	private EditText et_msg_code, et_pwd1, et_pwd2;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_update_pwd;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setStateBarStyle("#ffffff", true);
		re_title_bar = findViewById(R.id.re_title_bar);
		setOffsetView(re_title_bar, true);

		btn_back = findViewById(R.id.btn_back);
		tv_title = findViewById(R.id.tv_title);
		tv_msg_code1 = findViewById(R.id.tv_msg_code1);
		tv_account = findViewById(R.id.tv_account);
		btn_submit = findViewById(R.id.btn_submit);
		codeUtil = new MsgCodeUtil(tv_msg_code1);
		et_msg_code = findViewById(R.id.et_msg_code);
		et_pwd1 = findViewById(R.id.et_pwd1);
		et_pwd2 = findViewById(R.id.et_pwd2);

		tv_title.setText("修改密码");
		mNetWorkManager = NetWorkManager.getInstance(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// getMsgCode sends this phone number and submit sends it as the account, so both use this
		// stored value and neither reads an edit field for it.
		tv_account.setText(UserInfoUtil.loadUserPhone());
	}

	@Override
	protected void addListener(Bundle savedInstanceState) {
		super.addListener(savedInstanceState);
		btn_back.setOnClickListener(this);
		tv_msg_code1.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.tv_msg_code1:
				getMsgCode();
				break;
			case R.id.btn_submit:
				submit();
				break;
		}
	}

	private void getMsgCode() {
		// Read back from tv_account, which initData filled, so an empty value means no phone
		// number was stored.
		final String phone = tv_account.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
			return;
		}
		// Accepts an 11-digit mobile number starting with 1 and then 3 to 9, such as 13812345678,
		// or a landline of 0, two or three digits, a dash and seven or eight digits, such as
		// 010-12345678.
		if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
			ToastUtils.showToast("手机号格式不对", Toast.LENGTH_LONG);
			return;
		}
		// The flatMap captures this same interface instance and makes the second call with it.
		final LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);
		login.timeStamp(phone)
				.subscribeOn(Schedulers.io())
				.flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
					@Override
					public ObservableSource<MsgCodeEntity> apply(TimeStampEntity entity) throws Exception {
						// Request is signed with an MD5 of phone + server timestamp + fixed suffix
						return login.getMsgCode(phone, "shop", MD5Utils.MD5(phone + entity.getData() + "riceBallLive"), "pwd");
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<MsgCodeEntity>() {
					// Stays null unless onNext sees status 200. The success callback reads it only
					// in debug mode, to fill the code field with the value the server returned.
					private MsgCodeEntity codeEntity;

					@Override
					public void onSubscribe(Disposable d) {
						showSubmit(new QySubmitCallBackListener() {
							@Override
							public void submitCallBack(boolean isSuccess) {
								if (isSuccess) {
									codeUtil.startTime();
									if (QyBaseApplication.isDebug) {
										et_msg_code.setText("" + codeEntity.getData());
									}
								}
							}
						});
					}

					@Override
					public void onNext(MsgCodeEntity msgCodeEntity) {
						// Any status other than 200 ends the submit state as failed and shows the
						// server's message, so the countdown never starts for that response.
						if (msgCodeEntity.getStatus() == 200) {
							codeEntity = msgCodeEntity;
							closeSubmit(true);
						} else {
							closeSubmit(false);
							ToastUtils.showToast(msgCodeEntity.getMsg(), Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onError(Throwable e) {
						// A failure in either chained call, the timestamp fetch or the code
						// request, ends up here with the generic network tip.
						closeSubmit(false);
						ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
					}

					@Override
					public void onComplete() {

					}
				});

	}

	private void submit() {
		String account = tv_account.getText().toString().trim();
		String msgCode = et_msg_code.getText().toString().trim();
		String pwd1 = et_pwd1.getText().toString().trim();
		String pwd2 = et_pwd2.getText().toString().trim();
		// Each field is trimmed first, so input made only of spaces counts as empty, and "abc "
		// matches "abc". Checks run in order and stop at the first failure, showing a toast for
		// it.
		if (TextUtils.isEmpty(msgCode)) {
			ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
			return;
		}
		if (TextUtils.isEmpty(pwd1)) {
			ToastUtils.showToast("密码不能为空", Toast.LENGTH_LONG);
			return;
		}
		if (TextUtils.isEmpty(pwd2)) {
			ToastUtils.showToast("密码不能为空", Toast.LENGTH_LONG);
			return;
		}
		if (!pwd1.equals(pwd2)) {
			ToastUtils.showToast("两次输入密码不相同", Toast.LENGTH_LONG);
			return;
		}
		// The account is sent without any check here; getMsgCode's format check covers the same
		// text only when a code is requested.
		HashMap<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("msgCode", msgCode);
		params.put("password", pwd1);
		mNetWorkManager.retrofit.create(LoginInterface.class)
				.updatePwd(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<SubmitEntity>() {
					@Override
					public void onSubscribe(Disposable d) {
						showSubmit(new QySubmitCallBackListener() {
							@Override
							public void submitCallBack(boolean isSuccess) {
								// On success the screen closes through onBackPressed, returning
								// the user to the previous screen.
								if (isSuccess) {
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
						// A transport error shows the generic tip and does not show a server
						// message.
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

	}
}
