/*
 * Supplies tab title views for a MagicIndicator navigator from a list of strings and, once a
 * ViewPager is attached, turns a tap on a title into a page switch. setDada copies the titles into
 * the adapter's own list and asks the navigator to rebuild; setViewPage can come before or after,
 * since the pager is read only at click time.
 */
package com.obnoria.fantuanstore.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanstore.magiclndicator.QySimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TabNavigatorAdapter extends CommonNavigatorAdapter {
    private List<String> titleList = new ArrayList<>();
    private ViewPager vp_content;

    public void setDada(List<String> dada) {
        titleList.clear();
        titleList.addAll(dada);
        notifyDataSetChanged();
    }

    public void setViewPage(ViewPager viewPager) {
        vp_content = viewPager;
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        QySimplePagerTitleView simplePagerTitleView = new QySimplePagerTitleView(context);
        simplePagerTitleView.setText(titleList.get(index));

        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setViewPage has been called, taps do nothing; index is the title's
                // position, so titles map one to one onto pager pages.
                if (vp_content != null) {
                    vp_content.setCurrentItem(index);
                }
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Returns null, so this adapter supplies no indicator.
        return null;
    }
}
