package com.zennedor.qyuilib.interfaces;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;

/**
 * Binds one item of a single-layout QyRecyclerviewAdapter.
 */
public interface OnRecyclerViewItemBindView<T> {
    /**
     * Called on every bind of a reused holder, so every view must be set each time.
     */
    void setItemBindViewHolder(QyRecyclerViewHolder holder, T item, int position);
}
