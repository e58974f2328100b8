/*
 * Shows goods orders filtered by a type the caller supplies, as a tab strip over a ViewPager of
 * three OrderListFragment pages for all, to-be-used and completed orders. The getInstantiate
 * factory stores the type in the arguments, and initView reads it back and sets up the pager.
 * initData builds the labels and pages, passing each page its index and the type. addListener
 * keeps the tab selection and the current page in step.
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

public class GoodsOrderFragment extends QyBaseFragment {

    private MyTabView tabView;
    private ViewPager view_pager;

    private List<String> tabList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private OrderPageAdapter adapter;

    private String type;

    /**
     * Use this factory rather than the constructor: initView calls getArguments(), which would be
     * null without it and throw NullPointerException.
     */
    public static GoodsOrderFragment getInstantiate(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        GoodsOrderFragment fragment = new GoodsOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_goods_order_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        // If the factory was given null, null is passed on unchanged to every page.
        type = getArguments().getString("type");
        tabView = view.findViewById(R.id.tabView);
        view_pager = view.findViewById(R.id.view_pager);
        adapter = new OrderPageAdapter(getChildFragmentManager());
        view_pager.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Label order must match the page order below and the cases in addListener, because a tap
        // is resolved by comparing label text.
        tabList.add("全部");
        tabList.add("待使用");
        tabList.add("已完成");
        tabView.setData(tabList);

        // Each page gets its index, 0 to 2, plus the shared type; the to-be-used page, for
        // example, gets index 1 and the type passed to getInstantiate.
        fragmentList.add(OrderListFragment.getInstantiate(0, type));
        fragmentList.add(OrderListFragment.getInstantiate(1, type));
        fragmentList.add(OrderListFragment.getInstantiate(2, type));
        adapter.setList(fragmentList);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        //tab切换
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String type) {
                // Here type is the tapped label and shadows the type field. Labels other than the
                // three listed are ignored.
                switch (type) {
                    case "全部":
                        view_pager.setCurrentItem(0);
                        break;
                    case "待使用":
                        view_pager.setCurrentItem(1);
                        break;
                    case "已完成":
                        view_pager.setCurrentItem(2);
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
                // Keeps the tab highlight on the page reached either by swiping or by
                // setCurrentItem from a tab tap.
                tabView.updataMenuStauts(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
