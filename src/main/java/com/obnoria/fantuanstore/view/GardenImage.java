/*
 * Image view shown as a circle: drawing is clipped to an oval inscribed in the view's bounds, so
 * it is round only when width equals height, and a 200x100 view shows a 200x100 ellipse.
 */
package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * @description： 自定义图片控件 圆形（店铺头像）
 **/
public class GardenImage extends ImageView {

    public GardenImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        //按轮廓裁剪
        setClipToOutline(true);
        //通过ViewOutlineProvider设置圆形轮廓，对图片加载器设置的任何图片都有效
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }
}
