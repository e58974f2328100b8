/*
 * Shows one type of goods as a paged list inside a pull-to-refresh layout, fetching 20 items per
 * page from the server with `spuType` as a query value. `getInstance` stores the type in the
 * arguments, and `initView` reads it back, sets up the adapter, registers on EventBus and, for
 * "setMeal", adds a floating add button. `addListener` binds each row and hooks up refresh and
 * load-more, and `initData` starts the first load. `initPageData` handles whole-page loads with
 * loading, empty and error views, while `getPageData` serves the pull gestures and keeps
 * `pageIndex` in step with the pages actually received.
 */
package com.obnoria.fantuanstore.fragment.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.util.QyDisplayUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.SetmealBaseInfoActivity;
import com.obnoria.fantuanstore.activity.goods.SetmealGoodsActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.GoodsListEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SpuGoodsFragment extends QyBaseFragment {
    /**
     * Page number last requested. Refresh and `initPageData` reset it to 1, and load-more raises
     * it before sending. A failed load-more rolls it back: with pages 1 and 2 loaded it is 2,
     * load-more asks for 3, and a failure returns it to 2 so the next attempt asks for 3 again.
     */
    private int pageIndex = 1;
    private NetWorkManager mNetWorkManager;
    private QyRecyclerviewAdapter<GoodsListEntity.DataBean.ListBean> adapter;
    private QyRecyclerView recycler;
    private SmartRefreshLayout refresh_layout;
    /**
     * Read from the arguments in `initView` and sent with every list request; the value "setMeal"
     * also decides whether the add button exists and whether rows react to clicks.
     */
    private String spuType;
    /**
     * View id given to the add button built in `addBtn`.
     */
    private int ADD_BTN_ID = 100;

    /**
     * The type is kept in the fragment arguments under the key "spuType", which `initView` reads.
     * A null type would make the `equals` calls on it throw.
     */
    public static SpuGoodsFragment getInstance(String spuType) {
        SpuGoodsFragment fragment = new SpuGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("spuType", spuType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getContentLayoutId() {
        // The layout must contain the ids `recycler` and `refresh_layout`, because `initView`
        // looks both up.
        return R.layout.fragment_setmeal_goods_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        // Expects the arguments set by `getInstance`; without them `getArguments()` is null and
        // this line throws.
        spuType = getArguments().getString("spuType");
        recycler = contentView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.shop_comodity_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        refresh_layout = contentView.findViewById(R.id.refresh_layout);
        // Starts delivery of bus messages to `OnEvent`; `onDestroy` undoes this.
        EventBus.getDefault().register(this);
        // Only "setMeal" lists get the add button, which is placed on the status layout's root
        // view rather than inside the list.
        if (spuType.equals("setMeal")) {
            statusLayoutManage.getRootView().addView(addBtn());
        }
    }

    /**
     * Builds a 75dp square image pinned to the bottom-right corner with a 30dp bottom margin and a
     * 20dp right margin. The dp values go through `dp2px`, so the button keeps the same physical
     * size on screens of any density.
     */
    private View addBtn() {
        ImageView view = new ImageView(getActivity());
        view.setId(ADD_BTN_ID);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(R.drawable.btn_add);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(QyDisplayUtil.dp2px(getActivity(), 75),
                QyDisplayUtil.dp2px(getActivity(), 75));
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.bottomMargin = QyDisplayUtil.dp2px(getActivity(), 30);
        params.rightMargin = QyDisplayUtil.dp2px(getActivity(), 20);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Authentication status 1 opens the base-info screen with `isAddGoods` set to
                // true. Any other status shows a confirm dialog, and its confirm action opens the
                // shop info screen with position 1.
                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                    if (spuType.equals("setMeal")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isAddGoods", true);
                        mystartActivity(SetmealBaseInfoActivity.class, bundle);
                    }
                } else {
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
        return view;
    }

    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS) {
            initPageData();
        }
    }

    @Override
    protected void addListener(Bundle bundle) {
        super.addListener(bundle);
        // Runs for each row as it is bound. A reused holder keeps whatever the previous row set
        // unless a branch below overwrites it.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GoodsListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder viewHolder, final GoodsListEntity.DataBean.ListBean bean, int position) {
                viewHolder.setImage(R.id.goods_image, Api.HOST + bean.getFirstImg());
                // The flash-sale label (秒杀) wins over the audit state. Otherwise, audit -1 or 1
                // hides the label, 0 shows "audit failed" and 2 shows "pending review". Any other
                // audit value leaves the label as the reused holder had it.
                if (bean.getActivityState() == 1) {
                    viewHolder.setVisibility(R.id.tv_active, View.VISIBLE);
                    viewHolder.setText(R.id.tv_active, "秒杀");
                } else {
                    switch (bean.getAudit()) {
                        case -1:
                            viewHolder.setVisibility(R.id.tv_active, View.GONE);
                            break;
                        case 0:
                            viewHolder.setVisibility(R.id.tv_active, View.VISIBLE);
                            viewHolder.setText(R.id.tv_active, "审核失败");
                            break;
                        case 1:
                            viewHolder.setVisibility(R.id.tv_active, View.GONE);
                            break;
                        case 2:
                            viewHolder.setVisibility(R.id.tv_active, View.VISIBLE);
                            viewHolder.setText(R.id.tv_active, "待审核");
                            break;
                    }
                }
                // A discount above zero is shown with the 折 suffix; zero or a negative value hides
                // the field.
                if (bean.getDiscount() > 0) {
                    viewHolder.setVisibility(R.id.tv_discount, View.VISIBLE);
                    viewHolder.setText(R.id.tv_discount, bean.getDiscount() + "折");
                } else {
                    viewHolder.setVisibility(R.id.tv_discount, View.GONE);
                }
                viewHolder.setText(R.id.tv_goods_name, bean.getName());
                // An empty or null tag hides the flag with INVISIBLE, so its space stays.
                // Comma-separated tags are joined with " | ", so "a,b" shows as "a | b".
                if (TextUtils.isEmpty(bean.getTag())) {
                    viewHolder.setVisibility(R.id.tv_flag, View.INVISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.tv_flag, View.VISIBLE);
                    if (bean.getTag().contains(",")) {
                        viewHolder.setText(R.id.tv_flag, bean.getTag().replaceAll(",", " | "));
                    } else {
                        viewHolder.setText(R.id.tv_flag, bean.getTag());
                    }
                }
                // Formats the app price to two decimals, so 12.5 shows as "12.50". The original
                // price on the next line is printed as returned, after the ¥ sign.
                viewHolder.setText(R.id.tv_price, String.format("%.2f", bean.getAppPrice()));
                viewHolder.setText(R.id.del_price, "￥" + bean.getOriginalPrice());
                viewHolder.setText(R.id.tv_count, "销量 " + bean.getRealSales());
                viewHolder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only "setMeal" rows open a detail screen, passing the row's id with
                        // request code 111. The list reloads from page 1 only when that screen
                        // returns result code 111; any other result leaves the list unchanged.
                        if (spuType.equals("setMeal")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivityForResult(SetmealGoodsActivity.class, bundle, 111, new ResultActivityCallBackListener() {
                                @Override
                                public void callBack(int requestCode, int resultCode, Intent intent) {
                                    if (requestCode == 111 && resultCode == 111) {
                                        initPageData();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        // Pull-down calls `getPageData(false)`, which replaces the rows from page 1 without the
        // full-screen loading view. Load-more calls `getPageData(true)`, which appends the next
        // page.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getPageData(true);
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // First load of the list, with the loading view shown while the request runs.
        initPageData();
    }

    /**
     * Whole-page load used for the first display, bus events, returns from the detail screen and
     * retry. It resets to page 1 and shows the loading view as soon as the request is subscribed.
     * It never finishes the refresh layout, so it suits cases where no pull gesture is pending.
     */
    private void initPageData() {
        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "20");
        map.put("spuType", spuType);
        // A service is created on each call. The request runs on the io scheduler and the
        // callbacks run on the main thread, so they can touch views directly.
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .getGoodsList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsListEntity entityBaseEntity) {
                        // With status 200, an empty list shows the empty view and a non-empty list
                        // shows the content. Either way the adapter data is replaced, so old rows
                        // are cleared. Any other status shows the server message in a toast and
                        // the error view.
                        if (entityBaseEntity.getStatus() == 200) {
                            if (entityBaseEntity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            adapter.setData(entityBaseEntity.getData().getList());
                        } else {
                            ToastUtils.showToast(entityBaseEntity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures show the network-error view, unlike a non-200 status,
                        // and log the exception.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showNetWorkError();
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Gesture-driven load: `pageIndex` changes before the request is built, so the request carries
     * the new page number.
     */
    private void getPageData(final boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "20");
        map.put("spuType", spuType);
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .getGoodsList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GoodsListEntity entityBaseEntity) {
                        if (entityBaseEntity.getStatus() == 200) {
                            // Both finish calls are made whichever gesture started the request,
                            // ending the refresh or load-more indicator.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (entityBaseEntity.getData().getList().size() > 0) {
                                showContent();
                                if (isLoadMore) {
                                    adapter.addData(entityBaseEntity.getData().getList());
                                } else {
                                    adapter.setData(entityBaseEntity.getData().getList());
                                }
                            } else {
                                // An empty load-more page leaves the shown items and the advanced
                                // `pageIndex` in place. With pages 1 to 3 loaded, an empty page 4
                                // leaves `pageIndex` at 4, so the next load-more asks for page 5.
                                // An empty refresh shows the empty view.
                                if (!isLoadMore) {
                                    showEmptyData();
                                }
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(entityBaseEntity.getMsg(), Toast.LENGTH_LONG);
                            // A failed load-more keeps the items shown and asks for the same page
                            // next time.
                            if (isLoadMore) {
                                pageIndex--;
                            } else {
                                showError();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures roll back a load-more the same way as a non-200 reply.
                        // A failed refresh shows the plain error view rather than the
                        // network-error view that `initPageData` uses, and nothing is logged here.
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        if (isLoadMore) {
                            pageIndex--;
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRetry() {
        initPageData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the `register` in `initView`. The default bus keeps registered subscribers,
        // so without this the destroyed fragment would stay reachable and still receive refresh
        // messages.
        EventBus.getDefault().unregister(this);
    }
}
