/*
 * Lets the user type feedback text and send it to the server, then leaves the screen once the
 * server accepts it. initView binds the views and the shared NetWorkManager, and addListener wires
 * the back and submit buttons to onClick. submit trims the text and rejects it when empty.
 * Otherwise it sends the text through the HomeInterface feedBack call, which runs on an IO thread
 * and delivers its results on the main thread.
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

import androidx.annotation.Nullable;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.HomeInterface;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedBackActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_submit;
    /**
     * Obtained once in initView. submit builds a new HomeInterface proxy from its retrofit on
     * every call.
     */
    private NetWorkManager mNetWorkManager;
    private EditText et_content;

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle("#ffffff", true);
        setOffsetView(re_title_bar, true);
        im_back = findViewById(R.id.im_back);
        tv_submit = findViewById(R.id.tv_submit);
        mNetWorkManager = NetWorkManager.getInstance(this);
        et_content = findViewById(R.id.et_content);
    }

    @Override
    protected void initData(@Nullable Bundle dataBundle) {
        super.initData(dataBundle);
    }

    @Override
    protected void addListener(@Nullable Bundle listenerBundle) {
        super.addListener(listenerBundle);
        // Relies on im_back and tv_submit having been found in initView; if this ran first, these
        // calls would be made on null.
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimming first means input of only spaces counts as empty, so it is rejected below
        // without any request being made.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("内容不能为空", Toast.LENGTH_LONG);
            return;
        }
        Observable<SubmitEntity> observable = mNetWorkManager.retrofit.create(HomeInterface.class).feedBack(content);
        // The request runs on an IO thread and the callbacks are moved to the main thread, so the
        // toasts and dialog calls below run on the UI thread.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The submit dialog opens as soon as the request is subscribed. Its
                        // callback closes this screen only when the dialog reports success
                        // (isSuccess true), which comes from closeSubmit(true) after a 200 status.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // Only a body status of 200 counts as success. Any other status shows the
                        // server's msg text and closes the dialog with false, so the screen stays
                        // open for another try.
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures land here rather than in onNext, so the
                        // user sees the generic network error text instead of a server message.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
