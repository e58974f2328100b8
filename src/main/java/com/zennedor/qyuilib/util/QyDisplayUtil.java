/*
 * Converts density-independent pixels to device pixels.
 */
package com.zennedor.qyuilib.util;

import android.content.Context;

/**
 * Unit conversion.
 */
public class QyDisplayUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
