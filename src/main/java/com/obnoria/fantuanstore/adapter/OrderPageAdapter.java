package com.obnoria.fantuanstore.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Order list pages of an order tab (全部 / 待使用 / 已完成 ...); the tab titles live in MyTabView.
 */
public class OrderPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> list = new ArrayList<>();

    public OrderPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Already created pages stay cached by position. A new list changes the page count but not
     * pages that already exist.
     */
    public void setList(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(); the list's own bounds check applies.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
