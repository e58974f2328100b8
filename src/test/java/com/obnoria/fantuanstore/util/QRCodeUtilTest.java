/*
 * Renders text into a 300x300 QR bitmap, reads its ARGB pixels back, and decodes them with ZXing's
 * QRCodeReader to check the text matches. It also checks that empty content gives null.
 */
package com.obnoria.fantuanstore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment and order QR codes the app draws decode back to their content. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

    @Test
    public void qrBitmapDecodesToItsContent() throws Exception {
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap("unLine:42", 300, 300, "UTF-8", "H", "5", Color.BLACK, Color.WHITE);
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // HybridBinarizer turns the pixel luminance into the black-and-white matrix the reader
        // decodes.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals("unLine:42", new QRCodeReader().decode(binary).getText());
        // Empty content produces no bitmap at all.
        assertNull(QRCodeUtil.createQRCodeBitmap("", 300, 300, "UTF-8", "H", "5", Color.BLACK, Color.WHITE));
    }
}
