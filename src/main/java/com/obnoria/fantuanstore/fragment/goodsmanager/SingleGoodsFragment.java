/*
 * Shows single goods grouped into tabs by type, with a floating button for adding a new item.
 * getGoodsType fetches the types, and setViewData turns them into a title list for the
 * MagicIndicator tabs and a matching list of SingleGoodsListFragment pages for the ViewPager. The
 * add button first checks a cached shop authentication status, then asks the server for the shop's
 * bail status before opening the add screen. A REFRESH_GOODS_MANAGER_SINGLE_GOODS event reloads
 * the types, which rebuilds every tab and page.
 */
package com.obnoria.fantuanstore.fragment.goodsmanager;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.util.QyDisplayUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.SingleBaseGoodsActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.adapter.GoodsPageAdapter;
import com.obnoria.fantuanstore.adapter.TabNavigatorAdapter;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.entity.SingleGoodsTypeEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SingleGoodsFragment extends QyBaseFragment {

    private MagicIndicator magic_indicator;
    private TabNavigatorAdapter tabAdapter;
    private ViewPager vp_content;
    private GoodsPageAdapter pageAdapter;
    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_single_goods_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View mContentView) {
        magic_indicator = mContentView.findViewById(R.id.magic_indicator);
        vp_content = mContentView.findViewById(R.id.vp_content);

        pageAdapter = new GoodsPageAdapter(getChildFragmentManager());
        vp_content.setAdapter(pageAdapter);

        tabAdapter = new TabNavigatorAdapter();

        tabAdapter.setViewPage(vp_content);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(tabAdapter);
        magic_indicator.setNavigator(commonNavigator);
        // bind makes the indicator follow the pager's scrolling and page changes.
        ViewPagerHelper.bind(magic_indicator, vp_content);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        // Unregistered in onDestroyView, so a view that is recreated before destroy registers
        // anew.
        EventBus.getDefault().register(this);

        // The button is added over the status layout's root view rather than inside a page, so it
        // sits above every tab; its FrameLayout params pin it to the bottom right.
        statusLayoutManage.getRootView().addView(addBtn());
    }

    private int ADD_BTN_ID = 1001;

    private View addBtn() {
        ImageView btn_add = new ImageView(getActivity());
        btn_add.setId(ADD_BTN_ID);
        btn_add.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btn_add.setImageResource(R.drawable.btn_add);
        // Sizes are converted from dp, so the button is 75 dp square on any screen density and
        // sits 30 dp above the bottom edge and 20 dp from the right.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(QyDisplayUtil.dp2px(getActivity(), 75), QyDisplayUtil.dp2px(getActivity(), 75));
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = QyDisplayUtil.dp2px(getActivity(), 30);
        lp.rightMargin = QyDisplayUtil.dp2px(getActivity(), 20);
        btn_add.setLayoutParams(lp);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 counts as authenticated. Any other value offers a dialog whose
                // confirm opens ShopInfoActivity with position 1 instead of adding goods.
                if (UserInfoUtil.loadShopAuthenticationStatus() == 1)
                    checkShopBail();
                else {
                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            mystartActivity(ShopInfoActivity.class, bundle);
                        }
                    });
                }
            }
        });
        return btn_add;
    }

    /**
     * Reads the bail status fresh from the home data endpoint; the cached value is only compared
     * with the fresh one and then overwritten.
     */
    private void checkShopBail() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .homeData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(HomeEntity homeEntity) {
                        // Content is restored on both success and error because the goods tabs
                        // behind the loading state are still valid; only the add action did not go
                        // ahead.
                        showContent();
                        if (homeEntity.getStatus() == 200) {
                            // The comparison must come before the update below to detect a change;
                            // in the reverse order both values would always match and REFRESH_HOME
                            // would never be posted.
                            if (UserInfoUtil.loadShopPayBailStatus() != homeEntity.getData().getShop().getIsPayBail()) {
                                //状态发生改变 刷新首页
                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                            }
                            //更新是否缴纳保证金
                            UserInfoUtil.updatePayBailStatus(homeEntity.getData().getShop().getIsPayBail());
                            // Only isPayBail 1 opens SingleBaseGoodsActivity in add mode with
                            // isAddGoods true; otherwise a dialog whose confirm does nothing tells
                            // the user to pay first.
                            if (homeEntity.getData().getShop().getIsPayBail() == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isAddGoods", true);
                                mystartActivity(SingleBaseGoodsActivity.class, bundle);
                            } else {
                                WarningDialog.Show(getActivity(), "系统提示", "未缴纳保证金，请联系平台缴纳保证金", new WarningDialog.OnEventListener() {
                                    @Override
                                    public void onEvent() {

                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast(homeEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getGoodsType();
    }

    /**
     * No threadMode is given, so this runs on the posting thread; getGoodsType switches to io and
     * back to the main thread by itself.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_GOODS_MANAGER_SINGLE_GOODS) {
            getGoodsType();
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
    }

    /**
     * A non-200 status and a network failure both end in the error state, and onRetry calls this
     * method again from there.
     */
    private void getGoodsType() {
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .querySpuType("1", "1000000")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SingleGoodsTypeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SingleGoodsTypeEntity goodsTypeEntity) {
                        // Status 200 is treated as success; any other status shows the error state
                        // along with the server's message.
                        if (goodsTypeEntity.getStatus() == 200) {
                            showContent();
                            setViewData(goodsTypeEntity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(goodsTypeEntity.getMsg(), Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Index 0 is always the "全部" tab with a null type id, so its page sends no typeId filter, and
     * each type adds one entry at the same index in both lists. Example: types A with id 7 and B
     * with id 9 give titles [全部, A, B] and pages for null, 7 and 9. An empty data list still
     * yields the single unfiltered tab.
     */
    private void setViewData(List<SingleGoodsTypeEntity.DataBean> data) {
        List<String> mTitles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        mTitles.add("全部");
        fragments.add(SingleGoodsListFragment.getInstance(null));
        for (int i = 0; i < data.size(); i++) {
            mTitles.add(data.get(i).getName());
            fragments.add(SingleGoodsListFragment.getInstance(data.get(i).getId()));
        }
        // New SingleGoodsListFragment instances are built on every call, so a refresh event
        // rebuilds the pages instead of reloading the existing ones.
        tabAdapter.setDada(mTitles);
        pageAdapter.setList(fragments);
    }

    @Override
    public void onRetry() {
        getGoodsType();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
