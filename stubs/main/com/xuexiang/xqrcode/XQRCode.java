// Stand-in for XQRCode (com.xuexiang.xqrcode): the camera scan screen (CaptureFragment) and decoding
// the QR code in a picked picture (QRCodeAnalyzeUtils, zxing core).
package com.xuexiang.xqrcode;

import android.os.Bundle;

import com.xuexiang.xqrcode.ui.CaptureFragment;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;

public class XQRCode {

    /**
     * The scan screen, showing layoutId.
     */
    public static CaptureFragment getCaptureFragment(int layoutId) {
        CaptureFragment captureFragment = new CaptureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CaptureFragment.KEY_LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
        return captureFragment;
    }

    /**
     * Decodes the QR code in the picture at picturePath; the callback is called before this returns.
     */
    public static void analyzeQRCode(String picturePath, QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback) {
        QRCodeAnalyzeUtils.analyzeBitmap(picturePath, analyzeCallback);
    }
}
