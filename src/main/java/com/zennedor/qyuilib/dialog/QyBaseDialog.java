package com.zennedor.qyuilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog on a layout: when first shown it sets the layout as content, places the window (full
 * width, as tall as the layout, at the gravity given by setGravity) and then calls onBindView, so
 * subclasses may set their fields after the super constructor.
 */
public abstract class QyBaseDialog extends Dialog {

    private final int layoutResId;
    /**
     * Stays 0 (no gravity) when setGravity is never called.
     */
    private int gravity;

    public QyBaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        this.layoutResId = layoutResId;
    }

    public abstract void onBindView(QyViewHolder holder);

    /**
     * Where the window sits (Gravity.CENTER, Gravity.BOTTOM ...); call before show().
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once, on the first show. The layout and gravity are applied here, not in
        // the constructor, so setGravity after the first show has no effect.
        setContentView(layoutResId);
        Window window = getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The frame holding the inflated layout, so holder lookups cover every view of it.
        View contentView = findViewById(android.R.id.content);
        onBindView(new QyViewHolder(contentView));
    }
}
