/*
 * Drives the shop owner's home screen: a fragment that loads a shop summary plus per-type order
 * counts and money totals for a date range, shows a short shortcut menu, and routes taps to other
 * screens. initHomeData chains two requests, order counts first and then the home payload, and
 * setViewData copies the result into the views and into the fields shopId, shopInfo, newCommentNum
 * and the income values that click handlers and the QR scan flow read later. Picking dates reruns
 * only the order-count query through searchOrder, while pull-to-refresh, retry and an EventBus
 * REFRESH_HOME message all rerun initHomeData. initData and addListener use the views and the
 * adapter that initView creates, so initView must run before them.
 */
package com.obnoria.fantuanstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseFragment;
import com.zennedor.qyuilib.image.ImageLoad;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.permission.QyPermissionCallBackLisener;
import com.zennedor.qyuilib.permission.QyPermissionUtil;
import com.zennedor.qyuilib.util.NotificationUtil;
import com.zennedor.qyuilib.util.QyScreenUtil;
import com.zennedor.qyuilib.util.SharedUtils;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.util.ViewSizeUtil;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xl.ratingbar.MyRatingBar;
import com.xuexiang.xupdate.XUpdate;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.index.CommentActivity;
import com.obnoria.fantuanstore.activity.index.GoodsOrderDetailsActivity;
import com.obnoria.fantuanstore.activity.index.QyRCodeActivity;
import com.obnoria.fantuanstore.activity.index.ReceivablesActivity;
import com.obnoria.fantuanstore.activity.index.SetingsActivity;
import com.obnoria.fantuanstore.activity.index.SetmealOrderDetailsActivity;
import com.obnoria.fantuanstore.activity.index.ShopInfoActivity;
import com.obnoria.fantuanstore.activity.index.UnLineOrderDetailsActivity;
import com.obnoria.fantuanstore.activity.index.WalletActivity;
import com.obnoria.fantuanstore.activity.index.WithdrawListActivity;
import com.obnoria.fantuanstore.dialog.ShowAgreementDialog;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.entity.HomeOrderEntity;
import com.obnoria.fantuanstore.entity.OrderCountEntity;
import com.obnoria.fantuanstore.entity.OrderDetailsEntity;
import com.obnoria.fantuanstore.entity.SystemParamsEntity;
import com.obnoria.fantuanstore.network.HomeInterface;
import com.obnoria.fantuanstore.network.OrderInterface;
import com.obnoria.fantuanstore.update.CustomUpdateParser;
import com.obnoria.fantuanstore.util.StarUtil;
import com.obnoria.fantuanstore.util.TimeFormatUtil;
import com.obnoria.fantuanstore.util.TimeSelect;
import com.obnoria.fantuanstore.util.TimeUtil;
import com.obnoria.fantuanstore.util.UserInfoUtil;
import com.obnoria.fantuanstore.view.RectfImage;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener itself, so the single onClick switch on view id serves the
 * header, date and income views registered in addListener, while the menu items get their own
 * listeners in the adapter bind callback.
 */
