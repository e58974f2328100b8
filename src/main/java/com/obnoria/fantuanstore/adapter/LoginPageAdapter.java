package com.obnoria.fantuanstore.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the login screen (0 SMS login, 1 account login). A FragmentPagerAdapter keeps both
 * fragments alive, so the activity can read their fields whichever page is shown.
 */
public class LoginPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> list = new ArrayList<>();

    public LoginPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is kept by reference and must hold the SMS page at 0 and the account page at 1.
     */
    public void setData(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Already created pages stay cached by position, so calling setData again with new
        // fragments does not replace them.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
