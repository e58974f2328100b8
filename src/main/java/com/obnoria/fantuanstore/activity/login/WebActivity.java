/*
 * Shows an HTML page in a web view, with a title bar and a back button. The HTML either arrives
 * directly as an intent extra or is fetched from the server by a type key. The fetched HTML
 * replaces the content field, so image taps can map back to the page being shown. When an image in
 * the page is tapped, every image URL in the HTML opens in ShowImageActivity, starting at the
 * tapped one.
 */
package com.obnoria.fantuanstore.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.activity.ShowImageActivity;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SystemParamsEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.WebViewUtil;
import com.obnoria.fantuanstore.view.LollipopFixedWebView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class WebActivity extends QyBaseActivity implements WebViewUtil.WebViewCallBackLisener, View.OnClickListener {
	public static final String TITLE_KEY = "title";
	public static final String CONTENT_KEY = "content";
	/**
	 * Intent extra names; callers put title, content and type under these keys.
	 */
	public static final String TYPE_KEY = "type_key";

	private String title;
	private String content;
	/**
	 * Only "shopPrivacyProtocol", "shopAgreement" and "shopAboutUs" lead to a fetch; any other
	 * value loads nothing.
	 */
	private String type;

	private LollipopFixedWebView web_view;
	private RelativeLayout re_title_bar;
	private ImageView im_back;
	private TextView tv_title;

	private NetWorkManager mNetWorkManager;

	@Override
	protected void initView(Bundle savedInstanceState) {
		re_title_bar = findViewById(R.id.re_title_bar);
		im_back = findViewById(R.id.im_back);
		tv_title = findViewById(R.id.tv_title);
		web_view = findViewById(R.id.web_view);

		setStateBarTranslucent(re_title_bar, true);
		setOffsetView(re_title_bar);

		WebViewUtil.initView(web_view, this);

		content = getIntent().getStringExtra(CONTENT_KEY);
		title = getIntent().getStringExtra(TITLE_KEY);
		type = getIntent().getStringExtra(TYPE_KEY);

		// An empty or missing title leaves the title text from the layout in place.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

		mNetWorkManager = NetWorkManager.getInstance(this);
	}

	@Override
	protected void addListener(Bundle savedInstanceState) {
		super.addListener(savedInstanceState);
		im_back.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Inline content takes precedence, so type is consulted only when no content was passed.
		if (!TextUtils.isEmpty(content)) {
			WebViewUtil.InitData(web_view, content);
		} else if (!TextUtils.isEmpty(type)) {
			switch (type) {
				case "shopPrivacyProtocol":
					getSystemParams("shopPrivacyProtocol");
					break;
				case "shopAgreement":
					getSystemParams("shopAgreement");
					break;
				case "shopAboutUs":
					getSystemParams("shopAboutUs");
					break;
			}
		}
	}

	private void getSystemParams(String type) {
		mNetWorkManager.retrofit.create(HomeInterface.class)
				.systemParams(type)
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
							// Storing the fetched HTML in content keeps callBack's image list in
							// step with what is displayed.
							content = systemParamsEntity.getData().getCodeValue();
							WebViewUtil.InitData(web_view, content);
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
	public void callBack(String url) {
		// Parses the current HTML again on every tap, so the list matches whatever content was
		// loaded last.
		List<String> urlList = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));

		// Stays 0 when the tapped URL is not found in the list, so the viewer opens on the first
		// image.
		int clickIndex = 0;
		for (int i = 0; i < urlList.size(); i++) {
			if (urlList.get(i).equals(url)) {
				clickIndex = i;
				break;
			}
		}

		ShowImageActivity.Show(this, urlList, clickIndex);
	}

	@Override
	public void onRetry() {
		// Retries only the server fetch; a screen opened with inline content has nothing to retry.
		if (!TextUtils.isEmpty(type)) {
			switch (type) {
				case "shopPrivacyProtocol":
					getSystemParams("shopPrivacyProtocol");
					break;
				case "shopAgreement":
					getSystemParams("shopAgreement");
					break;
				case "shopAboutUs":
					getSystemParams("shopAboutUs");
					break;
			}
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_web;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_back:
				onBackPressed();
				break;
		}
	}
}
