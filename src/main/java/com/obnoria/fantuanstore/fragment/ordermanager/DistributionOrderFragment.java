/*
 * Hosts the delivery-order screen: a tab strip over a ViewPager of four
 * DistributionOrderListFragment pages, numbered 0 to 3, for all, pending, delivered and abnormal
 * orders. initView wires the pager to an OrderPageAdapter built on the child fragment manager.
 * initData fills in the labels and pages, and addListener keeps tabs and pages in sync in both
 * directions. initData and addListener use views that initView looks up, so initView has to run
 * first.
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
 * 配送订单
 */
public class DistributionOrderFragment extends QyBaseFragment {

    private MyTabView tabView;
    private ViewPager view_pager;

    /**
     * Tab labels. Their order, the page order in fragmentList and the switch in addListener must
     * all match, because a tapped label is mapped back to a page index by its text.
     */
    private List<String> tabList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private OrderPageAdapter adapter;

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_goods_order_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        tabView = view.findViewById(R.id.tabView);
        view_pager = view.findViewById(R.id.view_pager);
        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
        adapter = new OrderPageAdapter(getChildFragmentManager());
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // These lists are appended to and never cleared, so this code assumes initData runs once
        // per instance.
        tabList.add("全部");
        tabList.add("待处理");
        tabList.add("已配送");
        tabList.add("订单异常");
        tabView.setData(tabList);

        // Each page gets its own index, which matches its tab position: tapping "待处理" selects item
        // 1, the page built with index 1.
        fragmentList.add(DistributionOrderListFragment.getInstantiate(0));
        fragmentList.add(DistributionOrderListFragment.getInstantiate(1));
        fragmentList.add(DistributionOrderListFragment.getInstantiate(2));
        fragmentList.add(DistributionOrderListFragment.getInstantiate(3));
        adapter.setList(fragmentList);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        //tab切换
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String type) {
                // Matches on the exact label text; a label that is not listed leaves the current
                // page unchanged.
                switch (type) {
                    case "全部":
                        view_pager.setCurrentItem(0);
                        break;
                    case "待处理":
                        view_pager.setCurrentItem(1);
                        break;
                    case "已配送":
                        view_pager.setCurrentItem(2);
                        break;
                    case "订单异常":
                        view_pager.setCurrentItem(3);
                        break;
                }
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the tab highlight to the new page. A tap that calls setCurrentItem also
                // ends up here once the page changes, so both paths keep the tab strip in step.
                tabView.updataMenuStauts(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
