/*
 * Shows a shop's wallet: the current balance above a paged list of withdrawal and order-income
 * records, with pull-to-refresh, load-more and swipe-to-delete. A full reload (initPageData) first
 * fetches the shop info, stores the balance that the withdraw button checks, and then chains the
 * first page of records onto it. Refresh and load-more (getPageData) fetch only records and move
 * pageIndex, which both paths share. Tapping a row opens a withdrawal or order detail screen
 * chosen by the record type. Returning from an order detail screen or from the withdraw screen
 * with the matching result code triggers a full reload, and deleting a row removes it only after
 * the server reports success.
 */
package com.obnoria.fantuanstore.activity.index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills in the base activity's hooks for layout, views, listeners and data, and handles its own
 * header and button clicks through onClick.
 */
public class WithdrawListActivity extends QyBaseActivity implements View.OnClickListener{

    private TextView tv_confirm;
    private RelativeLayout re_title_bar;
    private LinearLayout ll_head;
    private ImageView im_back;
    private TextView tv_balance;
    private TextView tv_reflect;
    private ImageView im_baozheng;
    private QyRecyclerView recycler;
    /**
     * Rows are the list beans of a WalletEntity response, bound by the item-bind callback set in
     * addListener.
     */
    private QyRecyclerviewAdapter<WalletEntity.DataBean.ListBean> adapter;
    private LinearLayout ll_bottom;
    private SmartRefreshLayout refresh_layout;

    /**
     * Last balance from the shop info; a float field starts at 0, so the withdraw button is
     * refused until a full reload has stored a positive value.
     */
    private float balance;
    private NetWorkManager mNetWorkManager;
    private String type;

