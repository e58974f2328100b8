/*
 * Shows the details of one order of set-meal goods and lets the user act on it. initView reads the
 * order id and an inQr flag from the launching Intent, and initData calls getDetails. The response
 * feeds setViewData, which fills the status, remark, item rows, rich-text HTML, delivery contact
 * and money lines, and stores the id, type, content and coordinates that the click handlers later
 * read. The two action buttons choose a request by their visible label text. Each request opens a
 * submit overlay, and on success reloads the details and posts EventBus refresh messages; deletion
 * instead posts them and finishes the activity.
 */
package com.obnoria.fantuanstore.activity.index;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.zennedor.qyuilib.activity.ShowImageActivity;
import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.activity.goods.SetmealGoodsActivity;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.ImageTxtEntity;
import com.obnoria.fantuanstore.entity.OrderDetailsEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.OrderInterface;
import com.obnoria.fantuanstore.util.AppDrawableUtil;
import com.obnoria.fantuanstore.util.WebViewUtil;
import com.obnoria.fantuanstore.util.startLocationUtil;
import com.obnoria.fantuanstore.view.LollipopFixedWebView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 套餐订单详情
 */
public class SetmealOrderDetailsActivity extends QyBaseActivity implements View.OnClickListener, WebViewUtil.WebViewCallBackLisener {
    /**
     * Order id taken from the Intent extra "id". It is sent with the details request and with
     * every action request, so all of them act on the same order.
     */
    private String id;
    /**
     * Order type copied from the response in setViewData. The item click handler compares it with
     * "setMeal". setViewData assigns it before handing rows to the adapter, so it is already set
     * whenever a row can be clicked.
     */
    private String type;
    private NetWorkManager mNetWorkManager;
    private ImageView im_back;
    private TextView tv_del,tv_hexiao;
    /**
     * Hidden when the remark is empty; otherwise shows the remark after a label.
     */
    private TextView tv_liuyan;                                                     //留言
    /**
     * Separator that setViewData hides only when both the remark and the final use time are empty.
     */
    private View ll_line;
    private TextView tv_title;
    private TextView tv_status;
    private LollipopFixedWebView web_view;
    private QyRecyclerView recycler;
    /**
     * Rows are the order's sonList entries; the data arrives in setViewData and is bound in the
     * listener set up in addListener.
     */
    private QyRecyclerviewAdapter<OrderDetailsEntity.DataBean.SonListBean> adapter;
    private NestedScrollView nest_scroll;
    private RelativeLayout re_title_bar;

    /**
     * HTML built from the first item's spuContent. callBack parses it again for image URLs, so the
     * gallery list matches the images the web view shows.
     */
    private String content;//网页内容
    /**
     * Copied from the response's delivery flag in setViewData.
     */
    private int isDelivery;//是否配送
    /**
     * Filled only when the response carries a contact phone; passed to the navigation helper when
     * the address line is tapped.
     */
    private String lat,lon,address;//配送信息
    private LinearLayout ll_peisong;
    private TextView tv_link_man,tv_link_phone,tv_link_address,tv_user_time;
    /**
     * Fixed information rows: order number, account, amounts, times. tv4, tv5 and tv10 to tv13 are
     * hidden on every fill.
     */
    private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13;

    /**
     * Intent extra "inQr", false when absent; in this class it only decides whether the write-off
     * button appears for a state-1 order.
     */
    private boolean inQr;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setmeal_order_details;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // The title bar starts see-through over the content; the scroll listener in addListener
        // fades it in as the page moves.
        setStateBarTranslucent(re_title_bar,true);

        inQr = getIntent().getBooleanExtra("inQr",false);
        im_back = findViewById(R.id.im_back);
        web_view =  findViewById(R.id.web_view);
        tv_title = findViewById(R.id.tv_title);
        tv_del = findViewById(R.id.tv_del);
        tv_hexiao = findViewById(R.id.tv_hexiao);
        tv_user_time = findViewById(R.id.tv_user_time);
        nest_scroll = findViewById(R.id.nest_scroll);
        tv_liuyan = findViewById(R.id.tv_liuyan);
        ll_line = findViewById(R.id.ll_line);
        tv_status = findViewById(R.id.tv_status);
        recycler = findViewById(R.id.recycler);
        // Passes this activity, which implements the web view callback interface, so callBack
        // receives the URLs the helper reports.
        WebViewUtil.initView(web_view,this);

