/*
 * Shows a page-by-page list of offline orders ("unLine" requests, ten per page), narrowed by the
 * state passed to getInstantiate, where -1 means no narrowing. The first load and event-driven
 * reloads go through initPageData, which drives the full-screen loading, empty and error views.
 * Pull-to-refresh and load-more go through getPageData, which also ends the refresh layout's
 * indicators. Both loaders share pageIndex, and every first-page load resets it to 1. Deleting a
 * row calls delOrder, whose success posts refresh events over EventBus; the list fragment whose
 * filter matches an event then reloads. The fragment registers with EventBus in initView and
 * unregisters in onDestroyView.
 */
package com.obnoria.fantuanstore.fragment.ordermanager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.index.UnLineOrderDetailsActivity;
import com.obnoria.fantuanstore.dialog.QRCodeDialog;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.OrderListEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.OrderInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UnLineOrdeListFragment extends QyBaseFragment {

    private QyRecyclerView recycler;
    /**
     * Bound to the row layout unline_item_layout; the binder set in addListener fills each row.
     */
    private QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * Filter read back from the "type" argument in initView; -1 means all states, and it also
     * picks which refresh action OnEvent answers.
     */
    private int state;
    private SmartRefreshLayout refresh_layout;
    /**
     * One-based page number shared by both loaders; example: after two load-mores from a fresh
     * list it is 3, and a failed load-more steps it back by one.
     */
    private int pageIndex = 1;

    /**
     * The state goes into the arguments under "type" so it survives the system recreating the
     * fragment, and initView reads it back from there.
     */
    public static UnLineOrdeListFragment getInstantiate(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", state);
        UnLineOrdeListFragment fragment = new UnLineOrdeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRetry() {
        // Retry repeats the full first-page load, resetting pageIndex to 1.
        initPageData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_unline_order_list_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        recycler = contentView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.unline_item_layout);
        recycler.setAdapter(adapter);
        // getArguments() is read without a null check, which holds when the fragment is built
        // through getInstantiate.
        state = getArguments().getInt("type");
        // Registered here and unregistered in onDestroyView, so refresh events arrive only while
        // the view exists.
        EventBus.getDefault().register(this);
        refresh_layout = contentView.findViewById(R.id.refresh_layout);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    private void initPageData() {
        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("type", "unLine");
        // With state -1 "stateStr" is left out, so the request is not filtered by state.
        if (state != -1) {
            map.put("stateStr", "" + state);
        }
        // The request runs on the io scheduler and the observer on the main thread, so the
        // view-state calls and adapter updates below happen on the UI thread.
        mNetWorkManager.retrofit.create(OrderInterface.class).getOrderList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrderListEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Only this first-page path shows the full-screen loading view; refresh and
                // load-more rely on the refresh layout's own indicator.
                showLoading();
            }

            @Override
            public void onNext(OrderListEntity entity) {
                // Status 200 is treated as success; any other status shows the server's message
                // and the error view.
                if (entity.getStatus() == 200) {
                    if (entity.getData().getList().size() > 0) showContent();
                    else showEmptyData();
                    // setData replaces the rows already shown, so any pages added by load-more are
                    // dropped.
                    adapter.setData(entity.getData().getList());
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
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
     * 分页获取列表数据，加载更多时取下一页，否则从第一页刷新
     */
    private void getPageData(boolean isLoadMore) {
        // Example: with pageIndex 3, load-more asks for page 4; a refresh asks for page 1 whatever
        // the current value.
        if (isLoadMore)
            pageIndex += 1;
        else
            pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("type", "unLine");
        if (state != -1) {
            map.put("stateStr", "" + state);
        }
        mNetWorkManager.retrofit.create(OrderInterface.class).getOrderList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrderListEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(OrderListEntity entity) {
                if (entity.getStatus() == 200) {
                    // Both indicators are ended because this one observer serves both gestures.
                    refresh_layout.finishRefresh(true);
                    refresh_layout.finishLoadMore(true);
                    if (entity.getData().getList().size() > 0) {
                        showContent();
                        // Load-more appends the page to the rows shown; a refresh replaces them.
                        if (isLoadMore)
                            adapter.addData(entity.getData().getList());
                        else
                            adapter.setData(entity.getData().getList());
                    } else {
                        // An empty page on refresh shows the empty view; on load-more the rows
                        // already shown stay and pageIndex keeps its advanced value.
                        if (!isLoadMore) showEmptyData();
                    }
                } else {
                    refresh_layout.finishRefresh(false);
                    refresh_layout.finishLoadMore(false);
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                    // A failed load-more steps back, so the same page is asked for again.
                    if (isLoadMore) pageIndex -= 1;
                    // The error view is shown for a failed load-more as well as a failed refresh.
                    showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                refresh_layout.finishRefresh(false);
                refresh_layout.finishLoadMore(false);
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                // Same step back as on a non-200 status, so a network failure while asking for
                // page 4 leaves pageIndex at 3.
                if (isLoadMore) pageIndex -= 1;
                showError();

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reacts only to the action paired with this fragment's filter: ONLINE_1 for -1, ONLINE_2 for
     * 0, ONLINE_3 for 2. Other states ignore every action.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        // Each match reloads from page 1 with the full-screen loading view, not through the
        // refresh gesture.
        if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_ONLINE_1 && state == -1) {
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_ONLINE_2 && state == 0) {
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_ONLINE_3 && state == 2) {
            initPageData();
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        // The binder runs on every bind, so bean is always the order currently shown in that row.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean bean, int position) {
                // Views are recycled, so every state branch sets the text, colour and both button
                // visibilities. A state other than 0 or 2 gets no label and no action.
                TextView textView=holder.getView(R.id.tv_status);
                switch (bean.getState()) {
                    case 0:
                        holder.setText(R.id.tv_status, "待支付");
                        holder.setVisibility(R.id.tv_qr, View.VISIBLE);
                        holder.setVisibility(R.id.tv_del,View.GONE);
                        textView.setTextColor(Color.parseColor("#FF982A"));
                        break;
                    case 2:
                        holder.setText(R.id.tv_status, "已完成");
                        holder.setVisibility(R.id.tv_qr, View.GONE);
                        holder.setVisibility(R.id.tv_del,View.VISIBLE);
                        textView.setTextColor(Color.parseColor("#999999"));
                        break;
                    default:
                        holder.setText(R.id.tv_status, "");
                        holder.setVisibility(R.id.tv_qr, View.GONE);
                        holder.setVisibility(R.id.tv_del,View.GONE);
                        break;
                }
                holder.setText(R.id.tv_order_no, "订单号" + bean.getOrderNo());
                // Amounts are shown with two decimals, e.g. 12.5 becomes 12.50; String.format uses
                // the default locale, so the decimal separator follows the device settings.
                holder.setText(R.id.tv_xiaofei, "消费总额：￥" + String.format("%.2f", Float.valueOf(bean.getTotalMoney())));
                holder.setText(R.id.tv_buchanyu, "不参与优惠金额：￥" + String.format("%.2f", Float.valueOf(bean.getNoDiscountMoney())));
                // The discount is shown as received, without formatting.
                holder.setText(R.id.tv_youhui, "优惠折扣：" + bean.getDiscount());
                holder.setText(R.id.tv_price, String.format("%.2f", Float.valueOf(bean.getPayMoney())));
                // Listeners are set on every bind, even when the button is hidden, so a recycled
                // row never keeps the previous order's id.
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only from the warning dialog's confirm event.
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                delOrder(bean.getId());
                            }
                        });
                    }
                });

                holder.setOnClickListener(R.id.tv_qr, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reached only from rows in state 0, the one branch that makes tv_qr
                        // visible.
                        QRCodeDialog.Show(getActivity(), bean.getId());
                    }
                });
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        // The detail screen receives the order id under "id".
                        mystartActivity(UnLineOrderDetailsActivity.class, bundle);
                    }
                });
            }
        });

        // Pull-to-refresh reloads page 1; the load-more listener below asks for the next page.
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
     * 删除订单
     */
    private void delOrder(String id) {
        // The submit overlay is shown on subscribe, and closeSubmit is called with true or false
        // once the response or error arrives.
        mNetWorkManager.retrofit.create(OrderInterface.class).delOrder(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // On success all three refresh actions are posted so each list fragment's OnEvent
                // can match its own; a list with state -1 reacts to ONLINE_1.
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if (isSuccess) {
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_1));
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_2));
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_ONLINE_3));
                        }
                    }
                });
            }

            @Override
            public void onNext(SubmitEntity entity) {
                // Status 200 counts as deleted; any other status shows the server message before
                // closeSubmit(false).
                if (entity.getStatus() == 200)
                    closeSubmit(true);
                else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The initial load happens here, with pageIndex reset to 1.
        initPageData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView; without it the bus would keep delivering
        // events to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

}
