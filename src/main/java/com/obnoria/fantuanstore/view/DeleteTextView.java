package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description：带删除线的TextView
 **/
public class DeleteTextView extends TextView {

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
     * setFlags replaces every paint flag with strike-through only, so flags such as anti-aliasing
     * set earlier are cleared.
     */
    private void initView() {
        this.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
