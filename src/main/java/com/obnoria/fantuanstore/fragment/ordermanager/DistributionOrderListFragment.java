/*
 * Shows one tab of a paged order list, filtered by the tab type passed to getInstantiate, and lets
 * the merchant act on each order from its card. initData runs initPageData for the first page with
 * full-screen loading states; pull-to-refresh and load more go through getPageData, which drives
 * the SmartRefreshLayout indicators instead. The row binder chooses the status text and two button
 * labels from each order's state fields, and the click handlers pick an action by reading those
 * labels back. Each action method sends one request and, on success, posts EventBus messages that
 * OnEvent in every registered instance handles to reload its own tab.
 */
package com.obnoria.fantuanstore.fragment.ordermanager;

import android.content.Context;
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
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.index.GoodsOrderDetailsActivity;
import com.obnoria.fantuanstore.activity.index.SetmealOrderDetailsActivity;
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

/**
 * Each instance holds one tab; the type argument decides both the request filter in the list
 * loaders and which EventBus refresh message the instance answers in OnEvent.
 */
public class DistributionOrderListFragment extends QyBaseFragment {

    /**
     * Rows are whole orders; each order's sub-items are shown either inline or in a nested
     * ChildAdapter list.
     */
    private QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean> adapter;
    private QyRecyclerView recycler;
    private SmartRefreshLayout refresh_layout;
    /**
     * Tab selector read from the arguments in initView; it feeds the switch in both loaders and
     * the checks in OnEvent.
     */
    private int type;
    /**
     * Shared NetWorkManager whose retrofit instance builds the OrderInterface used by every
     * request here.
     */
    private NetWorkManager mNetWorkManager;

    /**
     * 1-based page number sent as pageNum; getPageData advances it on load more and both loaders
     * reset it to 1.
     */
    private int pageIndex = 1;

    /**
     * The tab type travels in the arguments Bundle, so initView can read it back after the system
     * recreates the fragment; building the fragment without this factory leaves getArguments empty
     * when initView reads "type".
     */
    public static DistributionOrderListFragment getInstantiate(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        DistributionOrderListFragment fragment = new DistributionOrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_order_layout;
    }

