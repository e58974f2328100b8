/*
 * Hosts the offline-order screen as tabs over a ViewPager. initData adds tab titles and page
 * fragments in the same order, so tab i and page i belong together. Tab clicks move the pager, and
 * page changes move the tab highlight. There is one tab, "全部", backed by a list fragment built
 * with state -1, so its orders are not filtered by state.
 */
package com.obnoria.fantuanstore.fragment.ordermanager;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zennedor.qyuilib.base.QyBaseFragment;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.adapter.OrderPageAdapter;
import com.obnoria.fantuanstore.view.MyTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理 线下
 */
public class UnLineOrderFragment extends QyBaseFragment {

    private MyTabView tabView;
    private ViewPager view_pager;
    private List<String> tabList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private OrderPageAdapter adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_un_line_layout;
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        tabView = contentView.findViewById(R.id.tabView);
        view_pager = contentView.findViewById(R.id.view_pager);
        // The child fragment manager keeps the page fragments nested in this fragment's lifecycle.
        adapter = new OrderPageAdapter(getChildFragmentManager());
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tabList.add("全部");
        tabView.setData(tabList);

        // Page position 0 here pairs with tab 0 above, since tabs and pages are matched by index.
        fragmentList.add(UnLineOrdeListFragment.getInstantiate(-1));
        adapter.setList(fragmentList);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String title) {
                // Titles map to pager positions; a title without a case does nothing.
                switch (title) {
                    case "全部":
                        view_pager.setCurrentItem(0);
                        break;
                }
            }
        });

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Keeps the tab highlight on the page shown after a swipe.
                tabView.updataMenuStauts(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
}
