/*
 * Shows a shop's wallet: an income figure passed in by the caller, and a paged list of wallet
 * records that can be filtered by order type, refreshed, extended, opened and deleted. The income
 * figure and title come from the intent, and the title can limit the list to the current day. The
 * first load asks for the shop info and then the first page of records. It keeps the fetched
 * balance for the withdraw screen. Pull-to-refresh and load-more share the page counter and type
 * filter. Returning from a detail or withdraw screen with the matching result code reloads the
 * first page, and a confirmed delete removes its row once the server accepts it.
 */
package com.obnoria.fantuanstore.activity.index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.MoneyShopInfoEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.WalletEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.util.TimeUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends QyBaseActivity implements View.OnClickListener {


    private RelativeLayout re_title_bar;
    private LinearLayout ll_head;
    private ImageView im_back, im_baozheng;
    private TextView tv_balance;
    private TextView tv_reflect;
    private RadioGroup rg_menu;
    private TextView tv_title;
    private TextView tv_income_title;
    private QyRecyclerView recycler;
    /**
     * Row source for the list: the first page replaces its data, each load-more page is appended,
     * and a row is removed by index after a successful delete.
     */
    private QyRecyclerviewAdapter<WalletEntity.DataBean.ListBean> adapter;

    private NetWorkManager mNetWorkManager;
    private SmartRefreshLayout refresh_layout;

    /**
     * Caller-supplied title from the intent, or null; it sets the header text and, when it is the
     * today-income label, adds a same-day time window to every list request.
     */
    private String title;
    /**
     * Figure shown in the big balance text; 0 when the intent carries no "income" extra. It is
     * never overwritten by the fetched shop balance.
     */
    private float income;
    /**
     * One-based number of the last page requested. initPageData and refresh reset it to 1, and
     * load-more raises it.
     */
    private int pageIndex = 1;
    /**
     * Shop balance from the shop-info response in initPageData, handed to the withdraw screen; it
     * stays 0 until that response arrives and is not updated by pull-to-refresh.
     */
    private float balance;
    /**
     * Server-side filter for the record list; null means all records, and then no "type" parameter
     * is sent at all.
     */
    private String type;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {


        // Both extras are optional: a missing title leaves the layout's header text, and a missing
        // income falls back to 0.
        title = getIntent().getStringExtra("title");
        income = getIntent().getFloatExtra("income", 0);

        re_title_bar = findViewById(R.id.re_title_bar);
        tv_title = findViewById(R.id.tv_title);


        setStateBarTranslucent(re_title_bar, false);
        re_title_bar = findViewById(R.id.re_title_bar);
        ll_head = findViewById(R.id.ll_head);
        setOffsetView(ll_head);

        im_back = findViewById(R.id.im_back);
        tv_balance = findViewById(R.id.tv_balance);
        tv_reflect = findViewById(R.id.tv_reflect);
        rg_menu = findViewById(R.id.rg_menu);
        im_baozheng = findViewById(R.id.im_baozheng);
        tv_income_title = findViewById(R.id.tv_income_title);
        recycler = findViewById(R.id.recycler);

        adapter = new QyRecyclerviewAdapter<>(this, R.layout.wallet_item_layout);
        recycler.setAdapter(adapter);

        refresh_layout = findViewById(R.id.refresh_layout);
        mNetWorkManager = NetWorkManager.getInstance(this);

        // Two decimals via the default locale, so an income of 12.5 shows as 12.50, with the
        // decimal mark the device locale uses.
        tv_balance.setText( String.format("%.2f", income));
        // Selects the all-records tab so the radio state matches the initial null type filter.
        rg_menu.check(R.id.rb_all);

        // The null check guards both the header text and the equals call; only the exact
        // today-income label also changes the income caption.
        if (title != null) {
            tv_title.setText(title);
            if (title.equals("今日收益")) {
                tv_income_title.setText("今日收益(元）");
            }
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_reflect.setOnClickListener(this);
        im_baozheng.setOnClickListener(this);

        // Each tab stores its filter value and then reloads from page 1 with the shop info; an id
        // not listed here changes nothing.
        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        type=null;
                        initPageData();
                        break;
                    case R.id.rb_secKill:
                        type="secKill";
                        initPageData();
                        break;
                    case R.id.rb_setMeal:
                        type="setMeal";
                        initPageData();
                        break;
                    case R.id.rb_twoGroup:
                        type="twoGroup";
                        initPageData();
                        break;
                    case R.id.rb_unline:
                        type="unLine";
                        initPageData();
                        break;
                }
            }
        });

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<WalletEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder viewHolder, WalletEntity.DataBean.ListBean bean, int position) {
                viewHolder.setText(R.id.tv_order_no, "NO." + bean.getNumber());
                viewHolder.setText(R.id.tv_time, bean.getCreateTime());
                // This local is the record's own type, not the activity's filter field, and the
                // switch below and the click handler read it.
                String type = bean.getType();

                TextView tv_type = viewHolder.getView(R.id.tv_type);
                // Picks the icon, label text and label color per record type; a type not listed
                // leaves the row's icon, label and color untouched.
                switch (type) {
                    case "orderBack":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_spdd);
                        viewHolder.setText(R.id.tv_type, "订单返利");
                        tv_type.setTextColor(Color.parseColor("#FF7459"));
                        break;
                    case "extend":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_xxsk);
                        viewHolder.setText(R.id.tv_type, "推广收益");
                        tv_type.setTextColor(Color.parseColor("#FF982A"));
                        break;
                    case "extract":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_txsq);
                        viewHolder.setText(R.id.tv_type, "提现申请");
                        tv_type.setTextColor(Color.parseColor("#5298FF"));
                        break;
                    case "order":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_spdd);
                        viewHolder.setText(R.id.tv_type, "订单收益");
                        tv_type.setTextColor(Color.parseColor("#FF7459"));
                        break;
                    case "unLine":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_spdd);
                        viewHolder.setText(R.id.tv_type, "线下订单");
                        tv_type.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case "delivery":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_xxsk);
                        viewHolder.setText(R.id.tv_type, "配送订单");
                        tv_type.setTextColor(Color.parseColor("#FF982A"));
                        break;
                    case "twoGroup":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_spdd);
                        viewHolder.setText(R.id.tv_type, "拼团订单");
                        tv_type.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case "setMeal":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_spdd);
                        viewHolder.setText(R.id.tv_type, "套餐订单");
                        tv_type.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case "secKill":
                        viewHolder.setImage(R.id.im_flag, R.drawable.icon_spdd);
                        viewHolder.setText(R.id.tv_type, "秒杀订单");
                        tv_type.setTextColor(Color.parseColor("#FF7459"));
                        break;
                }
                // Records tied to an order show a plus sign and the shop's added balance from that
                // order; others show the raw money value by string concatenation, so 5.0 appears
                // as 5.0.
                if (bean.getOrderInfo() != null) {
                    viewHolder.setText(R.id.tv_moeny, "+" + bean.getOrderInfo().getShopAddBalance());
                } else {
                    viewHolder.setText(R.id.tv_moeny, bean.getMoney() + "");
                }

                // Captured so the delete button can close the swiped-open menu before the
                // confirmation dialog appears.
                SwipeMenuLayout swipe_menu = viewHolder.getView(R.id.swipe_menu);
                viewHolder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipe_menu.smoothClose();
                        WarningDialog.Show(WalletActivity.this, "系统提示", "是否删除该记录?", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // The position is read when the user confirms, not when the row
                                // was bound, so it reflects where the row sits at that moment;
                                // deleteItem removes that index only after the server accepts the
                                // delete.
                                deleteItem(bean.getId(), viewHolder.getLayoutPosition());
                            }
                        });
                    }
                });

                viewHolder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Withdrawal records open their withdrawal details. Every other record is
                        // routed by the type of its order info; a record without order info opens
                        // nothing.
                        if (type.equals("extract")) {
                            //提现
                            Bundle objBundle = new Bundle();
                            objBundle.putSerializable("info", bean.getExtractInfo());
                            mystartActivity(WithdrawDetailsActivity.class, objBundle);

                        } else if (bean.getOrderInfo() != null) {
                            // This inner local shadows the record type and holds the order's type
                            // instead: offline orders go to their detail screen, "member" orders
                            // to goods order details, and any other order type to the set-meal
                            // details.
                            String type = bean.getOrderInfo().getType();
                            if (type.equals("unLine")) {
                                //线下订单
                                Bundle bundle = new Bundle();
                                bundle.putString("id", bean.getObjId());
                                // The list is reloaded from page 1 only when the returned result
                                // code also equals the request code, so closing the detail screen
                                // with any other result keeps the current list.
                                mystartActivityForResult(UnLineOrderDetailsActivity.class, bundle, 133, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if (requestCode == 133 && resultCode == 133) {
                                            initPageData();
                                        }
                                    }
                                });

                            } else if (type.equals("member")) {
                                //商品订单
                                Bundle bundle = new Bundle();
                                bundle.putString("id", bean.getObjId());
                                mystartActivityForResult(GoodsOrderDetailsActivity.class, bundle, 134, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if (requestCode == 134 && resultCode == 134) {
                                            initPageData();
                                        }
                                    }
                                });


                            } else {
                                //套餐订单
                                Bundle bundle = new Bundle();
                                bundle.putString("id", bean.getObjId());
                                mystartActivityForResult(SetmealOrderDetailsActivity.class, bundle, 135, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if (requestCode == 135 && resultCode == 135) {
                                            initPageData();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

        });

        // Pull-to-refresh asks only for page 1 of the records; unlike initPageData it skips the
        // shop-info call and the loading state, so the stored balance is not updated here.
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
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initPageData();
    }

    /**
     * Full reload used for the first load, tab changes, retries and returns from other screens: it
     * resets the page counter, builds the query and chains the shop-info request in front of the
     * first wallet page.
     */
    private void initPageData() {
        pageIndex = 1;
        final Map<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        // Every page request asks for 10 records; the same size is used by getPageData so appended
        // pages line up.
        map.put("pageSize", "10");
        if(!TextUtils.isEmpty(type)){
            map.put("type",type);
        }
        // The window is the day string TimeUtil returns for the pattern, with 00:00:00 and
        // 23:59:59 appended, so it spans that whole day.
        if ("今日收益".equals(title)) {
            map.put("minTime", TimeUtil.getCurrentDay("yyyy/MM/dd") + " 00:00:00");
            map.put("maxTime", TimeUtil.getCurrentDay("yyyy/MM/dd") + " 23:59:59");
        }
        final HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        // Load the shop balance first, then the wallet records
        home.getShopInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MoneyShopInfoEntity, ObservableSource<WalletEntity>>() {
                    @Override
                    public ObservableSource<WalletEntity> apply(MoneyShopInfoEntity info) throws Exception {
                        // Because observeOn sits before flatMap, this assignment runs on the main
                        // thread, and the onClick handler reads the same field there; the wallet
                        // request itself is moved back to the io scheduler.
                        balance = info.getData().getBalance();
                        return home.getWallet(map).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state covers both requests, since the chain is subscribed
                        // once for shop info and wallet together.
                        showLoading();
                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {
                        // Status 200 is treated as success; an empty or missing list shows the
                        // empty state while the adapter still receives the list, and any other
                        // status shows the error state with the server message.
                        if (walletEntity.getStatus() == 200) {
                            if (walletEntity.getData().getList() != null && walletEntity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            adapter.setData(walletEntity.getData().getList());

                        } else {
                            showError();
                            ToastUtils.showToast(walletEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure of either request lands here; if the shop-info call fails, the
                        // wallet request is never sent and the balance keeps its previous value.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Loads one page for pull-to-refresh (false) or load-more (true), using the current type
     * filter and the same optional day window as initPageData.
     */
    private void getPageData(final boolean isLoadMore) {
        if (isLoadMore) {
            // The page number is raised before the request is sent and lowered again when it
            // fails. For example, with two pages loaded the next request asks for pageNum 3.
            pageIndex++;
        } else {
            pageIndex = 1;

        }
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        if(!TextUtils.isEmpty(type)){
            map.put("type",type);
        }
        if ("今日收益".equals(title)) {
            map.put("minTime", TimeUtil.getCurrentDay("yyyy/MM/dd") + " 00:00:00");
            map.put("maxTime", TimeUtil.getCurrentDay("yyyy/MM/dd") + " 23:59:59");
        }

        HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.getWallet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {
                        if (walletEntity.getStatus() == 200) {
                            // Both indicators are finished whichever gesture started the request,
                            // since only one of them is running at a time.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (walletEntity.getData().getList() != null && walletEntity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                // An empty load-more page keeps the current rows and view state;
                                // only an empty first page switches to the empty state.
                                if (!isLoadMore) {
                                    showEmptyData();

                                }
                            }

                            if (isLoadMore) {
                                adapter.addData(walletEntity.getData().getList());
                            } else {
                                adapter.setData(walletEntity.getData().getList());
                            }
                        } else {
                            // Undoing the increment means the next load-more retries the same
                            // page: after page 3 fails the counter is back at 2, and the next
                            // attempt asks for 3 again.
                            if (isLoadMore) {
                                pageIndex--;
                            }
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            showError();
                            ToastUtils.showToast(walletEntity.getMsg(), Toast.LENGTH_LONG);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isLoadMore) {
                            pageIndex--;
                        }
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        // Unlike a refused status, a transport failure shows the network error
                        // state even during load-more, after restoring the page counter.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Handles the back arrow, the withdraw text and the deposit icon, all registered in
     * addListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_reflect:
                Bundle objBundle = new Bundle();
                // Passes the balance from the last shop-info response, which is 0 if that response
                // has not arrived yet.
                objBundle.putFloat("balance", balance);
                mystartActivityForResult(WithdrawActivity.class, objBundle, 133, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 133 && resultCode == 133) {
                            // A withdraw screen that returns result code 133 triggers a full
                            // reload, which also fetches the shop info again so the stored balance
                            // follows the withdrawal.
                            initPageData();
                        }
                    }
                });
                break;
            case R.id.im_baozheng:
                mystartActivity(BondActivity.class);
                break;
        }
    }

    /**
     * Reloads through initPageData, so a retry fetches the shop info as well as page 1 with the
     * current filter.
     */
    @Override
    public void onRetry() {
        initPageData();
    }


    /**
     * Sends the delete for one record id and removes the row at the given adapter position only
     * when the submit callback reports success.
     */
    private void deleteItem(String id, final int position) {
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        homeInterface.delBalance(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The removal is tied to the submit callback registered here, so the row
                        // stays in the list until closeSubmit is called with true.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    adapter.removeItem(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // Status 200 closes the submit state as a success, which leads to the row
                        // removal; any other status closes it as failed and shows the server
                        // message.
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure also closes the submit state as failed, so the row is
                        // kept and only the generic network tip is shown.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
