package com.zennedor.qyuilib.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.util.ViewSizeUtil;

/**
 * Row holder of QyRecyclerviewAdapter: finds (and caches) the row's views by id and sets them.
 */
public class QyRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public QyRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: when V does not match the view's real type, the ClassCastException is
     * thrown at the caller's assignment. A missing id caches null and is looked up again on each
     * call.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
    }

    /**
     * Loads an image address (http, local file or video path) with ImageLoad.
     */
    public void setImage(int id, String url) {
        ImageView view = getView(id);
        ImageLoad.showImage(itemView.getContext(), view, url);
    }

    public void setImage(int id, int drawableRes) {
        ImageView view = getView(id);
        view.setImageResource(drawableRes);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    /**
     * Passing null clears the listener. A recycled row keeps whatever listeners were set on it
     * until they are replaced.
     */
    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Sizes the view as one of count cells across the screen less margin (px), with the given
     * width:height ratio (see ViewSizeUtil).
     */
    public void setSize(int id, int margin, int count, int ratioW, int ratioH) {
        // The height comes from ViewSizeUtil using the screen width, not this row's width.
        ViewSizeUtil.setViewHeight(itemView.getContext(), getView(id), margin, count, ratioW, ratioH);
    }
}
