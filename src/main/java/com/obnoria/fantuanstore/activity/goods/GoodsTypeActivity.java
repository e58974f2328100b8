/*
 * Single-text-field form whose submit action depends on the flag extra. With flag 2, the trimmed
 * text is saved as a category name through spuTypeSave, and the screen closes with requestCode as
 * its result code only after the server accepts it. With flag 3, nothing is sent: the text goes
 * back to the caller in the content extra and the screen closes at once. Any other flag, including
 * the default 1, checks the input and then does nothing.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 功能描述：单个商品分类编辑
 * <p>
 * Single-field input screen. The flag extra decides what submit does: send the name to the
 * server, return it to the caller, or neither.
 */
public class GoodsTypeActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;
    private EditText et_input;
    private ImageView im_submit;

    /**
     * Returned as the result code in both the flag 2 and the flag 3 paths; it defaults to 100 when
     * the caller gives none.
     */
    private int requestCode;
    private int flag;//2当点击提交则请求网络接口且提交数据    3当点击提交直接返回数据
    private String title;
    private String contentValue;

    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_goods_type;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);

        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        et_input = findViewById(R.id.et_input);
        im_submit = findViewById(R.id.im_submit);

        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar, true);

        title = getIntent().getStringExtra("title");
        contentValue = getIntent().getStringExtra("contentValue");
        requestCode = getIntent().getIntExtra("requestCode", 100);
        // A missing flag defaults to 1, which matches neither branch in getInputValue, so submit
        // then does nothing beyond the empty check.
        flag = getIntent().getIntExtra("flag", 1);

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(contentValue)) {
            et_input.setText(contentValue);
            // Moves the cursor to the end of the prefilled text.
            et_input.setSelection(et_input.getText().toString().length());
        }

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        im_back.setOnClickListener(this);
        im_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_submit:
                getInputValue();
                break;
        }
    }

    private void getInputValue() {
        String inputContent = et_input.getText().toString().trim();
        // Emptiness is judged on the trimmed text, so input of only spaces is rejected whatever
        // the flag.
        if (TextUtils.isEmpty(inputContent)) {
            ToastUtils.showToast("内容不能为空", Toast.LENGTH_LONG);
        } else {
            if (flag == 2) {
                saveGoodsType(inputContent);
            } else if (flag == 3) {
                // Flag 3 hands the text back in a "content" extra; for example, typing "Snacks"
                // returns content "Snacks" with the result code set to requestCode.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("content", inputContent);
                data.putExtras(bundle);
                GoodsTypeActivity.this.setResult(requestCode, data);
                GoodsTypeActivity.this.onBackPressed();
            }
        }
    }

    private void saveGoodsType(String content) {
        // Only the name is put in the map, so this request carries neither an id nor a sort value.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("name", content);
        mNetWorkManager.retrofit
                .create(GoodsInterface.class)
                .spuTypeSave(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // The result code is set before leaving, so the caller
                                    // receives requestCode, though no data Intent is attached in
                                    // this path.
                                    GoodsTypeActivity.this.setResult(requestCode);
                                    GoodsTypeActivity.this.onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            // A rejected save shows the server's message and keeps the screen open
                            // with the input intact.
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures show the shared tip string and also keep the screen
                        // open.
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
