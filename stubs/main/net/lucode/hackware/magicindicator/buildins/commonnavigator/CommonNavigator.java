// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator.buildins.commonnavigator):
// a horizontally scrolling row of the adapter's title views, rebuilt on notifyDataSetChanged. The
// page the bound pager selects gets onSelected (the others onDeselected) and is scrolled into view;
// while the pager scrolls, the page left gets onLeave and the one coming in onEnter. Title clicks are
// the adapter's own (it sets their listeners).
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final HorizontalScrollView mScrollView;
    private final LinearLayout mTitleContainer;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private CommonNavigatorAdapter mAdapter;
    private int mSelected;
    private float mLastScroll;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFillViewport(true);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mScrollView.addView(mTitleContainer, new HorizontalScrollView.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    /**
     * Only titles are added here and the adapter's getIndicator is never called, whereas the
     * library's CommonNavigator also adds the indicator view it returns when that is not null.
     */
    private void rebuild() {
        mTitleContainer.removeAllViews();
        mTitles.clear();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            mTitles.add(title);
            if (title instanceof View) {
                mTitleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        mSelected = Math.max(0, Math.min(mSelected, count - 1));
        updateSelection();
    }

    private void updateSelection() {
        int count = mTitles.size();
        for (int i = 0; i < count; i++) {
            if (i == mSelected) {
                mTitles.get(i).onSelected(i, count);
            } else {
                mTitles.get(i).onDeselected(i, count);
            }
        }
        if (mSelected < mTitleContainer.getChildCount()) {
            final View selected = mTitleContainer.getChildAt(mSelected);
            // After layout, so the new title widths are known.
            post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollTo(selected.getLeft() + selected.getWidth() / 2
                            - mScrollView.getWidth() / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = mTitles.size();
        float scroll = position + positionOffset;
        boolean leftToRight = scroll >= mLastScroll;
        mLastScroll = scroll;
        if (positionOffset <= 0 || position + 1 >= count) {
            return;
        }
        // Between page position and position + 1: moving right leaves position, moving left leaves
        // position + 1.
        if (leftToRight) {
            mTitles.get(position).onLeave(position, count, positionOffset, true);
            mTitles.get(position + 1).onEnter(position + 1, count, positionOffset, true);
        } else {
            mTitles.get(position + 1).onLeave(position + 1, count, 1 - positionOffset, false);
            mTitles.get(position).onEnter(position, count, 1 - positionOffset, false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        if (position < mTitles.size()) {
            updateSelection();
        }
    }

    /**
     * Empty in this stub; the library's CommonNavigator passes the scroll state on to its
     * navigator helper and to its indicator.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
