// Stand-in for zhy's TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout holding one child per
// TagAdapter item. A tap on a tag goes to the OnTagClickListener; when the listener leaves it
// unconsumed (returns false) the tag's selection is toggled, up to max_select selected tags
// (-1 = no limit, 0 = no selection). Selected tags are setSelected(true); getSelectedList() reads them.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stand-in has no R of its own: the attr (stubs/res) is looked up by name.
        int attrId = context.getResources().getIdentifier("max_select", "attr", context.getPackageName());
        if (attrs != null && attrId != 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{attrId});
            mSelectedMax = ta.getInt(0, -1);
            ta.recycle();
        }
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
     * Positions of the selected tags, in order.
     */
    public Set<Integer> getSelectedList() {
        return new TreeSet<>(mSelectedView);
    }

    /**
     * Rebuilds every tag from the adapter's list; positions may have moved, so the selection is
     * cleared.
     */
    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        mSelectedView.clear();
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
        boolean consumed = mOnTagClickListener != null
                && mOnTagClickListener.onTagClick(tagView, position, this);
        // The listener may have changed the data and rebuilt the tags; then this view is gone.
        if (consumed || tagView.getParent() != this || mSelectedMax == 0) {
            return;
        }
        if (mSelectedView.contains(position)) {
            mSelectedView.remove(position);
            tagView.setSelected(false);
        } else if (mSelectedMax == 1) {
            // Single choice: the tap moves the selection.
            for (Integer old : mSelectedView) {
                getChildAt(old).setSelected(false);
            }
            mSelectedView.clear();
            mSelectedView.add(position);
            tagView.setSelected(true);
        } else if (mSelectedMax < 0 || mSelectedView.size() < mSelectedMax) {
            mSelectedView.add(position);
            tagView.setSelected(true);
        }
    }
}
