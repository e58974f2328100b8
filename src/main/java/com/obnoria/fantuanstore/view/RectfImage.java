/*
 * An ImageView clipped to a rounded rectangle whose corner radius comes from the picImgRadius
 * attribute.
 */
package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.obnoria.fantuanstore.R;

/**
 * @description： 自定义图片控件 圆角
 **/
public class RectfImage extends ImageView {
    /**
     * 圆角大小
     **/
    private int radius;


    public RectfImage(Context context) {
        super(context);
        initView(context, null);
    }


    public RectfImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RectfImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectfImage);
        // The 15f default is used as-is in pixels, while a dimension set in XML is converted to
        // pixels. The cast drops the fraction, so 12.75 becomes 12.
        radius = (int) typedArray.getDimension(R.styleable.RectfImage_picImgRadius, 15f);
        typedArray.recycle();
        //按轮廓裁剪
        setClipToOutline(true);
        //通过ViewOutlineProvider设置圆角矩形轮廓
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the measured size each time the framework asks for the outline, so the
                // rounding follows the view's size. Clipping to the outline needs API 21 or later.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
    }




}
