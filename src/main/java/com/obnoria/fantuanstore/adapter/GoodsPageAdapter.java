package com.obnoria.fantuanstore.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods list pages, one per goods category ("全部" first). setList is called with new fragments
 * on every refresh, so every page is dropped and rebuilt (POSITION_NONE) instead of keeping the
 * fragments cached by position.
 */
public class GoodsPageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> list = new ArrayList<>();

    public GoodsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is kept by reference, not copied. Later edits to it only show after another setList
     * or notifyDataSetChanged.
     */
    public void setList(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position must be within 0 to getCount() - 1. An out-of-range index throws from the
        // list.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Without this, the state adapter would keep the fragment already created for each
        // position and ignore the new list.
        return POSITION_NONE;
    }
}
