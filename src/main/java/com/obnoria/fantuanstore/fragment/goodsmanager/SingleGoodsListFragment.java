/*
 * Shows one paged list of goods, filtered by a type id or unfiltered when the id is empty.
 * initPageData loads page 1 behind the full-screen loading state. Pull-to-refresh and load-more go
 * through getPageData, which moves pageIndex, replaces or appends the adapter's items, and closes
 * the refresh layout's indicator when the reply arrives. Both requests send 20 items per page and
 * the same spuType, and each row opens SingleGoodsActivity for its goods id when tapped.
 */
package com.obnoria.fantuanstore.fragment.goodsmanager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.SingleGoodsActivity;
import com.obnoria.fantuanstore.entity.GoodsListEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SingleGoodsListFragment extends QyBaseFragment {

    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<GoodsListEntity.DataBean.ListBean> adapter;
    private SmartRefreshLayout refresh_layout;
    /**
     * Type filter read from the arguments; when it is null or empty, no typeId parameter is sent.
     */
    private String typeId;

    /**
     * One-based number of the last page requested, shared by refresh, load-more and retry.
     */
    private int pageIndex = 1;
    private NetWorkManager mNetWorkManager;

    /**
     * Passing null gives the unfiltered list. The id travels in the arguments bundle, so it is
     * still there when the system recreates the fragment.
     */
    public static SingleGoodsListFragment getInstance(String id) {
        SingleGoodsListFragment fragment = new SingleGoodsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_single_goods_list_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View mContentView) {
        recycler = mContentView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.single_goods_item_layout);
        recycler.setAdapter(adapter);
        // Expects the bundle set by getInstance; getArguments returns null for an instance created
        // any other way.
        typeId = getArguments().getString("typeId");
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        refresh_layout = mContentView.findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GoodsListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, GoodsListEntity.DataBean.ListBean bean, int position) {
                holder.setImage(R.id.goods_image, Api.HOST + bean.getFirstImg());
                holder.setText(R.id.tv_goods_name, bean.getName());
                // The app price is shown with two decimals, so 12.5 shows as 12.50, while the
                // original price is shown as its raw value after the currency sign.
                holder.setText(R.id.tv_price, String.format("%.2f", bean.getAppPrice()));
                holder.setText(R.id.del_price, "￥" + bean.getOriginalPrice());
                holder.setText(R.id.tv_count, "销量 " + bean.getSales());
                // A discount of 0 or less hides the badge. Visibility is set in both branches
                // because holders are recycled and would otherwise keep the previous row's state.
                if (bean.getDiscount() > 0) {
                    holder.setVisibility(R.id.tv_discount, View.VISIBLE);
                    holder.setText(R.id.tv_discount, bean.getDiscount() + "折");
                } else {
                    holder.setVisibility(R.id.tv_discount, View.GONE);
                }
                // The bean is captured at each bind, so a recycled holder's click opens the goods
                // currently bound to it.
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(SingleGoodsActivity.class, bundle);
                    }
                });
            }
        });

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

    /**
     * Always starts over at page 1. An empty first page shows the empty state but still passes the
     * empty list to the adapter.
     */
    private void initPageData() {
        pageIndex = 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "20");
        params.put("spuType", "member");
        if (!TextUtils.isEmpty(typeId)) {
            params.put("typeId", typeId);
        }
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .getGoodsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsListEntity goodsListEntity) {
                        // Only status 200 counts as success; otherwise the server's message is
                        // toasted and the error state, with its retry, replaces the list.
                        if (goodsListEntity.getStatus() == 200) {
                            if (goodsListEntity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            adapter.setData(goodsListEntity.getData().getList());
                        } else {
                            ToastUtils.showToast(goodsListEntity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Example: after page 1 is shown, load-more raises pageIndex to 2 and requests items 21 to 40;
     * a pull-to-refresh sets it back to 1 and replaces the list.
     */
    private void getPageData(boolean isLoadMore) {
        if (isLoadMore) pageIndex++;
        else pageIndex = 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "20");
        params.put("spuType", "member");
        if (!TextUtils.isEmpty(typeId)) {
            params.put("typeId", typeId);
        }
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .getGoodsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GoodsListEntity goodsListEntity) {
                        if (goodsListEntity.getStatus() == 200) {
                            // Both indicators are finished whichever gesture started the request,
                            // because this callback does not track which one it was.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (goodsListEntity.getData().getList().size() > 0) {
                                showContent();
                                if (isLoadMore)
                                    adapter.addData(goodsListEntity.getData().getList());
                                else
                                    adapter.setData(goodsListEntity.getData().getList());
                            } else {
                                // An empty load-more page leaves the list as it is; only an empty
                                // refresh switches to the empty state.
                                if (!isLoadMore)
                                    showEmptyData();
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(goodsListEntity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRetry() {
        // Retry goes back through the full first-page load, with its loading state, rather than
        // through getPageData.
        initPageData();
    }
}
