/*
 * Binds a private list of T to rows, with every data change followed by notifyDataSetChanged. With
 * a single layout id every row has type 0. With an OnItemViewTypeLayout, getItemViewType asks it
 * for a pair of {view type, layout id} for the row and caches the layout under the type, and
 * onCreateViewHolder reads that cache. Binding goes to the multi-type listener if one is set,
 * otherwise to the single-type listener, and with neither set the rows are inflated but left
 * unbound.
 */
package com.zennedor.qyuilib.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennedor.qyuilib.interfaces.OnItemViewTypeLayout;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewMultiItemBindView;

import java.util.ArrayList;
import java.util.List;

/**
 * General list adapter: one row layout (or one per view type, from an OnItemViewTypeLayout), rows
 * bound by the listener set. It keeps its own list: setData / addData copy the items in, and
 * getData returns that live list.
 */
public class QyRecyclerviewAdapter<T> extends RecyclerView.Adapter<QyRecyclerViewHolder> {

    private final Context mContext;
    private final int mLayoutId;
    private final OnItemViewTypeLayout<T> mViewTypeLayout;
    /**
     * Filled only by getItemViewType. RecyclerView asks for a position's view type before creating
     * a holder for it, so the type is already here when onCreateViewHolder looks it up.
     */
    private final SparseIntArray mTypeLayouts = new SparseIntArray();
    private final List<T> mData = new ArrayList<>();
    private OnRecyclerViewItemBindView<T> mItemBindView;
    private OnRecyclerViewMultiItemBindView<T> mMultiItemBindView;

    public QyRecyclerviewAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mViewTypeLayout = null;
    }

    public QyRecyclerviewAdapter(Context context, OnItemViewTypeLayout<T> viewTypeLayout) {
        this.mContext = context;
        this.mLayoutId = 0;
        this.mViewTypeLayout = viewTypeLayout;
    }

    /**
     * Replaces the items (null = none).
     */
    public void setData(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        // A null or empty list changes nothing and triggers no refresh.
        if (list != null && !list.isEmpty()) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own live list.
     */
    public List<T> getData() {
        // Edits made through this list are not shown until the caller notifies the adapter.
        return mData;
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored: for example, removeItem(5) on a five-item list does
        // nothing.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setOnRecyclerViewItemBindView(OnRecyclerViewItemBindView<T> listener) {
        this.mItemBindView = listener;
    }

    public void setOnRecyclerViewMultiItemBindView(OnRecyclerViewMultiItemBindView<T> listener) {
        this.mMultiItemBindView = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mViewTypeLayout == null) {
            return 0;
        }
        // Element 0 is the view type and element 1 the layout id. A later row that returns the
        // same type with another layout overwrites the cached layout.
        int[] typeLayout = mViewTypeLayout.setItemViewType(mData.get(position), position);
        mTypeLayouts.put(typeLayout[0], typeLayout[1]);
        return typeLayout[0];
    }

    @NonNull
    @Override
    public QyRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a single layout, viewType is always 0 and the cache is not used.
        int layoutId = mViewTypeLayout == null ? mLayoutId : mTypeLayouts.get(viewType);
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new QyRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QyRecyclerViewHolder holder, int position) {
        T item = mData.get(position);
        if (mMultiItemBindView != null) {
            // The holder's own view type is passed on, so one listener can branch on the layout it
            // was created with.
            mMultiItemBindView.setMultiItemBindViewHolder(holder, item, holder.getItemViewType(), position);
        } else if (mItemBindView != null) {
            mItemBindView.setItemBindViewHolder(holder, item, position);
        }
    }
}
