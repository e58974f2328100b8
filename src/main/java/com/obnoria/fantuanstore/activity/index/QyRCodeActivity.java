/*
 * Scans a QR code and hands the decoded text back to the fragment that opened this screen. The
 * code comes either live from the camera view of an XQRCode CaptureFragment or from an image
 * picked from the gallery. show starts the screen for a result and passes the request code as an
 * extra. initView reads that code back and places the capture fragment in the content area, with
 * this activity as its analyze callback. A success and a failure both end the screen: success
 * returns result type 1 with the text, failure returns type 2 without it.
 */
package com.obnoria.fantuanstore.activity.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.util.ImageSelectUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xqrcode.ui.CaptureFragment;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;
import com.obnoria.fantuanstore.R;

import java.util.List;

/**
 * 自定义扫码
 */
public class QyRCodeActivity extends QyBaseActivity implements View.OnClickListener, QRCodeAnalyzeUtils.AnalyzeCallback {

    private RelativeLayout re_title_bar;
    private ImageView btn_back;
    private TextView tv_photo;
    /**
     * The request code given to show, or 0 when the extra is missing. It is returned as the result
     * code in setResult.
     */
    private int requstCode;

    /**
     * The result arrives in the passed fragment's onActivityResult, because the fragment starts
     * the activity, not the context.
     */
    public static void show(Context context, Fragment fragment, int requstCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("requstCode", requstCode);
        Intent intent = new Intent(context, QyRCodeActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requstCode);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        btn_back = findViewById(R.id.btn_back);
        tv_photo = findViewById(R.id.tv_photo);
        setStateBarTranslucent(re_title_bar, true);
        requstCode = getIntent().getIntExtra("requstCode", 0);
        //获取CaptureFragment
        captureFragment = XQRCode.getCaptureFragment(R.layout.qr_code_fragment);
        //设置二维码解析回调
        captureFragment.setAnalyzeCallback(this);
        // replace puts this capture fragment into re_content in place of any fragment already
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.re_content, captureFragment).commit();
    }

    @Override
    protected void addListener(@Nullable Bundle listenerBundle) {
        super.addListener(listenerBundle);
        btn_back.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_qy_r_code;
    }

    @Override
    public void onRetry() {

    }


    /**
     * Assigned and configured only in initView, as the camera scanner that reports to this
     * activity.
     */
    CaptureFragment captureFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_photo:
                // The picker is asked for a single image. Its result is decoded through the same
                // callbacks as the camera scan, so either source ends the screen the same way.
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), false, false, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null or empty result does nothing and leaves the screen open.
                        if (result != null) {
                            if (result.size() > 0) {
                                // 识别所选图片压缩后的文件
                                XQRCode.analyzeQRCode(result.get(0).getCompressPath(), QyRCodeActivity.this);
                            }
                        }
                    }
                });

                break;
        }

    }

    @Override
    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
        Bundle bundle = new Bundle();
        // Type 1 marks a decoded code, and the caller reads the text under result_data.
        bundle.putInt("result_type", 1);
        bundle.putString("result_data", result);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(requstCode, resultIntent);
        finish();
    }

    @Override
    public void onAnalyzeFailed() {
        Bundle bundle = new Bundle();
        // Type 2 marks a failed decode and carries no result_data, so the caller must check the
        // type before reading the text.
        bundle.putInt("result_type", 2);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(requstCode, resultIntent);
        finish();
    }
}