        // Every row uses goods_order_details_item_layout; rows stay empty until setViewData calls
        // setData.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.goods_order_details_item_layout);
        recycler.setAdapter(adapter);

        id = getIntent().getStringExtra("id");
        // Shared network manager whose retrofit instance creates the OrderInterface proxy used by
        // each request method below.
        mNetWorkManager = NetWorkManager.getInstance(this);

        //------配送信息------
        ll_peisong = findViewById(R.id.ll_peisong);
        tv_link_man = findViewById(R.id.tv_link_man);
        tv_link_phone = findViewById(R.id.tv_link_phone);
        tv_link_address = findViewById(R.id.tv_link_address);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv13= findViewById(R.id.tv13);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_hexiao.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_link_address.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderDetailsEntity.DataBean.SonListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderDetailsEntity.DataBean.SonListBean bean, int position) {
                // The image path in the row is relative, so it is joined to Api.HOST; a path
                // "a/b.jpg" becomes Api.HOST + "a/b.jpg".
                holder.setImage(R.id.im_goods, Api.HOST + bean.getImg());
                holder.setText(R.id.tv_goods_name,bean.getSpuName());
                holder.setVisibility(R.id.tv_tag,View.INVISIBLE);
                // appPrice is a numeric string parsed as a Float and printed with two decimals, so
                // "9.9" shows as "9.90".
                holder.setText(R.id.tv_price,String.format("%.2f",Float.valueOf(bean.getAppPrice())));
                // Quantity is shown with an X prefix, e.g. num 3 gives "X3".
                holder.setText(R.id.tv_num,"X"+bean.getNum());

                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only set-meal orders open the goods page, passing the row's spuId as
                        // "id"; for other types a row click does nothing.
                        if (type.equals("setMeal")){
                            Bundle bundle = new Bundle();
                            bundle.putString("id",bean.getSpuId());
                            mystartActivity(SetmealGoodsActivity.class,bundle);
                        }
                    }
                });
            }
        });

        nest_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 50 pixels of scroll the bar is solid white, and the back icon and title are
                // solid black.
                if (scrollY > 50){
                    AppDrawableUtil.setImageViewColor(im_back,Color.rgb(0, 0, 0));
                    re_title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    tv_title.setTextColor(Color.argb(255, 0, 0, 0));
                }else {
                    // f is the scroll fraction from 0 to 1. At scrollY 25, f = 0.5, so the title
                    // gets alpha and grey values of 127, the icon grey 127 and the bar alpha 127.
                    // At scrollY 0 the bar is clear, the title has alpha 0 and the icon is white.
                    float f = Math.abs(scrollY) * 1.0f / 50 * 1.0f;
                    tv_title.setTextColor(Color.argb((int)(255 * f), (int)((1.0f - f) * 255), (int)((1.0f - f) * 255), (int)((1.0f - f) * 255)));
                    AppDrawableUtil.setImageViewColor(im_back,Color.rgb((int)((1.0f - f) * 255), (int)((1.0f - f) * 255), (int)((1.0f - f) * 255)));
                    re_title_bar.setBackgroundColor(Color.argb((int)(255 * f), 255, 255, 255));
                }
            }
        });
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Loads the order as soon as the screen's data phase starts; onRetry repeats the same
        // call.
        getDetails();
    }
    /**
     * Fetches the order on the io scheduler and handles the result on the main thread. A loading
     * state shows on subscribe. Status 200 switches to content and fills the views. Any other
     * status toasts the server message and shows the error state, as does a network failure.
     */
    private void getDetails(){
        mNetWorkManager.retrofit.create(OrderInterface.class).orderDetails(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrderDetailsEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading();
            }

            @Override
            public void onNext(OrderDetailsEntity entity) {
                // Status 200 is the only success status; only then does setViewData run, so a
                // failed load leaves type, content and the coordinates unchanged.
                if (entity.getStatus() == 200){
                    showContent();
                    setViewData(entity.getData());
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                showError();
                // Logs the throwable under the "map" tag after showing the generic network error
                // tip.
                Log.v("map","异常="+e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 赋值
     */
    private void setViewData(OrderDetailsEntity.DataBean bean){
        // Fills every view from one response. It also runs again after each successful action, so
        // each branch sets visibility explicitly rather than relying on the layout defaults.
        isDelivery = bean.getIsDelivery();                                          //是否配送
        int state = bean.getState();                                                //0待支付1待核销2完成3取消订单4过期
        bean.getCancelAudit();
        bean.getDeliveryState();
        type = bean.getType(); // 类型
        // Each known state sets the label, the icon and both buttons. A state outside 0 to 4
        // leaves them as they were.
        switch (state){
            case 0:                                                 //0待支付
                tv_status.setText("待支付");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc,0,0,0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
                break;
            case 1:                                                 //1待核销
                tv_status.setText("待核销");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dhx,0,0,0);
                // The write-off button shows only for a pending order opened with inQr true.
                if (inQr){
                    tv_hexiao.setVisibility(View.VISIBLE);
                }else {
                    tv_hexiao.setVisibility(View.GONE);
                }
                tv_del.setVisibility(View.GONE);
                break;
            case 2:                                                 //2完成
                tv_status.setText("已完成");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc,0,0,0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                break;
            case 3:                                                 //3取消订单
                tv_status.setText("已取消");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc,0,0,0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                break;
            case 4:                                                 //4过期
                tv_status.setText("已过期");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc,0,0,0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                break;
        }

        //留言
        if (TextUtils.isEmpty(bean.getRemark())){
            // An empty or null remark hides the line; otherwise it shows after the "留言：" label.
            tv_liuyan.setVisibility(View.GONE);
        }else {
            tv_liuyan.setText("留言："+(TextUtils.isEmpty(bean.getRemark()) ? "":bean.getRemark()));
        }

        //使用结束时间
        if (bean.getType().equals("activityMeal")){
            // Only "activityMeal" orders show an end time. The text is cut at its last space, so a
            // value "A B" shows as "A"; the value must contain a space for this cut.
            tv_user_time.setVisibility(View.VISIBLE);
            tv_user_time.setText("使用结束时间："+bean.getFinalUseTime().substring(0,bean.getFinalUseTime().lastIndexOf(" ")));
        }else {
            tv_user_time.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(bean.getRemark()) && TextUtils.isEmpty(bean.getFinalUseTime())){
            // The separator disappears only when both the remark and the end-time fields are
            // empty.
            ll_line.setVisibility(View.GONE);
        }

        // Collects the parsed blocks with resolved image URLs, while the same loop builds the HTML
        // string.
        List<ImageTxtEntity> list = new ArrayList<>();
        // Only the first item's spuContent is rendered, so sonList must hold at least one entry.
        // When the content is empty, no HTML is loaded and content keeps its previous value.
        if (!TextUtils.isEmpty(bean.getSonList().get(0).getSpuContent())){
            ImageTxtEntity[] array = GsonUtil.fromJson(bean.getSonList().get(0).getSpuContent(), ImageTxtEntity[].class);

            StringBuffer buffer = new StringBuffer();
            for (ImageTxtEntity entity : array) {
                ImageTxtEntity itEntity = new ImageTxtEntity();
                itEntity.setType(entity.getType());

                // An image block with an absolute http or https URL is used as is; any other path
                // is prefixed with Api.HOST. This way the src in the HTML and the URLs that
                // callBack extracts are full addresses.
                if (entity.getType().equals("images")){
                    if (entity.getContent().contains("http://") || entity.getContent().contains("https://")){
                        buffer.append("<img src=\"" + entity.getContent() + "\"/>");
                        itEntity.setContent(entity.getContent());
                    }else {
                        buffer.append("<img src=\"" + Api.HOST + entity.getContent() + "\"/>");
                        itEntity.setContent(Api.HOST + entity.getContent());
                    }
                }else if (entity.getType().equals("text")){
                    // A text block is wrapped in a paragraph tag without changes. A block of any
                    // other type adds nothing to the HTML, and only its type is copied into the
                    // list.
                    buffer.append("<p>" + entity.getContent() + "</p>");
                    itEntity.setContent(entity.getContent());
                }
                list.add(itEntity);
            }
            content = buffer.toString();
            // content is saved to the field before loading, so that callBack can later rebuild the
            // image list from the same string.
            WebViewUtil.InitData(web_view,content);
        }


        // type was assigned above, so row clicks can read it once these rows are bound.
        adapter.setData(bean.getSonList());

        // The delivery section depends only on whether a contact phone exists; the coordinates for
        // navigation are stored in the same branch.
        if (TextUtils.isEmpty(bean.getLinkPhone())){
            ll_peisong.setVisibility(View.GONE);
        }else {
            ll_peisong.setVisibility(View.VISIBLE);
            tv_link_man.setText("联系人："+bean.getLinkMan());
            tv_link_phone.setText("联系电话："+bean.getLinkPhone());
            tv_link_address.setText("详细地址："+bean.getReceiveAddress());

            lat = bean.getUserLat();
            lon = bean.getUserLon();
            address = bean.getReceiveAddress();
        }

        tv1.setText("订单编号："+bean.getOrderNo());
        tv2.setText("用户账号："+bean.getAccount());
        // The three money fields are numeric strings parsed as Float and shown with two decimals
        // after the ￥ sign, e.g. "100" becomes "100.00".
        tv3.setText("结算总额：￥"+String.format("%.2f",Float.valueOf(bean.getShopMoney())));
        tv6.setText("平台佣金：￥"+String.format("%.2f",Float.valueOf(bean.getSysShopMoney())));
        tv7.setText("本单收入：￥"+String.format("%.2f",Float.valueOf(bean.getShopAddBalance())));
        tv8.setText("下单时间："+bean.getCreateTime());

        // First resets the optional rows: all are hidden except tv9, which then depends on whether
        // a write-off time exists.
        tv9.setVisibility(View.VISIBLE);
        tv10.setVisibility(View.GONE);
        tv11.setVisibility(View.GONE);
        tv12.setVisibility(View.GONE);
        tv13.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE);
        tv5.setVisibility(View.GONE);
        if (TextUtils.isEmpty(bean.getUserTime())){
            tv9.setVisibility(View.GONE);
        }else {
            tv9.setVisibility(View.VISIBLE);
            tv9.setText("核销时间："+bean.getUserTime());
        }
    }
    @Override
    public void onClick(View v) {
        // Button actions are chosen by the label text currently on each button, not by view id
        // alone, so a label that matches no case does nothing.
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_link_address:
                // Opens navigation with the coordinates and address stored by setViewData.
                startLocationUtil.navigation(this,getSupportFragmentManager(),lat,lon,address);
                break;
            case R.id.tv_hexiao:
                // Maps the write-off button's label to an action code: "核销" gives 0, "同意取消" gives
                // 1, and so on; any other label leaves -1.
                int tag = -1;
                String name = tv_hexiao.getText().toString();
                switch (name){
                    case "同意取消":
                        tag = 1;
                        break;
                    case "接受订单":
                        tag = 2;
                        break;
                    case "开始配送":
                        tag = 3;
                        break;
                    case "已送达":
                        tag = 4;
                        break;
                    case "核销":
                        tag = 0;
                        break;
                }

                // Only the write-off action asks for confirmation first. Agreeing to cancel,
                // accepting, starting delivery and marking delivered send their request at once.
                switch (tag){
                    case 0:
                        WarningDialog.Show(this, "系统提示", "是否核销该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                ordersWriteOff(id);
                            }
                        });
                        break;
                    case 1:
                        // "1" is the agree flag for the cancel audit; the reject path below sends
                        // "2".
                        orderAuditCancel(id,"1");
                        break;
                    case 2:
                        ordersReceive(id);
                        break;
                    case 3:
                        orderDelivery(id);
                        break;
                    case 4:
                        orderArrive(id);
                        break;
                }
                break;
            case R.id.tv_del:
                // Same label dispatch for the second button. Each of its three actions first asks
                // for confirmation in a WarningDialog.
                int tag2 = -1;
                String name2 = tv_del.getText().toString();
                switch (name2){
                    case "拒绝取消":
                        tag2 = 2;
                        break;
                    case "取消订单":
                        tag2 = 1;
                        break;
                    case "删除订单":
                        tag2 = 0;
                        break;
                }
                switch (tag2){
                    case 0:
                        WarningDialog.Show(this, "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                delOrder(id);
                            }
                        });
                        break;
                    case 1:
                        WarningDialog.Show(this, "系统提示", "是否取消该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                ordersCancel(id);
                            }
                        });
                        break;
                    case 2:
                        WarningDialog.Show(this, "系统提示", "是否拒绝该申请？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                orderAuditCancel(id,"2");
                            }
                        });
                        break;
                }
                break;
        }
    }

    @Override
    public void callBack(String url) {
        // Extracts the image URLs from the current HTML and opens the image viewer at the position
        // of the reported URL. If the URL is not among them, the index stays 0 and the viewer
        // starts at the first image.
        List<String> list = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        int index = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).equals(url)){
                index = j;
                break;
            }
        }
        ShowImageActivity.Show(this,list,index);
    }

    @Override
    public void onRetry() {
        // Called to reload after the error state; it repeats the same details request with the
        // same id.
        getDetails();
    }


    //-----------------------------------------------------------------------------------------------------------
    /**
     * 删除订单
     * @param id
     */
    private void delOrder(String id){
        // Deletes the order. Status 200 closes the submit overlay with true, and the listener
        // posts the count update and all four refresh messages, sets result code 135 and finishes.
        // The details are not reloaded, since the screen closes. A failure status or a network
        // error toasts and closes the overlay with false.
        mNetWorkManager.retrofit.create(OrderInterface.class).delOrder(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                            setResult(135);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onNext(SubmitEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 订单核销
     */
    private void ordersWriteOff(String id){
        // Writes off the order with the shared submit pattern. On success it reloads the details
        // and posts the count update plus refresh messages 1 to 3, one fewer than the other
        // actions post.
        mNetWorkManager.retrofit.create(OrderInterface.class).ordersWriteOff(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            // Reloading first lets setViewData redraw the status and buttons from
                            // the new server state.
                            getDetails();
                            EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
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
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 同意/拒绝取消
     */
    private void orderAuditCancel(String id,String isAgreeCanel){
        // Sends the cancel-request decision: "1" from the first button's agree label, "2" from the
        // confirmed reject. On success it reloads the details and posts the count update and all
        // four refresh messages.
        mNetWorkManager.retrofit.create(OrderInterface.class).orderAuditCancel(id,isAgreeCanel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            getDetails();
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
            public void onNext(SubmitEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 取消订单
     */
    private void ordersCancel(String id){
        // Cancels the order after the confirmation dialog; it follows the same submit, reload and
        // broadcast flow as orderAuditCancel.
        mNetWorkManager.retrofit.create(OrderInterface.class).ordersCancel(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            getDetails();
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
            public void onNext(SubmitEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 接受订单
     */
    private void ordersReceive(String id){
        // Accepts the order; on a 200 status it reloads the details and posts the count update and
        // all four refresh messages.
        mNetWorkManager.retrofit.create(OrderInterface.class).ordersReceive(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            getDetails();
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
            public void onNext(SubmitEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 开始配送
     */
    private void orderDelivery(String id){
        // Marks delivery as started; success reloads the details so that the new state and buttons
        // show, then broadcasts the same five messages.
        mNetWorkManager.retrofit.create(OrderInterface.class).orderDelivery(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            getDetails();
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
            public void onNext(SubmitEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 已送达
     */
    private void orderArrive(String id){
        // Marks the order as delivered with the same overlay handling. A non-200 status toasts the
        // server message, and a network error toasts the generic tip.
        mNetWorkManager.retrofit.create(OrderInterface.class).orderArrive(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSubmitOk) {
                        if (isSubmitOk){
                            getDetails();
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
            public void onNext(SubmitEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