public class IndexFragment extends QyBaseFragment implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView im_setings;

    private QyRecyclerView recycler;

    /**
     * Holds the menu labels as plain strings; the label text itself selects the icon, the badge
     * and the click action in the bind callback, so renaming a label in initData needs the same
     * change in both switch statements in addListener.
     */
    private QyRecyclerviewAdapter<String> adapter;

    private RectfImage im_logo;

    private ImageView im_head_bg;

    private RelativeLayout root_view;
    private TextView tv_shop_name;
    private SmartRefreshLayout refresh_layout;
    private NetWorkManager mNetWorkManager;

    private TextView tv_comment_number;
    private TextView tv_baozheng;
    private TextView tv_start_time;

    private TextView tv_order_num_1;  //饭团
    /**
     * tv_price_1 to tv_price_4 hold money totals in the same order as tv_order_num_1 to
     * tv_order_num_4: twoGroup, setMeal, unLine, secKill, as filled by both initHomeData and
     * searchOrder.
     */
    private TextView tv_price_1;
    private TextView tv_price_2;
    private TextView tv_price_3;
    private TextView tv_price_4;
    private TextView tv_order_num_2; //套餐
    private TextView tv_order_num_3; //脱机
    private TextView tv_order_num_4; //秒杀


    private TextView tv_end_time;

    private RelativeLayout re_top_content;
    private MyRatingBar rating_bar;  //星标
    private LinearLayout ll_income_total; //总收入
    private LinearLayout ll_income_today;//今日收益
    private LinearLayout ll_income_withdraw;//提现

    private TextView tv_income_total;
    private TextView tv_income_today;
    private TextView tv_income_withdraw;

    /**
     * Owner id of the loaded shop; a scanned order whose shop id differs from it is refused in
     * getOrderType.
     */
    private String shopId;
    /**
     * Passed as a Serializable extra to the settings and receivables screens; until the first
     * successful home load it is null and null is what goes into the bundle.
     */
    private HomeEntity.DataBean.ShopBean shopInfo;
    /**
     * Count behind the badge on the comment menu entry; it is read when an item is bound, which is
     * why setViewData calls notifyDataSetChanged after changing it.
     */
    private int newCommentNum;

    /**
     * Snapshots of the revenue figures from the last successful home load, passed as the income
     * extra to WalletActivity; both stay 0 until such a load arrives.
     */
    private float income_total = 0;
    private float income_today = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_index_layout;
    }

    /**
     * Binds every view by id and prepares the adapter, the network manager and the EventBus
     * registration that initData, addListener and the request methods depend on.
     */
    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        re_title_bar = rootView.findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);

        im_setings = rootView.findViewById(R.id.im_setings);
        im_logo = rootView.findViewById(R.id.im_logo);

        recycler = rootView.findViewById(R.id.recycler);
        im_head_bg = rootView.findViewById(R.id.im_head_bg);
        root_view = rootView.findViewById(R.id.root_view);
        tv_shop_name = rootView.findViewById(R.id.tv_shop_name);
        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        tv_comment_number = rootView.findViewById(R.id.tv_comment_number);
        tv_baozheng = rootView.findViewById(R.id.tv_baozheng);
        tv_start_time = rootView.findViewById(R.id.tv_start_time);


        tv_order_num_1 = rootView.findViewById(R.id.tv_order_num_1);
        tv_price_1 = rootView.findViewById(R.id.tv_price_1);
        tv_price_2 = rootView.findViewById(R.id.tv_price_2);
        tv_price_3 = rootView.findViewById(R.id.tv_price_3);
        tv_price_4 = rootView.findViewById(R.id.tv_price_4);
        tv_order_num_2 = rootView.findViewById(R.id.tv_order_num_2);
        tv_order_num_3 = rootView.findViewById(R.id.tv_order_num_3);
        tv_order_num_4 = rootView.findViewById(R.id.tv_order_num_4);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
        re_top_content = rootView.findViewById(R.id.re_top_content);
        rating_bar = rootView.findViewById(R.id.rating_bar);
        ll_income_total = rootView.findViewById(R.id.ll_income_total);
        ll_income_today = rootView.findViewById(R.id.ll_income_today);
        ll_income_withdraw = rootView.findViewById(R.id.ll_income_withdraw);
        tv_income_total = rootView.findViewById(R.id.tv_income_total);
        tv_income_today = rootView.findViewById(R.id.tv_income_today);
        tv_income_withdraw = rootView.findViewById(R.id.tv_income_withdraw);

        // The adapter starts empty; initData supplies the labels, and the per-item binding is
        // attached later in addListener.
        adapter = new QyRecyclerviewAdapter<String>(getActivity(), R.layout.index_menu_item_layout);
        recycler.setAdapter(adapter);
        // Every request method in this class builds its service interface from this manager's
        // retrofit instance, so it must be set before initData runs.
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        // Pairs with the unregister call in onDestroy; without registration the @Subscribe method
        // OnEvent would never receive REFRESH_HOME messages.
        EventBus.getDefault().register(this);
        // Only pull-to-refresh is used, since the header data is a single summary with no further
        // pages to load.
        refresh_layout.setEnableLoadMore(false);

    }

    /**
     * Fills the menu, starts the first home load, sets the default date labels, then runs the
     * notification, update and agreement checks in that order.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        //菜单列表
        List<String> menuList = new ArrayList<>();
        // Only these three labels are bound, so the bind and click switches reach only their three
        // matching cases.
        menuList.add("扫一扫");
        menuList.add("收款");
        menuList.add("评价");
        adapter.setData(menuList);

        // Called before the date labels are set, but the request is asynchronous, so the labels
        // are already filled by the time the reply reaches setViewData.
        initHomeData();

        // The labels come from the same TimeUtil calls initHomeData uses for its query, only with
        // a dotted pattern instead of slashes, so the shown range matches the counts displayed.
        tv_start_time.setText(TimeUtil.goOverWeek("yyyy.MM.dd"));
        tv_end_time.setText(TimeUtil.getCurrentDay("yyyy.MM.dd"));

        //打开通知栏权限
        if (!NotificationUtil.isNotificationEnabled(getActivity())) {
            // Only opens the system notification settings when notifications are currently
            // disabled; nothing here waits for or checks the user's choice.
            NotificationUtil.OpenNotificationSetting(getActivity());
        }
        //检查更新
        checkUpdateApp();

        //获取系统参数
        getSystemParams();


    }

    /**
     * Reloads the whole home screen for REFRESH_HOME and ignores every other action; with no
     * threadMode given, EventBus uses its default POSTING mode, so this runs on whichever thread
     * posted the message.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_HOME) {
            initHomeData();
        }
    }

    /**
     * Fetches the shop agreement text at most once per stored flag: isShowAgreement defaults to
     * true and is cleared only after a 200 reply, so a failed or non-200 attempt is tried again on
     * the next initData.
     */
    private void getSystemParams() {
        boolean isShow = (boolean) SharedUtils.getParam("isShowAgreement", true);
        // Once the flag has been cleared no request is made and no loading state is shown.
        if (!isShow) return;
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("shopAgreement")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity systemParamsEntity) {
                        if (systemParamsEntity.getStatus() == 200) {
                            // Cleared before the dialog opens, so later initData calls skip the
                            // request however the dialog is closed.
                            SharedUtils.setParam("isShowAgreement", false);
                            showContent();
                            ShowAgreementDialog.Show(getActivity(), systemParamsEntity.getData().getCodeValue());
                        } else {
                            ToastUtils.showToast(systemParamsEntity.getMsg(), Toast.LENGTH_LONG);
                            // The agreement failure switches the page to its error state; onRetry
                            // from that state reloads home data, not this request.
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

    private void getDeliveryOrders() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .getOrderCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderCountEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OrderCountEntity orderCountEntity) {
                        if (orderCountEntity.getStatus() == 200) {
                            UserInfoUtil.UpdateOrderCount(orderCountEntity.getData());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Runs two requests in sequence: homeOrderCount for the TimeUtil range, whose counts are
     * written inside flatMap, then homeData, whose reply goes to setViewData. If the first request
     * fails, onError fires and homeData is never requested.
     */
    private void initHomeData() {
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        // The end bound is the current day's date with 23:59:59 appended, so orders placed at any
        // time on the last day fall inside the range; the start has no time part.
        homeInterface.homeOrderCount(TimeUtil.goOverWeek("yyyy/MM/dd"), TimeUtil.getCurrentDay("yyyy/MM/dd") + " 23:59:59")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeOrderEntity, ObservableSource<HomeEntity>>() {
                    @Override
                    public ObservableSource<HomeEntity> apply(HomeOrderEntity homeOrderEntity) throws Exception {
                        // This runs on the main thread because observeOn precedes flatMap, which
                        // is why the order-count views can be set here before the second request
                        // is chained; homeOrderEntity's status is not checked, so a non-200 reply still fills
                        // these views from its data.
                        tv_order_num_1.setText(homeOrderEntity.getData().getTwoGroupOrderNum() + "");
                        tv_order_num_2.setText(homeOrderEntity.getData().getSetMealOrderNum() + "");
                        tv_order_num_3.setText(homeOrderEntity.getData().getUnLineOrderNum() + "");
                        tv_order_num_4.setText(homeOrderEntity.getData().getSecKillOrderNum() + "");
                        tv_price_1.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getTwoGroupOrderMoney()));
                        tv_price_2.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getSetMealOrderMoney()));
                        tv_price_3.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getUnLineOrderMoney()));
                        tv_price_4.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getSecKillOrderMoney()));
                        // homeData is subscribed on io so the second network call leaves the main
                        // thread on which this function runs.
                        return homeInterface.homeData().subscribeOn(Schedulers.io());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Fires once at subscription, before either request starts, so a single
                        // loading state covers the whole chain.
                        showLoading();
                    }

                    @Override
                    public void onNext(HomeEntity homeEntity) {
                        // Content is restored on both branches so the loading state never stays
                        // up; only a 200 reply updates the header, shop and income views.
                        showContent();
                        if (homeEntity.getStatus() == 200) {
                            // The boolean tells SmartRefreshLayout whether the refresh succeeded,
                            // which ends a pull-to-refresh started from the listener in
                            // addListener.
                            refresh_layout.finishRefresh(true);
                            setViewData(homeEntity.getData());
                        } else {
                            refresh_layout.finishRefresh(false);
                            ToastUtils.showToast(homeEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of either request lands here, including an exception thrown
                        // while filling views inside flatMap, since RxJava routes errors from a
                        // mapping function to onError.
                        showContent();
                        refresh_layout.finishRefresh(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the home payload into views and into the fields that click handlers and getOrderType
     * read later; data.getShop() must be non-null because its getters are called without checks.
     */
    private void setViewData(HomeEntity.DataBean data) {
        shopId = data.getShop().getId();
        //设置是否认证
        UserInfoUtil.updateShopAuthenticationStatus(data.getShop().getIsPas());
        // The authentication and bail flags are stored through UserInfoUtil;
        // loadShopAuthenticationStatus() == 1 then gates the receivables, comment, bail and income
        // entries in this class.
        UserInfoUtil.updatePayBailStatus(data.getShop().getIsPayBail());
        newCommentNum = data.getNewCommentNum();  //新回复评论条数
        shopInfo = data.getShop();
        //设置顶部背景
        ImageLoad.showImage(getActivity(), im_head_bg, Api.HOST + data.getShop().getBackground());
        //设置头像
        ImageLoad.showImage(getActivity(), im_logo, Api.HOST + data.getShop().getLogo());
        //设置商店名字
        tv_shop_name.setText(TextUtils.isEmpty(data.getShop().getName()) ? "暂无名称" : data.getShop().getName());
        // 设置星标
        rating_bar.setStar(StarUtil.formatStar(data.getShop().getStar()));
        //设置评论条数
        tv_comment_number.setText(data.getCommentNum() + "条");

        // Resetting the labels here means any refresh discards a range picked earlier and returns
        // to the default range that initHomeData has just queried.
        tv_start_time.setText(TimeUtil.goOverWeek("yyyy.MM.dd"));
        tv_end_time.setText(TimeUtil.getCurrentDay("yyyy.MM.dd"));

        // 总收益
        income_total = data.getTotalRevenue();
        income_today = data.getTodayRevenue();
        // %.2f rounds to two decimals using the default locale, so a revenue of 8.5 shows as
        // ￥8.50, and a locale with a comma separator would show a comma instead of a point.
        tv_income_total.setText("￥" + String.format("%.2f", data.getTotalRevenue()));
        tv_income_today.setText("￥" + String.format("%.2f", data.getTodayRevenue()));
        tv_income_withdraw.setText("￥" + String.format("%.2f", data.getShop().getBalance()));

        // Rebinds the menu so the comment badge reflects the new newCommentNum.
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-queries only the four order counts and totals for a picked dotted range; the header and
     * income views are left untouched. Empty labels or an end earlier than the start return
     * without a request or loading state.
     */
    private void searchOrder(String startTimeStr, String endTimeStr) {
        if (TextUtils.isEmpty(startTimeStr)) {
            return;
        }
        if (TextUtils.isEmpty(endTimeStr)) {
            return;
        }
        Date startDate = TimeFormatUtil.string2date(startTimeStr, "yyyy.MM.dd");
        Date endDate = TimeFormatUtil.string2date(endTimeStr, "yyyy.MM.dd");
        if (endDate.getTime() < startDate.getTime()) {
            return;
        }
        // Converted to the slash pattern the API call in initHomeData also uses, with the end
        // widened to 23:59:59, so picking the same day for both ends queries that whole day.
        String startStr = TimeFormatUtil.date2string(startDate, "yyyy/MM/dd");
        String endStr = TimeFormatUtil.date2string(endDate, "yyyy/MM/dd") + " 23:59:59";
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        homeInterface.homeOrderCount(startStr, endStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomeOrderEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(HomeOrderEntity homeOrderEntity) {
                        showContent();
                        // Order views change only on a 200 reply; otherwise the previous numbers
                        // stay and the server message is toasted.
                        if (homeOrderEntity.getStatus() == 200) {
                            tv_order_num_1.setText(homeOrderEntity.getData().getTwoGroupOrderNum() + "");
                            tv_order_num_2.setText(homeOrderEntity.getData().getSetMealOrderNum() + "");
                            tv_order_num_3.setText(homeOrderEntity.getData().getUnLineOrderNum() + "");
                            tv_order_num_4.setText(homeOrderEntity.getData().getSecKillOrderNum() + "");
                            tv_price_1.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getTwoGroupOrderMoney()));
                            tv_price_2.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getSetMealOrderMoney()));
                            tv_price_3.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getUnLineOrderMoney()));
                            tv_price_4.setText("￥" + String.format("%.2f", homeOrderEntity.getData().getSecKillOrderMoney()));
                        } else {
                            ToastUtils.showToast(homeOrderEntity.getMsg(), Toast.LENGTH_LONG);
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


    /**
     * Attaches every listener: the header and income views, a one-time header resize, the menu
     * bind and click logic, and the pull-to-refresh reload.
     */
    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        im_setings.setOnClickListener(this);
        im_logo.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_baozheng.setOnClickListener(this);

        ll_income_total.setOnClickListener(this);
        ll_income_today.setOnClickListener(this);
        ll_income_withdraw.setOnClickListener(this);


        // Waits until the header image has a measured height, then resizes it and pushes the
        // content card down so it overlaps the image.
        im_head_bg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (im_head_bg.getMeasuredHeight() > 0) {
                    ViewSizeUtil.setViewHeight(getActivity(), im_head_bg, 0, 1, 375, 145);
                    im_head_bg.requestLayout();
                    // 0.38666666 equals 145 divided by 375, the same pair passed to ViewSizeUtil;
                    // if getScreenSize()[0] is 1080, height is 417 and the top margin 291, so the
                    // card starts at about 70% of that height.
                    int height = (int) (QyScreenUtil.getScreenSize()[0] * 0.38666666F);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) re_top_content.getLayoutParams();
                    lp.topMargin = (int) (height * 0.7);
                    re_top_content.requestLayout();

                    // 移除视图观察者
                    im_head_bg.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw pass, so frames before the resize, and
                // the pass that applies it, are not drawn with the old layout; the listener is
                // gone after the measured pass, so the resize runs once.
                return false;
            }
        });


        // Binding and clicks both switch on the label string; a label matching no case gets its
        // name but no icon or badge change, and its click listener does nothing.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<String>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, String item, int position) {
                holder.setText(R.id.tv_menu_name, item);
                switch (item) {
                    case "扫一扫":
                        holder.setImage(R.id.item_imag, R.drawable.icon_sys);
                        // Badge visibility is set on every branch because holders are recycled and
                        // could otherwise keep a visible badge from the comment item.
                        holder.setVisibility(R.id.tv_msg_read, View.INVISIBLE);
                        break;
                    case "收款":
                        holder.setImage(R.id.item_imag, R.drawable.icon_sk);
                        holder.setVisibility(R.id.tv_msg_read, View.INVISIBLE);
                        break;
                    case "钱包":
                        holder.setImage(R.id.item_imag, R.drawable.icon_money);
                        holder.setVisibility(R.id.tv_msg_read, View.INVISIBLE);
                        break;
                    case "评价":
                        holder.setImage(R.id.item_imag, R.drawable.icon_qb);
                        // The badge shows the raw count, so three new replies show 3, while zero
                        // hides it.
                        if (newCommentNum > 0) {
                            holder.setVisibility(R.id.tv_msg_read, View.VISIBLE);
                            holder.setText(R.id.tv_msg_read, "" + newCommentNum);
                        } else {
                            holder.setVisibility(R.id.tv_msg_read, View.INVISIBLE);
                        }

                        break;
                }
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item) {
                            case "扫一扫":
                                // Request code 122 ties the scanner's result back to
                                // onActivityResult; the same code is used whether the permission
                                // was already held or has just been granted.
                                if (QyPermissionUtil.checkPermission(getActivity(), QyPermissionUtil.camera_permissions)) {
                                    QyRCodeActivity.show(getActivity(), IndexFragment.this, 122);
                                } else {
                                    QyPermissionUtil.requestPermission(getActivity(), getChildFragmentManager(), QyPermissionUtil.camera_permissions, new QyPermissionCallBackLisener() {
                                        @Override
                                        public void granted() {
                                            QyRCodeActivity.show(getActivity(), IndexFragment.this, 122);
                                        }

                                        @Override
                                        public void denied() {
                                            ToastUtils.showToast("没有获取到相机权限", Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                                break;
                            case "收款":
                                // Receivables, comments and the income entries all require
                                // loadShopAuthenticationStatus() == 1; any other value shows a
                                // warning whose confirm action opens ShopInfoActivity with
                                // position 1.
                                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putSerializable("shopInfo", shopInfo);
                                    mystartActivity(ReceivablesActivity.class, bundle2);
                                } else {
                                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                                        @Override
                                        public void onEvent() {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putInt("position", 1);
                                            mystartActivity(ShopInfoActivity.class, bundle1);
                                        }
                                    });
                                }
                                break;
                            case "钱包":
                                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", "总收益");
                                    bundle.putFloat("income", income_total);
                                    mystartActivity(WalletActivity.class, bundle);
                                } else {
                                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                                        @Override
                                        public void onEvent() {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putInt("position", 1);
                                            mystartActivity(ShopInfoActivity.class, bundle1);
                                        }
                                    });
                                }
                                break;
                            case "评价":
                                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                                    mystartActivity(CommentActivity.class);
                                } else {
                                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                                        @Override
                                        public void onEvent() {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putInt("position", 1);
                                            mystartActivity(ShopInfoActivity.class, bundle1);
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
            }
        });


        // A pull reloads both requests through initHomeData, whose observer ends the refresh on
        // success, on a non-200 reply and on error.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initHomeData();
            }
        });


    }


    /**
     * Handles taps on the header, date, bail and income views by id; ids not listed fall through
     * with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_setings:
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopInfo", shopInfo);
                mystartActivity(SetingsActivity.class, bundle);
                break;
            case R.id.im_logo:
                mystartActivity(ShopInfoActivity.class);
                break;
            case R.id.tv_start_time:
                // The chosen date is checked against the current end label before the start label
                // changes; a start later than the end is refused with a toast and leaves the label
                // and the counts as they were.
                TimeSelect.Show1(getActivity(), root_view, 2, "请选择开始时间", tv_start_time, "yyyy.MM.dd", new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String endTimeStr = tv_end_time.getText().toString();
                        // An empty end label skips the comparison; searchOrder then returns early
                        // because of that empty label, so no query runs.
                        if (!TextUtils.isEmpty(endTimeStr)) {
                            Date endTime = TimeFormatUtil.string2date(endTimeStr, "yyyy.MM.dd");
                            if (endTime.getTime() < date.getTime()) {
                                ToastUtils.showToast("开始时间不能大于结束时间", Toast.LENGTH_LONG);
                                return;
                            }
                        }
                        tv_start_time.setText(TimeFormatUtil.date2string(date, "yyyy.MM.dd"));
                        //搜索订单
                        searchOrder(tv_start_time.getText().toString(), tv_end_time.getText().toString());
                    }
                });
                break;
            case R.id.tv_end_time:
                // Read when the picker opens and captured by the callback, so the check uses the
                // start label as it was at that moment; with no start yet, the picker never opens.
                String startTimeStr = tv_start_time.getText().toString();
                if (TextUtils.isEmpty(startTimeStr)) {
                    ToastUtils.showToast("请选择开始时间", Toast.LENGTH_LONG);
                    return;
                }
                TimeSelect.Show1(getActivity(), root_view, 2, "请选择结束时间", tv_end_time, "yyyy.MM.dd", new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        Date startTime = TimeFormatUtil.string2date(startTimeStr, "yyyy.MM.dd");
                        // Only a strictly earlier end is refused, so equal dates give a valid
                        // single-day range.
                        if (date.getTime() < startTime.getTime()) {
                            ToastUtils.showToast("开始时间不能大于结束时间", Toast.LENGTH_LONG);
                            return;
                        }
                        tv_end_time.setText(TimeFormatUtil.date2string(date, "yyyy.MM.dd"));
                        //搜索订单
                        searchOrder(tv_start_time.getText().toString(), tv_end_time.getText().toString());
                    }
                });
                break;
            case R.id.tv_baozheng:
                // Authenticated shops get a notice whose confirm action does nothing; others are
                // pointed at shop authentication like the other gated entries.
                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                    WarningDialog.Show(getActivity(), "系统提示", "请联系平台缴纳保证金", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {

                        }
                    });
                } else {
                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("position", 1);
                            mystartActivity(ShopInfoActivity.class, bundle1);
                        }
                    });
                }

                break;

            // Each income entry passes its own title and the matching income snapshot, so before
            // any successful load the screen receives 0.
            case R.id.ll_income_total://总收益
                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("title", "总收益");
                    bundle3.putFloat("income", income_total);
                    mystartActivity(WalletActivity.class, bundle3);
                } else {
                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("position", 1);
                            mystartActivity(ShopInfoActivity.class, bundle1);
                        }
                    });
                }
                break;
            case R.id.ll_income_today://今日收入
                if (UserInfoUtil.loadShopAuthenticationStatus() == 1) {
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("title", "今日收益");
                    bundle4.putFloat("income", income_today);
                    mystartActivity(WalletActivity.class, bundle4);
                } else {
                    WarningDialog.Show(getActivity(), "系统提示", "请先到个人中心进行商铺认证，是否认证？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("position", 1);
                            mystartActivity(ShopInfoActivity.class, bundle1);
                        }
                    });
                }

                break;
            case R.id.ll_income_withdraw:  //提现
                // Withdrawals open without the authentication check applied to the other income
                // entries.
                mystartActivity(WithdrawListActivity.class);
                break;
        }
    }

    /**
     * Handles only request 122 with non-null data. A result containing the expected marker has
     * every marker-plus-hyphen occurrence removed and the rest is treated as an order id, so
     * marker-8812 yields 8812; a result with the marker but no hyphen passes through unchanged,
     * and any other non-empty text is only toasted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122 && data != null) {
            Bundle bundle = data.getExtras();
            // result_type: 1 = scan succeeded, 2 = scan failed
            if (bundle.getInt("result_type") == 1) {
                String mResult = bundle.getString("result_data");
                if (!TextUtils.isEmpty(mResult)) {
                    if (mResult.contains("fantuan")) {
                        getOrderType(mResult.replaceAll("fantuan-", ""));
                    } else {
                        ToastUtils.showToast(mResult, Toast.LENGTH_LONG);
                    }
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast(R.string.xqrcode_error, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Retry from the base class's error state reloads only home data; the agreement request is not
     * repeated here.
     */
    @Override
    public void onRetry() {
        initHomeData();
    }

    /**
     * Unregisters from EventBus to match the registration in initView, so no REFRESH_HOME message
     * reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks a scanned order before opening its detail screen: null data means the order is no
     * longer valid, another shop's order is refused, an expired activityMeal is refused, and the
     * type then selects one of three detail activities, each given the id and inQr set to true.
     */
    private void getOrderType(String orderId) {
        mNetWorkManager.retrofit.create(OrderInterface.class)
                .orderDetails(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity orderDetailsEntity) {
                        showContent();
                        if (orderDetailsEntity.getStatus() == 200) {
                            if (orderDetailsEntity.getData() == null) {
                                ToastUtils.showToast("该订单已失效", Toast.LENGTH_LONG);
                                return;
                            }
                            // shopId is set only by setViewData, so a scan handled before home
                            // data has loaded has no shop to compare against and is refused.
                            if (!TextUtils.equals(shopId, orderDetailsEntity.getData().getShopId())) {
                                ToastUtils.showToast("订单不属于本商铺", Toast.LENGTH_LONG);
                                return;
                            }
                            if (orderDetailsEntity.getData().getType().equals("activityMeal")) {
                                // finalUseTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and
                                // compared in epoch milliseconds against the device clock, so the
                                // order counts as expired as soon as that instant has passed.
                                long finalTime = TimeFormatUtil.string2date(orderDetailsEntity.getData().getFinalUseTime(), "yyyy-MM-dd HH:mm:ss").getTime();
                                if (finalTime < System.currentTimeMillis()) {
                                    ToastUtils.showToast("该订单已过期", Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                            // member, secKill and twoGroup share the goods detail screen, setMeal
                            // and activityMeal share the set-meal screen; any other type opens
                            // nothing and shows no message.
                            switch (orderDetailsEntity.getData().getType()) {
                                case "member": //会员
                                case "secKill": //秒杀
                                case "twoGroup": //饭团
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    bundle.putBoolean("inQr", true);
                                    mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                                    break;
                                case "setMeal": //套餐
                                case "activityMeal": //活动套餐
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("id", orderId);
                                    bundle2.putBoolean("inQr", true);
                                    mystartActivity(SetmealOrderDetailsActivity.class, bundle2);
                                    break;
                                case "unLine": //脱机
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("id", orderId);
                                    bundle1.putBoolean("inQr", true);
                                    mystartActivity(UnLineOrderDetailsActivity.class, bundle1);
                                    break;
                            }
                        } else {
                            ToastUtils.showToast(orderDetailsEntity.getMsg(), Toast.LENGTH_LONG);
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


    /**
     * Runs the XUpdate check against Api.HOST plus the update path once the file permission is
     * held or has been granted; a denial only shows a toast and skips the check. Both branches
     * build the same request, so a change to the address or parser must be made in both.
     */
    private void checkUpdateApp() {
        if (QyPermissionUtil.checkPermission(getActivity(), QyPermissionUtil.file_permissions)) {
            XUpdate.newBuild(getActivity())
                    .updateUrl(Api.HOST + "common/shopAppUpdateInfo")
                    .updateParser(new CustomUpdateParser(getActivity(), false))
                    .update();
        } else {
            QyPermissionUtil.requestPermission(getActivity(), getChildFragmentManager(), QyPermissionUtil.file_permissions, new QyPermissionCallBackLisener() {
                @Override
                public void granted() {
                    XUpdate.newBuild(getActivity())
                            .updateUrl(Api.HOST + "common/shopAppUpdateInfo")
                            .updateParser(new CustomUpdateParser(getActivity(), false))
                            .update();
                }

                @Override
                public void denied() {
                    ToastUtils.showToast("没有获取到必要权限", Toast.LENGTH_LONG);
                }
            });
        }
    }


}