    /**
     * Finds the views and sets up the list; the adapter must exist here because addListener
     * attaches the row binder to it and the loaders call setData and addData on it.
     */
    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        recycler = rootView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.order_goods_item_layout);
        recycler.setAdapter(adapter);

        type = getArguments().getInt("type");

        // Registration is paired with the unregister in onDestroyView, so a recreated view
        // registers again without a second registration for the same subscriber.
        EventBus.getDefault().register(this);

        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    /**
     * Reloads page 1 and replaces the whole list; unlike getPageData it uses the base fragment's
     * loading, content, empty and error screens rather than the refresh indicators, and it also
     * runs for retry and for EventBus refreshes.
     */
    private void initPageData() {
        pageIndex = 1;
        // All values are strings: pageSize is fixed at 10 and type always asks for the three
        // listed order kinds, whatever the tab.
        HashMap map = new HashMap();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("type", "setMeal,member,activityMeal");
        // Type 1 asks for delivery states 0, 1 and 3 (awaiting acceptance, awaiting delivery,
        // awaiting settlement), type 2 for states 2 and 4 (in delivery, settled), and type 3 for
        // orders with cancelAudit 3; any other type, 0 included, falls through with no case, so
        // only pageNum, pageSize and the order kinds are sent.
        switch (type) {
            case 1:
                //待接单、待配送、待结算
                map.put("deliveryStateStr", "0,1,3");
                map.put("stateStr", "1");
                break;
            case 2:
                //配送中、已结算
                map.put("deliveryStateStr", "2,4");
                map.put("stateStr", "1");
                break;
            case 3:
                //取消申请
                map.put("cancelAudit", "3");
                map.put("stateStr", "1");
                break;
        }

        // The request runs on the io scheduler and every callback runs on the main thread, so the
        // callbacks may touch views and the adapter directly.
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .ordersQuery(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe fires as soon as the subscription starts, so the loading
                        // screen covers the whole request.
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderListEntity orderListEntity) {
                        // A non-200 status in the body counts as failure even though the network
                        // call itself succeeded; the server's msg is shown as a toast.
                        if (orderListEntity.getStatus() != 200) {
                            ToastUtils.showToast(orderListEntity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        } else {
                            if (orderListEntity.getData().getList().size() > 0) {
                                // The screen state is chosen before the data is set, and an empty
                                // list still goes to setData, so stale rows from an earlier load
                                // are replaced by the empty result.
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            adapter.setData(orderListEntity.getData().getList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures show a fixed string resource rather than a server
                        // message; onRetry from the error screen calls initPageData again.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Load more advances pageIndex before the request is made. If the request fails, the index
     * steps back, so the next load more asks for the same page again.
     */
    private void getPageData(boolean isLoadMore) {
        // Refresh resets to page 1 rather than keeping the current page, so a pull-down always
        // starts over. Example: after two load mores pageIndex is 3; a refresh sends pageNum 1,
        // and the next load more sends 2.
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        // The parameters match initPageData except pageNum, so both loaders filter the same way
        // for a given tab.
        HashMap map = new HashMap();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("type", "setMeal,member,activityMeal");
        switch (type) {
            case 1:
                //待接单、待配送、待结算
                map.put("deliveryStateStr", "0,1,3");
                map.put("stateStr", "1");
                break;
            case 2:
                //配送中、已结算
                map.put("deliveryStateStr", "2,4");
                map.put("stateStr", "1");
                break;
            case 3:
                //取消申请
                map.put("cancelAudit", "3");
                map.put("stateStr", "1");
                break;
        }

        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .ordersQuery(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    // No full-screen loading here; the pull or load-more indicator already shows
                    // progress.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(OrderListEntity orderListEntity) {
                        if (orderListEntity.getStatus() != 200) {
                            // Both finish calls run whichever gesture started the request, which
                            // stops either indicator that happens to be active.
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(orderListEntity.getMsg(), Toast.LENGTH_LONG);
                            if (isLoadMore) {
                                pageIndex--;
                            }
                            // A failed load more also switches to the error screen, which hides
                            // rows that were loaded earlier.
                            showError();
                        } else {
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (orderListEntity.getData().getList().size() > 0) {
                                showContent();
                                // Load more appends and refresh replaces. Example: page 1 gave 10
                                // rows and page 2 gives 4, so addData leaves 14 rows.
                                if (isLoadMore) {
                                    adapter.addData(orderListEntity.getData().getList());
                                } else {
                                    adapter.setData(orderListEntity.getData().getList());
                                }
                            } else {
                                // An empty page from load more keeps the current rows and does not
                                // show the empty screen; pageIndex stays advanced, so after an
                                // empty page 3 the next load more asks for page 4.
                                if (!isLoadMore) {
                                    showEmptyData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors roll pageIndex back like a non-200 body does, so both
                        // failure paths leave the index where it was before the attempt.
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        if (isLoadMore) {
                            pageIndex--;
                        }
                        showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Each refresh constant is tied to one type value: GOODS_1 to 0, GOODS_2 to 1, GOODS_3 to 2
     * and GOODS_4 to 3. The action methods post all four, so every registered instance whose type
     * is 0 to 3 reloads page 1.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_1 && type == 0) {
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_2 && type == 1) {
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_3 && type == 2) {
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_4 && type == 3) {
            initPageData();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The base class calls initData after initView, so the adapter, type and network manager
        // are ready when the first request starts.
        initPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        // Binding fully drives the text and visibility of both buttons from the order's fields,
        // because recycled holders keep whatever the previous order set.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean bean, int position) {
                holder.setText(R.id.tv_order_no, "订单号:" + bean.getOrderNo());

                TextView tv_status = holder.getView(R.id.tv_status);
                int payState = bean.getState();
                int auditCancel = bean.getCancelAudit();
                int deliveryState = bean.getDeliveryState();

                // A pending cancel request (cancelAudit 3) wins over every other state, so such an
                // order always shows the refuse-cancel and agree-cancel buttons whatever its
                // payment or delivery state.
                if (auditCancel == 3) {
                    holder.setText(R.id.tv_status, "订单异常");
                    tv_status.setTextColor(Color.parseColor("#FF982A"));
                    holder.setVisibility(R.id.tv_del, View.VISIBLE);
                    holder.setVisibility(R.id.tv_write_off, View.VISIBLE);
                    holder.setText(R.id.tv_del, "拒绝取消");
                    holder.setText(R.id.tv_write_off, "同意取消");
                } else if (payState == 1) {
                    // A paid order (state 1) is labelled from its delivery state. Example:
                    // deliveryState 1 shows awaiting delivery with only the start-delivery button,
                    // whose click sends orderDelivery. A deliveryState outside 0 to 4 matches no
                    // case and leaves the status and buttons as the recycled holder had them.
                    switch (deliveryState) {
                        case 0:
                            holder.setText(R.id.tv_status, "待接单");
                            tv_status.setTextColor(Color.parseColor("#FF982A"));
                            holder.setVisibility(R.id.tv_del, View.VISIBLE);
                            holder.setVisibility(R.id.tv_write_off, View.VISIBLE);
                            holder.setText(R.id.tv_del, "取消订单");
                            holder.setText(R.id.tv_write_off, "接受订单");
                            break;
                        case 1:
                            holder.setText(R.id.tv_status, "待配送");
                            tv_status.setTextColor(Color.parseColor("#FF982A"));
                            // The hidden button's text is left unchanged here; it cannot be
                            // clicked while GONE, and the next bind that shows it sets a fresh
                            // label.
                            holder.setVisibility(R.id.tv_del, View.GONE);
                            holder.setVisibility(R.id.tv_write_off, View.VISIBLE);
                            holder.setText(R.id.tv_write_off, "开始配送");
                            break;
                        case 2:
                            holder.setText(R.id.tv_status, "配送中");
                            tv_status.setTextColor(Color.parseColor("#FF982A"));
                            holder.setVisibility(R.id.tv_del, View.GONE);
                            holder.setVisibility(R.id.tv_write_off, View.VISIBLE);
                            holder.setText(R.id.tv_write_off, "已送达");
                            break;
                        case 3:
                            holder.setText(R.id.tv_status, "待结算");
                            // Actionable states use #FF982A for the status text and finished
                            // states use #999999.
                            tv_status.setTextColor(Color.parseColor("#999999"));
                            holder.setVisibility(R.id.tv_del, View.VISIBLE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            holder.setText(R.id.tv_del, "删除订单");
                            break;
                        case 4:
                            holder.setText(R.id.tv_status, "已结算");
                            tv_status.setTextColor(Color.parseColor("#999999"));
                            holder.setVisibility(R.id.tv_del, View.VISIBLE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            holder.setText(R.id.tv_del, "删除订单");
                            break;
                    }
                } else {
                    // Orders that are neither under cancel audit nor in state 1 are labelled from
                    // state alone; only completed, cancelled and expired orders get the delete
                    // button.
                    switch (payState) {
                        case 0:
                            holder.setText(R.id.tv_status, "待支付");
                            tv_status.setTextColor(Color.parseColor("#FF982A"));
                            holder.setVisibility(R.id.tv_del, View.GONE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            break;
                        case 1:
                            holder.setText(R.id.tv_status, "待核销");
                            tv_status.setTextColor(Color.parseColor("#FF982A"));
                            holder.setVisibility(R.id.tv_del, View.GONE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            holder.setText(R.id.tv_write_off, "核销");
                            break;
                        case 2:
                            holder.setText(R.id.tv_status, "已完成");
                            tv_status.setTextColor(Color.parseColor("#999999"));
                            holder.setVisibility(R.id.tv_del, View.VISIBLE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            holder.setText(R.id.tv_del, "删除订单");
                            break;
                        case 3:
                            holder.setText(R.id.tv_status, "已取消");
                            tv_status.setTextColor(Color.parseColor("#999999"));
                            holder.setVisibility(R.id.tv_del, View.VISIBLE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            holder.setText(R.id.tv_del, "删除订单");
                            break;
                        case 4:
                            holder.setText(R.id.tv_status, "已过期");
                            tv_status.setTextColor(Color.parseColor("#999999"));
                            holder.setVisibility(R.id.tv_del, View.VISIBLE);
                            holder.setVisibility(R.id.tv_write_off, View.GONE);
                            holder.setText(R.id.tv_del, "删除订单");
                            break;
                    }

                }
                // The amount is shown with two decimals, so 12.5 appears as "12.50"; String.format
                // follows the default locale for the decimal mark.
                holder.setText(R.id.tv_price, String.format("%.2f", Float.valueOf(bean.getPayMoney())));
                // More than one sub-item switches the card to a horizontal list of thumbnails; one
                // sub-item shows a single image and name in ll_content.
                if (bean.getSonList().size() > 1) {
                    holder.setVisibility(R.id.ll_content, View.GONE);
                    holder.setVisibility(R.id.ll_recycler, View.VISIBLE);
                    QyRecyclerView recyclerView = holder.getView(R.id.recycler);
                    // A new ChildAdapter is built on every bind and carries the order id and type,
                    // so a thumbnail tap opens the same details screen as tapping the card.
                    ChildAdapter adapter = new ChildAdapter(getActivity(), bean.getId(), bean.getType());
                    recyclerView.setAdapter(adapter);

                    adapter.setData(bean.getSonList());
                } else {
                    holder.setVisibility(R.id.ll_content, View.VISIBLE);
                    holder.setVisibility(R.id.ll_recycler, View.GONE);
                    // This branch reads element 0 of the sub-list, so it expects at least one
                    // sub-item; the image path is relative and is joined to Api.HOST to form the
                    // URL.
                    holder.setImage(R.id.im_goods, Api.HOST + bean.getSonList().get(0).getImg());
                    holder.setText(R.id.tv_goods_name, bean.getSonList().get(0).getSpuName());
                }

                // The click handler picks the action from the label currently on the button, so
                // the text set in the bind code is the action key; a label changed in one place
                // must be changed in both.
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView textView = holder.getView(R.id.tv_del);
                        if (textView.getText().toString().equals("删除订单")) {
                            // Every tv_del action asks for confirmation through WarningDialog
                            // first, and the request runs only from the dialog's onEvent.
                            WarningDialog.Show(getActivity(), "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                                @Override
                                public void onEvent() {
                                    delOrder(bean.getId());
                                }
                            });
                        } else if (textView.getText().toString().equals("拒绝取消")) {
                            WarningDialog.Show(getActivity(), "系统提示", "是否拒绝该申请？", new WarningDialog.OnEventListener() {
                                @Override
                                public void onEvent() {
                                    // Refusing a cancel request sends audit type "2"; agreeing
                                    // sends "1" from the write-off button below.
                                    orderAuditCancel(bean.getId(), "2");
                                }
                            });
                        } else if (textView.getText().toString().equals("取消订单")) {
                            WarningDialog.Show(getActivity(), "系统提示", "是否取消该订单？", new WarningDialog.OnEventListener() {
                                @Override
                                public void onEvent() {
                                    ordersCancel(bean.getId());
                                }
                            });
                        }

                    }
                });
                // The tv_write_off actions run at once, without a confirmation dialog; a label
                // that matches none of the four texts does nothing.
                holder.setOnClickListener(R.id.tv_write_off, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView textView = holder.getView(R.id.tv_write_off);
                        if (textView.getText().toString().equals("同意取消")) {
                            orderAuditCancel(bean.getId(), "1");
                        } else if (textView.getText().toString().equals("接受订单")) {
                            ordersReceive(bean.getId()); //待接单的 接受
                        } else if (textView.getText().toString().equals("开始配送")) {
                            orderDelivery(bean.getId()); // 待配送 -》配送中
                        } else if (textView.getText().toString().equals("已送达")) {
                            orderArrive(bean.getId()); //送达
                        }
                    }
                });
                // Set-meal and activity-meal orders open SetmealOrderDetailsActivity and every
                // other type opens GoodsOrderDetailsActivity, each given the order id under "id";
                // ChildAdapter repeats the same choice for thumbnail taps.
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bean.getType().equals("setMeal") || bean.getType().equals("activityMeal")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                        }
                    }
                });
            }
        });

        // Pull-to-refresh reloads page 1 through getPageData(false), keeping the list on screen
        // instead of switching to the loading view.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPageData(false);
            }
        });
        // Each load more asks for the next page; the failure rollback in getPageData keeps a
        // failed page from being skipped.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getPageData(true);
            }
        });


    }

    @Override
    public void onRetry() {
        // Retry from the base fragment's error screen restarts from page 1 with the full loading
        // screen.
        initPageData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops refresh events from reaching an instance whose views are gone,
        // which would otherwise run initPageData against a destroyed layout.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner, not static, so its click handler can call the enclosing fragment's mystartActivity;
     * it binds its own rows by registering itself as the binder.
     */
    public class ChildAdapter extends QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean.SonListBean> implements OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean.SonListBean> {
        private String orderId;
        private String orderType;

        /**
         * The order id and type are captured per parent row, because the sub-item beans are not
         * used to build the navigation target.
         */
        public ChildAdapter(Context mContext, String orderId, String type) {
            super(mContext, R.layout.order_child_item_layout);
            setOnRecyclerViewItemBindView(this);
            this.orderId = orderId;
            this.orderType = type;
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean.SonListBean bean, int position) {
            // Only the image is bound for each sub-item; the URL is Api.HOST followed by the
            // sub-item's img path.
            holder.setImage(R.id.item_iamge, Api.HOST + bean.getImg());
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (orderType.equals("setMeal") || orderType.equals("activityMeal")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", orderId);
                        DistributionOrderListFragment.this.mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", orderId);
                        DistributionOrderListFragment.this.mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                    }
                }
            });
        }
    }

    /**
     * Deletes one order; this and the other action methods share one pattern: a submit overlay
     * opens when the request starts and closes with a success flag when the result arrives.
     */
    private void delOrder(String orderId) {
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .delOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The listener is passed to showSubmit in onSubscribe, before any result
                        // can arrive; on a true flag it posts UPDATE_ORDER_COUNT and all four list
                        // refresh messages.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean successOrFail) {
                                if (successOrFail) {
                                    // Posting every refresh constant reloads all tabs, since an
                                    // action can move an order from one tab's filter into
                                    // another's.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // closeSubmit(true) is reached only for a 200 status in the body; any
                        // other status shows the server message and closes with false, so no
                        // refresh is posted.
                        if (submitEntity.getStatus() != 200) {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        } else {
                            closeSubmit(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors also close with false, so the lists stay as they are
                        // and nothing is posted.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Answers a pending cancel request for one order; auditType is "1" when the merchant agrees
     * and "2" when they refuse, as sent by the two button handlers.
     */
    private void orderAuditCancel(String orderId, String auditType) {
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .orderAuditCancel(orderId, auditType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean successOrFail) {
                                if (successOrFail) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() != 200) {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        } else {
                            closeSubmit(true);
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

    /**
     * Cancels an order that is still awaiting acceptance, sent only after the cancel-order
     * confirmation dialog.
     */
    private void ordersCancel(String orderId) {
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .ordersCancel(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean successOrFail) {
                                if (successOrFail) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() != 200) {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        } else {
                            closeSubmit(true);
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

    /**
     * Accepts an order awaiting acceptance; after success the refreshed lists show it with the
     * start-delivery button.
     */
    private void ordersReceive(String orderId) {
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .ordersReceive(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean successOrFail) {
                                if (successOrFail) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() != 200) {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        } else {
                            closeSubmit(true);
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

    /**
     * Moves an order from awaiting delivery to in delivery; the refresh then moves it between the
     * tabs with types 1 and 2 by their delivery-state filters.
     */
    private void orderDelivery(String orderId) {
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .orderDelivery(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean successOrFail) {
                                if (successOrFail) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() != 200) {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        } else {
                            closeSubmit(true);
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

    /**
     * Marks an in-delivery order as delivered; success posts the same count update and four
     * refresh messages as every other action.
     */
    private void orderArrive(String orderId) {
        mNetWorkManager
                .retrofit
                .create(OrderInterface.class)
                .orderArrive(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean successOrFail) {
                                if (successOrFail) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() != 200) {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        } else {
                            closeSubmit(true);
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

}
