/*
 * Shows one page of the order list: orders fetched from the server in pages of ten, filtered by a
 * type string and an optional state, with pull-to-refresh, load-more, and per-order delete and
 * write-off actions. The factory stores state and type in the arguments, initView reads them back
 * and sets up the list, and initData starts the first load through initPageData. Later pages come
 * through getPageData, which shares the pageIndex counter with initPageData. After a successful
 * delete or write-off, three refresh messages go out over EventBus, and OnEvent reloads only the
 * fragment whose state matches the message. Tapping an order opens one of two detail screens,
 * chosen by the order's type.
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The base fragment drives the lifecycle hooks below; initData and addListener both use fields
 * that initView assigns, so initView has to run before either of them.
 */
public class OrderListFragment extends QyBaseFragment {

    private SmartRefreshLayout refresh_layout;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * One-based number of the last page requested; both loaders reset it to 1, and load-more
     * raises it by one before each request.
     */
    private int pageIndex = 1;

    // 0 means no state filter
    private int state;
    /**
     * Sent unchanged as the "type" request parameter, so unlike state it goes into every list
     * request.
     */
    private String type;

    /**
     * Puts state and type into the arguments Bundle instead of constructor fields, so the values
     * are still there when Android recreates the fragment; initView reads them back under the same
     * keys.
     */
    public static OrderListFragment getInstantiate(int state,String type){
        Bundle bundle = new Bundle();
        bundle.putInt("state",state);
        bundle.putString("type",type);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_order_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        recycler = contentView.findViewById(R.id.recycler);
        // The adapter starts empty and only gets its bind callback in addListener; rows come from
        // the list requests.
        adapter = new QyRecyclerviewAdapter<>(getActivity(),R.layout.order_goods_item_layout);
        recycler.setAdapter(adapter);

        // getArguments() is non-null only when the fragment was built through getInstantiate; a
        // fragment constructed directly would throw a NullPointerException here.
        state = getArguments().getInt("state");
        type = getArguments().getString("type");

        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);

