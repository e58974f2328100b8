// Stand-in for zhy's TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout holding one child per
// TagAdapter item. A tap on a tag goes to the OnTagClickListener; when the listener leaves it
// unconsumed (returns false) the tag's selection (setSelected) is toggled.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                changeAdapter();
            }
        });
        changeAdapter();
    }

    /**
     * Rebuilds every tag from the adapter's list; positions may have moved, so the selection is
     * cleared.
     */
    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(v, position);
                }
            });
            addView(tagView);
        }
    }

    private void onTagTapped(View tagView, int position) {
        // zhy's TagFlowLayout toggles selection before calling the listener; here the listener
        // runs first and can stop the toggle.
        boolean consumed = mOnTagClickListener != null
                && mOnTagClickListener.onTagClick(tagView, position, this);
        // The listener may have changed the data and rebuilt the tags; then this view is gone.
        if (consumed || tagView.getParent() != this) {
            return;
        }
        tagView.setSelected(!tagView.isSelected());
    }
}
