/*
 * Keeps one ordered list of image addresses and shows it as a grid, with one trailing add cell
 * while the list holds fewer than mMaxCount entries. setData seeds the list, and the delete badge
 * and the picker result change it. Every change is followed by notifyDataSetChanged, so positions
 * and the add cell are worked out again from the list size. Server and local entries are told
 * apart only by an http or https prefix, and getLocalImageList filters on that.
 */
package com.zennedor.qyuilib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.zennedor.qyuilib.R;
import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.util.QyMediaPickFragment;
import com.zennedor.qyuilib.view.QyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-pictures grid: spanCount square cells, one per image (server addresses first, then the
 * pictures picked here), each with a delete badge, and a trailing "add" cell while there are
 * fewer than maxCount. The add cell opens the phone's picker for as many as are still allowed.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<QyRecyclerViewHolder> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private final Activity mActivity;
    private final FragmentManager mFragmentManager;
    private final int mSpanCount;
    private final int mMaxCount;
    /**
     * The single source for both cell types and both getters; setData trims it and pick() checks
     * before each add, so it stays within mMaxCount.
     */
    private final List<String> mImages = new ArrayList<>();
    private int mDeleteIconRes;
    private int mAddIconRes;

    public ImageSelectAdapter(Activity activity, FragmentManager fm, QyRecyclerView recyclerView,
                              int spanCount, int maxCount) {
        this.mActivity = activity;
        this.mFragmentManager = fm;
        this.mSpanCount = spanCount;
        this.mMaxCount = maxCount;
        // The grid's span count is set here from the same spanCount that onCreateViewHolder
        // divides the parent width by, so the cell heights match the columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
    }

    /**
     * Icons of the delete badge and of the add cell.
     */
    public void setBtnIcon(int deleteIconRes, int addIconRes) {
        this.mDeleteIconRes = deleteIconRes;
        this.mAddIconRes = addIconRes;
        notifyDataSetChanged();
    }

    /**
     * Replaces the images with these (server) addresses.
     */
    public void setData(List<String> list) {
        mImages.clear();
        if (list != null) {
            mImages.addAll(list);
        }
        // Trims from the end, so with maxCount 3 and five addresses the first three are kept.
        while (mImages.size() > mMaxCount) {
            mImages.remove(mImages.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * The pictures picked here (local file paths), in grid order.
     */
    public List<String> getLocalImageList() {
        List<String> list = new ArrayList<>();
        for (String path : mImages) {
            if (!isRemote(path)) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Every image in grid order: server addresses and local paths.
     */
    public List<String> getAllImageList() {
        return new ArrayList<>(mImages);
    }

    private static boolean isRemote(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    @Override
    public int getItemCount() {
        // Example: with maxCount 9, four images give five items (four images and the add cell),
        // and nine images give nine items with no add cell.
        return mImages.size() < mMaxCount ? mImages.size() + 1 : mImages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last image can only be the single add cell, so it always sits last.
        return position < mImages.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @NonNull
    @Override
    public QyRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.qy_item_image_select, parent, false);
        // Makes the cells square: a 1080 px wide grid with spanCount 3 gives 360 px high cells.
        // Before the parent is measured its width is 0, and then the layout's own height is kept.
        int cell = parent.getMeasuredWidth() / mSpanCount;
        if (cell > 0) {
            view.getLayoutParams().height = cell;
        }
        return new QyRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QyRecyclerViewHolder holder, int position) {
        ImageView image = holder.getView(R.id.qy_im_image);
        if (getItemViewType(position) == TYPE_ADD) {
            // Holders are recycled between the two types, so each branch resets what the other may
            // have set: this one hides the delete badge, and the image branch makes the badge
            // visible again.
            image.setTag(R.id.qy_image_url, null);
            image.setImageResource(mAddIconRes);
            holder.setVisibility(R.id.qy_im_delete, View.GONE);
            holder.setOnClickListener(R.id.qy_im_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick();
                }
            });
        } else {
            ImageLoad.showImage(mActivity, image, mImages.get(position));
            holder.setImage(R.id.qy_im_delete, mDeleteIconRes);
            holder.setVisibility(R.id.qy_im_delete, View.VISIBLE);
            // Removes the add cell's click listener, which a recycled holder may still carry.
            holder.setOnClickListener(R.id.qy_im_image, null);
            holder.setOnClickListener(R.id.qy_im_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. NO_POSITION (-1) or an index past the
                    // list fails the range check, and the click is ignored.
                    int p = holder.getAdapterPosition();
                    if (p >= 0 && p < mImages.size()) {
                        mImages.remove(p);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void pick() {
        // The number the picker may return: for example, maxCount 9 with 6 images allows 3.
        int left = mMaxCount - mImages.size();
        if (left <= 0) {
            return;
        }
        QyMediaPickFragment.pick(mFragmentManager, "image/*", left, new OnResultCallbackListener() {
            @Override
            public void onResult(List<LocalMedia> result) {
                for (LocalMedia media : result) {
                    // Checked on each item, so the cap holds even if more results arrive than the
                    // picker was asked for.
                    if (mImages.size() < mMaxCount) {
                        mImages.add(media.getCompressPath());
                    }
                }
                notifyDataSetChanged();
            }
        });
    }
}