        refresh_layout = contentView.findViewById(R.id.refresh_layout);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    /**
     * Full reload from page 1 that shows the base fragment's loading state while it runs; used for
     * the first load, for retry and for EventBus refreshes, whereas the pull gestures go through
     * getPageData.
     */
    private void initPageData(){
        pageIndex = 1;

        Map<String, String> params = new HashMap<>();
        params.put("pageNum",""+pageIndex);
        // Page size matches the one getPageData sends, so page numbers mean the same thing in both
        // loaders.
        params.put("pageSize","10");
        params.put("type",type);
        if (state != 0)
            params.put("stateStr",""+state);

        mNetWorkManager.retrofit.create(OrderInterface.class)
                .getOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderListEntity entity) {
                        // A status of 200 counts as success; any other status shows the server's
                        // message and switches to the error state.
                        if (entity.getStatus() == 200){
                            if (entity.getData().getList().size() > 0){
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            // setData runs even for an empty list, so the rows from an earlier
                            // load are replaced rather than kept under the empty view.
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
     * Pull-to-refresh and load-more loader. A refresh resets to page 1. Load-more advances first,
     * so for example page 3 is requested after pages 1 and 2 were shown. A failed load-more steps
     * pageIndex back, so the next attempt asks for the failed page again.
     */
    private void getPageData(boolean isLoadMore){
        if (isLoadMore)
            pageIndex ++;
        else
            pageIndex = 1;

        Map<String, String> params = new HashMap<>();
        params.put("pageNum",""+pageIndex);
        params.put("pageSize","10");
        params.put("type",type);
        if (state != 0)
            params.put("stateStr",""+state);

        mNetWorkManager.retrofit.create(OrderInterface.class)
                .getOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OrderListEntity entity) {
                        // The same observer serves both gestures, so both the refresh and the
                        // load-more indicators are closed, which covers whichever one started the
                        // request.
                        if (entity.getStatus() == 200){
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (entity.getData().getList().size() > 0){
                                showContent();
                                // A refresh replaces the rows while load-more appends; for
                                // example, ten rows on page 1 plus four on page 2 leave fourteen
                                // rows.
                                if (isLoadMore)
                                    adapter.addData(entity.getData().getList());
                                else
                                    adapter.setData(entity.getData().getList());
                            } else {
                                // An empty page after load-more just means no more orders, so the
                                // rows already shown stay and the empty view appears only for an
                                // empty first page.
                                if (!isLoadMore)
                                    showEmptyData();
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            // Example: if load-more for page 2 fails, pageIndex drops back to 1,
                            // and the next load-more raises it to 2 and requests that page again.
                            if (isLoadMore)
                                pageIndex --;
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        if (isLoadMore)
                            pageIndex --;
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Refresh messages are matched to tabs by state: message 1 reloads the state 0 tab, message 2
     * the state 1 tab and message 3 the state 2 tab. A fragment with any other state ignores all
     * three messages.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg){
        if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_1 && state == 0){
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_2 && state == 1){
            initPageData();
        } else if (msg.getAction() == Contents.REFRESH_ORDER_MANAGER_GOODS_3 && state == 2){
            initPageData();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first page is loaded with the loading screen, not through the pull-to-refresh
        // header.
        initPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        // Binds one order row: status label and color, formatted price, the goods area, and click
        // handlers for delete, write-off and opening details.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean bean, int position) {
                holder.setText(R.id.tv_order_no,"订单号:" +bean.getOrderNo());

                TextView status = holder.getView(R.id.tv_status);
                // States 0 to 5 each set their own label; only 2, 3 and 4 show the delete button,
                // and states 2 to 5 share the second color.
                switch (bean.getState()){
                    case 0:
                        holder.setText(R.id.tv_status,"待支付");
                        status.setTextColor(Color.parseColor("#FF982A"));
                        holder.setVisibility(R.id.tv_del,View.GONE);
                        holder.setVisibility(R.id.tv_write_off,View.GONE);
                        break;
                    case 1:
                        holder.setText(R.id.tv_status,"待核销");
                        status.setTextColor(Color.parseColor("#FF982A"));
                        holder.setVisibility(R.id.tv_del,View.GONE);
                        holder.setVisibility(R.id.tv_write_off,View.GONE);
                        break;
                    case 2:
                        holder.setText(R.id.tv_status,"已完成");
                        status.setTextColor(Color.parseColor("#999999"));
                        holder.setVisibility(R.id.tv_del,View.VISIBLE);
                        holder.setVisibility(R.id.tv_write_off,View.GONE);
                        break;
                    case 3:
                        holder.setText(R.id.tv_status,"已取消");
                        status.setTextColor(Color.parseColor("#999999"));
                        holder.setVisibility(R.id.tv_del,View.VISIBLE);
                        holder.setVisibility(R.id.tv_write_off,View.GONE);
                        break;
                    case 4:
                        holder.setText(R.id.tv_status,"已过期");
                        status.setTextColor(Color.parseColor("#999999"));
                        holder.setVisibility(R.id.tv_del,View.VISIBLE);
                        holder.setVisibility(R.id.tv_write_off,View.GONE);
                        break;
                    case 5:
                        holder.setText(R.id.tv_status,"待拼团");
                        status.setTextColor(Color.parseColor("#999999"));
                        holder.setVisibility(R.id.tv_del,View.GONE);
                        holder.setVisibility(R.id.tv_write_off,View.GONE);
                        break;
                }

                // payMoney arrives as a string and must parse as a float; for example "12.5" is
                // shown as "12.50".
                holder.setText(R.id.tv_price, String.format("%.2f",Float.valueOf(bean.getPayMoney())));

                // An order with one goods item shows a single row with image and name; with more
                // than one it shows a horizontal list of images instead; with an empty list
                // neither branch runs.
                if (bean.getSonList().size() > 0){
                    if (bean.getSonList().size() > 1){
                        holder.setVisibility(R.id.ll_content,View.GONE);
                        holder.setVisibility(R.id.ll_recycler,View.VISIBLE);
                        QyRecyclerView recycler = holder.getView(R.id.recycler);
                        // A new child adapter is built on every bind and carries this order's id
                        // and type, so a tap on any image opens the parent order's details.
                        ChildAdapter adapter = new ChildAdapter(getActivity(),position,bean.getId(),bean.getType());
                        recycler.setAdapter(adapter);
                        adapter.setData(bean.getSonList());
                    } else {
                        holder.setVisibility(R.id.ll_content,View.VISIBLE);
                        holder.setVisibility(R.id.ll_recycler,View.GONE);
                        // Image paths are relative, so the host prefix is added before loading.
                        holder.setImage(R.id.im_goods, Api.HOST + bean.getSonList().get(0).getImg());
                        holder.setText(R.id.tv_goods_name,bean.getSonList().get(0).getSpuName());
                    }
                }

                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion only happens after the user confirms in the dialog.
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                delOrder(bean.getId());
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.tv_write_off, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WarningDialog.Show(getActivity(), "系统提示", "是否核销该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // Write-off also waits for confirmation and then follows the same
                                // submit-and-refresh flow as delete.
                                ordersWriteOff(bean.getId());
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "setMeal" and "activityMeal" order types open the set-meal detail
                        // screen, and every other type opens the goods detail screen; both receive
                        // the order id under "id".
                        if (bean.getType().equals("setMeal") || bean.getType().equals("activityMeal")){
                            Bundle bundle = new Bundle();
                            bundle.putString("id",bean.getId());
                            mystartActivity(SetmealOrderDetailsActivity.class,bundle);
                        } else {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("id",bean.getId());
                            mystartActivity(GoodsOrderDetailsActivity.class,bundle1);
                        }
                    }
                });
            }
        });
        // Pull-down reloads from page 1, while pulling up at the end asks for the next page; both
        // use the refresh header instead of the loading screen.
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
    public void onRetry() {
        // Retry from the error view restarts at page 1 with the loading screen, whatever page had
        // failed.
        initPageData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the register in initView, so a destroyed view no longer
        // receives refresh messages.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the base fragment's submit state when the request is subscribed and closes it with the
     * outcome once it is known; the listener given to showSubmit posts the refresh messages only
     * on success.
     */
    private void delOrder(String id){
        mNetWorkManager.retrofit.create(OrderInterface.class)
                .delOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    // All three messages are posted because the order can appear
                                    // on more than one tab, for example the state 0 tab, which has
                                    // no state filter, and the tab for its own state.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            closeSubmit(true);
                        } else {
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

    /**
     * Same flow as delOrder but calls the write-off endpoint; after success, every tab whose state
     * matches one of the three messages reloads from page 1.
     */
    private void ordersWriteOff(String orderId){
        mNetWorkManager.retrofit.create(OrderInterface.class)
                .ordersWriteOff(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            closeSubmit(true);
                        } else {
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

    /**
     * Adapter for the image strip shown when an order has more than one goods item; it binds only
     * each item's image and sends every tap to the parent order's detail screen.
     */
    public class ChildAdapter extends QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean.SonListBean>
        implements OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean.SonListBean>{

        private int itemPosition;
        private String orderId;
        private String orderType;

        public ChildAdapter(Context context,int itemPosition,String orderId,String orderType) {
            super(context, R.layout.order_child_item_layout);
            // The adapter acts as its own bind callback, so no outside code has to set one.
            setOnRecyclerViewItemBindView(this);
            this.itemPosition = itemPosition;
            this.orderId = orderId;
            this.orderType = orderType;
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean.SonListBean bean, int position) {
            holder.setImage(R.id.item_iamge,Api.HOST + bean.getImg());
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same type rule as the order row, so tapping the image strip and
                    // tapping a single-item row open the same screen.
                    if (orderType.equals("setMeal") || orderType.equals("activityMeal")){
                        Bundle bundle = new Bundle();
                        bundle.putString("id",orderId);
                        mystartActivity(SetmealOrderDetailsActivity.class,bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id",orderId);
                        mystartActivity(GoodsOrderDetailsActivity.class,bundle);
                    }
                }
            });
        }
    }
}
