package com.zennedor.qyuilib.interfaces;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;

/**
 * Binds one item of a QyRecyclerviewAdapter that has several view types.
 */
public interface OnRecyclerViewMultiItemBindView<T> {
    /**
     * Holders are reused for the same viewType, so every view must be set on each call.
     */
    void setMultiItemBindViewHolder(QyRecyclerViewHolder holder, T item, int viewType, int position);
}
