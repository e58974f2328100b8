// Stand-in for XQRCode's CaptureFragment (com.xuexiang.xqrcode.ui): a plain stand-in for the camera
// scan screen. It shows the layout it was given and keeps the AnalyzeCallback; with no camera here
// it reports nothing by itself: handleDecode is where the camera's decoder hands over what it read.
package com.xuexiang.xqrcode.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;

public class CaptureFragment extends Fragment {
    public static final String KEY_LAYOUT_ID = "key_layout_id";
    private QRCodeAnalyzeUtils.AnalyzeCallback mAnalyzeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() != null ? getArguments().getInt(KEY_LAYOUT_ID) : 0;
        if (layoutId == 0) {
            return null;
        }
        return inflater.inflate(layoutId, container, false);
    }

    public void setAnalyzeCallback(QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback) {
        mAnalyzeCallback = analyzeCallback;
    }

    /**
     * A decode of the camera's picture: a code read goes to the AnalyzeCallback's onAnalyzeSuccess,
     * nothing read to onAnalyzeFailed.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        if (mAnalyzeCallback == null) {
            return;
        }
        if (result == null || TextUtils.isEmpty(result.getText())) {
            mAnalyzeCallback.onAnalyzeFailed();
        } else {
            mAnalyzeCallback.onAnalyzeSuccess(barcode, result.getText());
        }
    }
}
