/*
 * Edit form for one category: the caller's extras prefill the title, the name and the sort fields,
 * and an id, if present, is added to the save request. On submit, both fields must be non-blank
 * after trimming. The name, the sort and the optional id then go to spuTypeSave on an io thread,
 * and the reply is handled on the main thread. When the server accepts the save, the screen sets
 * the requestCode extra as its result code and closes. A rejection or a network failure shows a
 * toast and leaves the form open.
 */
package com.obnoria.fantuanstore.activity.goods;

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
 * 功能描述：商品分类
 * <p>
 * Form for creating or editing one category, with a name and a sort value. It closes itself
 * only after the server accepts the save.
 */
public class GoodsSrotTypeActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;
    private EditText et_input;
    private EditText et_sort;
    private ImageView im_submit;

    /**
     * Echoed back as the result code after a successful save, so the caller can compare it; 100 is
     * used when the extra is absent.
     */
    private int requestCode;
    private String title;
    /**
     * When this is null or empty, the save request carries no id.
     */
    private String id;
    private String sort;
    private String contentValue;

    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_goods_srot_type;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);

        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        et_input = findViewById(R.id.et_input);
        et_sort = findViewById(R.id.et_sort);
        im_submit = findViewById(R.id.im_submit);

        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar, true);

        title = getIntent().getStringExtra("title");//标题
        id = getIntent().getStringExtra("id");//分类id
        sort = getIntent().getStringExtra("sort");//排序值
        contentValue = getIntent().getStringExtra("contentValue");//分类名称
        requestCode = getIntent().getIntExtra("requestCode", 100);

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(contentValue)) {
            et_input.setText(contentValue);
            // Puts the cursor after the prefilled name so that typing appends to it.
            et_input.setSelection(et_input.getText().toString().length());
        }
        // The sort arrives as a string extra, so a caller must turn numbers into text first; an
        // empty value leaves the field blank.
        if (!TextUtils.isEmpty(sort)) {
            et_sort.setText(sort);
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
                saveGoodsType();
                break;
        }
    }

    private void saveGoodsType() {
        // Both values are trimmed, so input made only of spaces counts as empty and blocks the
        // save.
        String inputContent = et_input.getText().toString().trim();
        String inputSort = et_sort.getText().toString().trim();
        // The name is checked before the sort, so when both are empty only the name message
        // appears.
        if (TextUtils.isEmpty(inputContent)) {
            ToastUtils.showToast("分类名称不能为空", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(inputSort)) {
            ToastUtils.showToast("排序不能为空", Toast.LENGTH_LONG);
        } else {
            HashMap<String, String> paramsMap = new HashMap<>();
            // Without an id the map holds just name and sort; for example, the name "Drinks" with
            // sort "3" gives a two-entry request.
            if (!TextUtils.isEmpty(id)) {
                paramsMap.put("id", id);
            }
            paramsMap.put("name", inputContent);
            paramsMap.put("sort", inputSort);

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
                                    // The result is set before closing so that the caller's
                                    // callback sees a resultCode equal to requestCode, for example
                                    // 120 when launched from DeleteGoodsTypeActivity.
                                    if (isSuccess) {
                                        GoodsSrotTypeActivity.this.setResult(requestCode);
                                        GoodsSrotTypeActivity.this.onBackPressed();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNext(SubmitEntity submitEntity) {
                            if (submitEntity.getStatus() == 200) {
                                closeSubmit(true);
                            } else {
                                // On a non-200 status the server's message is shown and the form
                                // stays open with the typed values, ready for another try.
                                ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                                closeSubmit(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network failures use the shared tip string and also keep the form
                            // open.
                            ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onRetry() {

    }

}
