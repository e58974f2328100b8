package com.zennedor.qyuilib.interfaces;

/**
 * Returns {viewType, layoutResId} for an item of a multi-type QyRecyclerviewAdapter.
 */
public interface OnItemViewTypeLayout<T> {
    /**
     * Called per item and position; element 0 is read as the type and element 1 as the layout.
     */
    int[] setItemViewType(T item, int position);
}
