package com.zennedor.qyuilib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that lays its items out by itself: the layout manager named in XML by the
 * standard RecyclerView attributes (app:layoutManager, android:orientation, app:spanCount,
 * app:reverseLayout, app:stackFromEnd) when there is one, else a vertical LinearLayoutManager.
 */
public class QyRecyclerView extends RecyclerView {

    public QyRecyclerView(Context context) {
        // This chains to the three-argument form, so the default layout manager is set in every
        // case.
        this(context, null);
    }

    public QyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // RecyclerView's constructor already installs a layout manager named in XML. The vertical
        // linear default is added only when there is none.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