    /**
     * One-based page number for the records request; a full reload or a refresh resets it to 1,
     * and load-more moves it forward.
     */
    private int pageIndex=1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_withdraw_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar,false);
        re_title_bar = findViewById(R.id.re_title_bar);
        ll_head = findViewById(R.id.ll_head);
        ll_bottom = findViewById(R.id.ll_bottom);
        tv_confirm = findViewById(R.id.tv_confirm);
        setOffsetView(ll_head);
        im_back = findViewById(R.id.im_back);
        tv_balance = findViewById(R.id.tv_balance);
        tv_reflect = findViewById(R.id.tv_reflect);
        im_baozheng = findViewById(R.id.im_baozheng);
        recycler = findViewById(R.id.recycler);
        // The adapter inflates wallet_item_layout for each row; what goes into each row is set
        // later in addListener.
        adapter=new QyRecyclerviewAdapter<>(this, R.layout.wallet_item_layout);
        recycler.setAdapter(adapter);
        refresh_layout = findViewById(R.id.refresh_layout);

        mNetWorkManager = NetWorkManager.getInstance(this);

        // This value is never read; each row uses its own type from the bean.
        type = "unLine";

        initPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tv_confirm.setOnClickListener(this);
        im_back.setOnClickListener(this);
        tv_reflect.setOnClickListener(this);
        im_baozheng.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<WalletEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, WalletEntity.DataBean.ListBean bean, int position) {
                // Each bind sets every shared view (icon, amount, label, colour, click handlers)
                // in both branches, because holders are recycled between withdrawal and income
                // rows.
                holder.setText(R.id.tv_order_no,"NO."+bean.getNumber());
                holder.setText(R.id.tv_time,bean.getCreateTime());
                String type = bean.getType();
                TextView tv_type = holder.getView(R.id.tv_type);
                // An "extract" record is a withdrawal; its amount is shown without a sign, and its
                // audit code picks the label: 0 failed, 1 withdrawn, 2 under review, and any other
                // value the plain application label.
                if("extract".equals(type)){
                    holder.setImage(R.id.im_flag,R.drawable.icon_txsq);
                    holder.setText(R.id.tv_moeny,bean.getMoney()+"");
                    int audit = bean.getExtractInfo().getAudit();
                    switch (audit){
                        case 0:
                            holder.setText(R.id.tv_type,"提现失败");
                            break;
                        case 1:
                            holder.setText(R.id.tv_type,"已提现");
                            break;
                        case 2:
                            holder.setText(R.id.tv_type,"提现审核中");
                            break;
                        default:
                            holder.setText(R.id.tv_type,"提现申请");
                            break;
                    }
                    // Every withdrawal state shares the blue label colour; only the text tells the
                    // states apart.
                    tv_type.setTextColor(Color.parseColor("#5298FF"));
                }else {
                    // Any other record is an order's income, with its own icon, amount, label and
                    // colour, so a recycled holder keeps nothing from a withdrawal row.
                    holder.setImage(R.id.im_flag,R.drawable.icon_spdd);
                    holder.setText(R.id.tv_moeny,"+"+bean.getMoney());
                    holder.setText(R.id.tv_type,"订单收益");
                    tv_type.setTextColor(Color.parseColor("#FF7459"));
                }
                // The swipe layout is captured here so the delete handler can close the menu it
                // was opened from.
                SwipeMenuLayout swipe_menu = holder.getView(R.id.swipe_menu);
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//删除按钮
                        // The menu is closed before the dialog opens, so the row is not left
                        // swiped open whether the user confirms or cancels.
                        swipe_menu.smoothClose();
                        WarningDialog.Show(WithdrawListActivity.this,"系统提示", "是否删除该记录?", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // The position is read when the user confirms, not when the row
                                // was bound, so it reflects rows removed or inserted since then.
                                deleteItem(bean.getId(),holder.getLayoutPosition());
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This type is the record type read from the bean above, not the activity
                        // field; the outer else covers every non-"extract" record that has order
                        // info, and a record without it opens nothing.
                        if(type.equals("extract")){//提现
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info",bean.getExtractInfo());
                            mystartActivity(WithdrawDetailsActivity.class,bundle);
                        }else if(bean.getOrderInfo()!=null){//订单
                            String type = bean.getOrderInfo().getType();
                            // The order type picks the detail screen: "unLine" opens the offline
                            // order with code 133, "member" opens the goods order with 134, and
                            // any other value opens the set-meal order with 135.
                            if(type.equals("unLine")){//线下订单
                                Bundle bundle = new Bundle();
                                bundle.putString("id",bean.getObjId());
                                // Each detail screen gets its own callback, and the list reloads
                                // only when the result code equals the request code, so backing
                                // out without that result keeps the current rows.
                                mystartActivityForResult(UnLineOrderDetailsActivity.class, bundle, 133, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if(requestCode == 133&&resultCode==133){
                                            initPageData();
                                        }
                                    }
                                });
                            }else if(type.equals("member")){//商品订单
                                Bundle bundle = new Bundle();
                                bundle.putString("id",bean.getObjId());
                                mystartActivityForResult(GoodsOrderDetailsActivity.class, bundle, 134, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if(requestCode == 134&&resultCode==134){
                                            initPageData();
                                        }
                                    }
                                });
                            }else {//套餐订单
                                Bundle bundle = new Bundle();
                                bundle.putString("id",bean.getObjId());
                                mystartActivityForResult(SetmealOrderDetailsActivity.class, bundle, 135, new ResultActivityCallBackListener() {
                                    @Override
                                    public void callBack(int requestCode, int resultCode, Intent data) {
                                        if(requestCode == 135&&resultCode==135){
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
        // A pull-down refresh reloads only the first page of records; the balance is updated only
        // by a full reload.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPageData(false);
            }
        });
        // Load-more appends the next page through the same request path, with isLoadMore set to
        // true.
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
    //初始化数据
    private void initPageData(){
        pageIndex = 1;
        Map<String,String> map = new HashMap<>();
        // A full reload always asks for page 1, ten records at a time, and matches the state that
        // getPageData(false) sets up.
        map.put("pageNum",pageIndex+"");
        map.put("pageSize","10");
        HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.getShopInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MoneyShopInfoEntity, ObservableSource<WalletEntity>>() {
                    @Override
                    public ObservableSource<WalletEntity> apply(MoneyShopInfoEntity moneyShopInfoEntity) throws Exception {
                        // The balance is kept for the withdraw check and shown with two decimals,
                        // for example 12.5 becomes "12.50"; String.format uses the default locale,
                        // so the decimal separator follows the device.
                        balance =moneyShopInfoEntity.getData().getBalance();
                        tv_balance.setText(String.format("%.2f",balance));
                        return home.getWithdrawalList(map).
                                subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The base class's loading state is shown when the chain starts; every
                        // onNext and onError path below ends in showContent.
                        showLoading();
                    }

                    @Override
                    public void onNext(WalletEntity entity) {
                        // Status 200 means success; the returned list then replaces the current
                        // rows instead of being appended.
                        if(entity.getStatus() == 200){
                            if(entity.getData().getList()!=null&&entity.getData().getList().size()>0){
                                showContent();
                            }else {
                                showContent();
                            }
                            adapter.setData(entity.getData().getList());
                        }else {
                            showContent();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        // The exception is also logged under the "map" tag at verbose level.
                        Log.v("map","异常="+e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * 获取分页数据
     */
    private void getPageData(boolean isLoadMore){
        if(isLoadMore){
            // The page is advanced before the request and rolled back on failure, so after a
            // failed load-more the next attempt asks for the same page again.
            pageIndex++;
        }else {
            pageIndex = 1;
        }
        Map<String,String> map = new HashMap<>();
        map.put("pageNum",pageIndex+"");
        map.put("pageSize","10");
        HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.getWithdrawalList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WalletEntity entity) {
                        if(entity.getStatus() == 200){
                            // Both finish calls are made because the same handler serves both
                            // gestures, and only the one in progress has anything to finish.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if(entity.getData().getList()!=null&&entity.getData().getList().size()>0){
                                showContent();
                            }else {
                                // An empty page during load-more leaves the view state as it is
                                // and appends nothing. pageIndex stays advanced, so the next
                                // load-more asks for the page after it.
                                if(!isLoadMore)
                                    showContent();
                            }
                            if(isLoadMore)
                                adapter.addData(entity.getData().getList());
                            else
                                adapter.setData(entity.getData().getList());
                        }else {
                            // A rejected load-more rolls the page number back, as onError does
                            // below; a rejected refresh keeps pageIndex at 1.
                            if(isLoadMore)
                                pageIndex--;
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            showContent();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(isLoadMore)
                            pageIndex--;
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
    @Override
    public void onClick(View view) {
        // Only the confirm, back and bond views have cases here; a click on any other registered
        // view falls through with no effect.
        switch (view.getId()){
            case R.id.tv_confirm://提现按钮
                // The balance here is the value from the last full reload. It is 0 before the
                // first one succeeds, so the tap is refused with a toast.
                if (balance <= 0) {
                    ToastUtils.showToast("余额必须大于0才能提现", Toast.LENGTH_LONG);
                    return;
                }
                //进入提现界面
                Bundle bundle =new Bundle();
                // The withdraw screen receives the stored balance as a float under "balance".
                bundle.putFloat("balance",balance);
                // Code 133 is also used by the offline order detail screen, but each launch
                // registers its own callback, and a matching result reloads both balance and list.
                mystartActivityForResult(WithdrawActivity.class, bundle, 133, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if(requestCode == 133&&resultCode==133){
                            initPageData();
                        }
                    }
                });
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_baozheng:
                mystartActivity(BondActivity.class);
                break;
        }
    }
    /**
     * A retry from the base class's error state repeats the full reload, so balance and page 1 are
     * fetched again.
     */
    @Override
    public void onRetry() {
        //重试
        initPageData();
    }


    /**
     * Deletes one record on the server. showSubmit in onSubscribe registers the callback that
     * removes the row. closeSubmit(true) is called only for status 200, while a rejected status or
     * a network error calls closeSubmit(false) and shows a toast.
     */
    private void deleteItem(String id, int position) {
        HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.delBalance(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if(success){
                                    // The row is removed locally at the position captured when the
                                    // user confirmed, without reloading the list or the balance.
                                    adapter.removeItem(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
