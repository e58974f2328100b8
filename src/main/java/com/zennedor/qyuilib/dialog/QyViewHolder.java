/*
 * Looks up children of one root view by id, remembering each in a SparseArray so later getView
 * calls for that id skip the tree search.
 */
package com.zennedor.qyuilib.dialog;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds (and caches) the views of a QyBaseDialog's layout by id.
 */
public class QyViewHolder {

    private final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public QyViewHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            // A missing id stores null, so the next call for it searches again.
            views.put(id, view);
        }
        return (V) view;
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
