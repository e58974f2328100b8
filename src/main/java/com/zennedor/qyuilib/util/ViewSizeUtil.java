package com.zennedor.qyuilib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a view as one of count equal cells across the screen: width = (screen width - margin) /
 * count, height = width * ratioH / ratioW (margin in px).
 */
public class ViewSizeUtil {

    public static void setViewHeight(Context context, View view, int margin, int count, int ratioW, int ratioH) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer division floors. A 1080px screen, margin 40, count 3 gives width 346; ratio 4:3
        // then gives height 259. The view must already have layout params.
        int width = (screenWidth - margin) / count;
        int height = width * ratioH / ratioW;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
