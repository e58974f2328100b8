/*
 * A TextView that draws its text struck through, applying the flag in every constructor so views
 * built in code and views inflated from XML look the same.
 */
package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description：带删除线的TextView
 **/
public class DeleteTextView extends TextView {

    /**
     * Constructor used when the view is inflated from a layout.
     */
    public DeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DeleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DeleteTextView(Context context) {
        super(context);
        initView();
    }

    /**
     * Adds strike-through to the paint's flags, keeping those set earlier such as anti-aliasing.
     */
    private void initView() {
        this.getPaint().setFlags(this.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
