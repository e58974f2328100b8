/*
 * Shows one goods order fetched by its id and lets the user act on it from the same screen. On
 * start the order is loaded over the network, and setViewData fills the status, buttons, delivery
 * contact, remark, item list and money rows from the reply. Two buttons dispatch on their current
 * label text to confirmation dialogs or direct requests, each of which follows the same submit
 * pattern. On success each of those requests broadcasts EventBus refresh messages for the
 * order-list screens, then reloads this order or, for a delete, closes the screen. The order id
 * and the saved delivery location are fields shared by all these steps.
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

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.Api;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.OrderDetailsEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.OrderInterface;
import com.obnoria.fantuanstore.util.AppDrawableUtil;
import com.obnoria.fantuanstore.util.startLocationUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for a single goods order. The base activity calls getContentLayoutId, initView,
 * addListener and initData; views must therefore be bound in initView before addListener attaches
 * handlers to them.
 */
public class GoodsOrderDetailsActivity extends QyBaseActivity implements View.OnClickListener{

    private ImageView im_back;
    private NestedScrollView nest_scroll;
    private RelativeLayout re_title_bar;
    private TextView tv_title;
    private TextView tv_liuyan;
    private QyRecyclerView recycler;
    /**
     * Adapter for the order's item rows, filled with the order's sonList each time setViewData
     * runs.
     */
    private QyRecyclerviewAdapter<OrderDetailsEntity.DataBean.SonListBean> adapter;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;
    private TextView tv13;
    private TextView tv_del;
    private TextView tv_hexiao;
    private TextView tv_status;
    /**
     * Order id from the launching intent, used by every request on this screen. Null if the extra
     * is missing.
     */
    private String id;
    private NetWorkManager mNetWorkManager;
    private LinearLayout ll_peisong;
    private TextView tv_link_man;
    private TextView tv_link_phone;
    private TextView tv_link_address;
    private LinearLayout ll_liuyan;
    /**
     * Delivery coordinates and address kept from the last reply that had a contact phone. They are
     * handed to the navigation helper when the address row is tapped.
     */
    private String lat;
    private String lng;
    private String address;
    /**
     * True only when the launching intent sets the "inQr" extra. It is the only thing that lets
     * the write-off button appear, and only for state 1.
     */
    private boolean inQr;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_goods_order_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // Makes the status bar translucent over the title bar and offsets the bar. The content can
        // then scroll under it while the scroll listener fades the bar in.
        setStateBarTranslucent(re_title_bar,true);
        inQr = getIntent().getBooleanExtra("inQr", false);
        setOffsetView(re_title_bar);
        tv_status = findViewById(R.id.tv_status);
        im_back = findViewById(R.id.im_back);
        tv_liuyan = findViewById(R.id.tv_liuyan);
        nest_scroll = findViewById(R.id.nest_scroll);
        tv_title = findViewById(R.id.tv_title);
        ll_liuyan = findViewById(R.id.ll_liuyan);
        tv_del = findViewById(R.id.tv_del);
        recycler = findViewById(R.id.recycler);
        tv_hexiao = findViewById(R.id.tv_hexiao);

        // One row layout per item. Rows are bound by the callback set in addListener, so the
        // adapter has nothing to show until setViewData passes it data.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.goods_order_details_item_layout);
        recycler.setAdapter(adapter);


        // Read before any request is made, because getDetails and every action method pass this
        // field to the server.
        id = getIntent().getStringExtra("id");

        mNetWorkManager = NetWorkManager.getInstance(this);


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
        tv13 = findViewById(R.id.tv13);



    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_hexiao.setOnClickListener(this);
        tv_link_address.setOnClickListener(this);

        // Builds each item row. The image URL is Api.HOST joined to the item's relative path. The
        // price is formatted to two decimals, so 12.5 shows as "12.50", and a quantity of 3 shows
        // as "X3".
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderDetailsEntity.DataBean.SonListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderDetailsEntity.DataBean.SonListBean bean, int position) {
                holder.setImage(R.id.im_goods, Api.HOST+ bean.getImg());
                holder.setText(R.id.tv_goods_name,bean.getSpuName());
                holder.setText(R.id.tv_price,String.format("%.2f",bean.getAppPrice()) );
                holder.setText(R.id.tv_num,"X"+bean.getNum());
            }
        });
        // Recomputes the title bar look on every scroll event of the content view, so the bar
        // tracks the position with no stored state.
        nest_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Above 50 the colours are set directly, because progress would exceed 1 and push the
                // channels outside 0 to 255.
                if(scrollY>50){
                    AppDrawableUtil.setImageViewColor(im_back,Color.rgb(0, 0, 0));
                    re_title_bar.setBackgroundColor(Color.argb(255,255,255,255));
                    tv_title.setTextColor(Color.argb(255,0, 0, 0));
                }else{
                    // Fades the title bar in over the first 50 px of scroll. For example, at
                    // scrollY 25, progress is 0.5, so the bar alpha is 127 and the icon and title are
                    // grey 127. Past 50 the bar is fully white and the icon and title are black,
                    // so progress stays within 0 to 1 here.
                    float scrolled = Math.abs(scrollY)*1.0f;
                    // The fade distance in pixels, and also the scroll threshold checked above.
                    // Change both together, or progress could pass 1 in the else branch.
                    float fadeHeight =  50;
                    float progress = scrolled / fadeHeight;
                    tv_title.setTextColor(Color.argb((int) (progress*255), (int) ((1f-progress)*255), (int) ((1f-progress)*255), (int) ((1f-progress)*255)));

                    AppDrawableUtil.setImageViewColor(im_back,Color.rgb((int) ((1f-progress)*255), (int) ((1f-progress)*255), (int) ((1f-progress)*255)));
                    re_title_bar.setBackgroundColor(Color.argb((int) (progress*255),255,255,255));
                }

            }
        });
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getDetails();
    }

    /**
     * Requests the order details on an IO thread and handles the reply on the main thread. A
     * status of 200 fills the screen; any other status, or a network failure, shows a toast and
     * the error state. onRetry calls this again from the error state, and each successful action
     * except delete calls it to redraw the new state.
     */
    private void getDetails() {
        mNetWorkManager.retrofit.create(OrderInterface.class).orderDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state covers the screen from the moment of subscription
                        // until onNext or onError swaps it for content or error.
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity entity) {
                        // Only status 200 counts as success. Content is shown before the views are
                        // filled, so the whole order appears in one pass.
                        if(entity.getStatus() == 200){
                            showContent();
                            setViewData(entity.getData());
                        }else{
                            // The server's own message is shown for a non-200 status. A network
                            // failure below falls back to a fixed string resource instead.
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showError();
                        Log.v("map","异常="+e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    private int isDelivery;
    /**
     * Fills every part of the screen from one order reply. It runs again after each successful
     * action, so every branch sets visibility both ways rather than relying on the layout
     * defaults.
     */
    private void setViewData(OrderDetailsEntity.DataBean data) {

        isDelivery = data.getIsDelivery();
        data.getCancelAudit();
        data.getDeliveryState();

        // Maps the order state to a status label, an icon and the two buttons' visibility. States
        // 2, 3 and 4 show the delete button. State 1 shows the write-off button only when inQr is
        // set. States 0 and 5 hide both buttons. Any other value leaves the views as the previous
        // load left them.
        switch (data.getState()){
            case 0:
                tv_status.setText("待支付");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
                break;
            case 1:
                tv_status.setText("待核销");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dhx, 0, 0, 0);
                // For example, a state-1 order opened with inQr true shows the write-off button,
                // while the same order opened without the extra shows neither button.
                if(inQr) {
                    tv_hexiao.setVisibility(View.VISIBLE);
                }else {
                    tv_hexiao.setVisibility(View.GONE);
                }
                tv_del.setVisibility(View.GONE);

                break;
            case 2:
                tv_status.setText("已完成");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_hexiao.setVisibility(View.GONE);
                // The button shows whatever label it already has, and onClick chooses its action
                // from that label. A completed order only offers delete if the label reads the
                // delete text.
                tv_del.setVisibility(View.VISIBLE);

                break;
            case 3:
                tv_status.setText("已取消");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                break;
            case 4:
                tv_status.setText("已过期");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_status.setText("待拼团");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_hexiao.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
                // The label is set even though the button is hidden in this state. onClick matches
                // on this exact string, so a later edit to it must keep the case in onClick in
                // step.
                tv_del.setText("删除订单");
                break;
            default:
                break;
        }


        // The delivery block appears only when a contact phone is present. The phone, not the
        // address, decides whether a delivery address exists.
        if(TextUtils.isEmpty(data.getLinkPhone())){
            ll_peisong.setVisibility(View.GONE);
        }else {
            ll_peisong.setVisibility(View.VISIBLE);
            tv_link_man.setText("联系人："+data.getLinkMan());
            tv_link_phone.setText("联系电话："+data.getLinkPhone());
            tv_link_address.setText("详细地址："+data.getReceiveAddress());
            // Saved for the address-row click. When the phone is empty these fields are not
            // touched and keep their previous values, or null if no earlier reply set them.
            lat = data.getUserLat();
            lng = data.getUserLon();
            address = data.getReceiveAddress();
        }


        // The remark row is hidden for a null or empty remark, so the row never shows a bare
        // label.
        if(TextUtils.isEmpty(data.getRemark())){
            ll_liuyan.setVisibility(View.GONE);
        }else {
            ll_liuyan.setVisibility(View.VISIBLE);
            tv_liuyan.setText("留言："+(TextUtils.isEmpty(data.getRemark())? "":data.getRemark()));
        }





        // Replaces the item list with this reply's sonList each load, so a reload never appends
        // duplicate rows.
        adapter.setData(data.getSonList());
        tv1.setText("订单编号："+data.getOrderNo());
        // These rows get their text but stay hidden. The values are ready if their visibility
        // changes, and nothing else on the screen depends on them.
        tv2.setVisibility(View.GONE);
        tv2.setText("用户账号："+data.getAccount());
        tv3.setVisibility(View.GONE);
        tv3.setText("结算总额：￥"+String.format("%.2f",data.getShopMoney()));
        // Income is shown for every state except 3 and 4. The commission row tv6 is hidden in both
        // branches, though its text is still filled.
        if(data.getState() != 3 && data.getState() != 4 ){
            tv6.setVisibility(View.GONE);
            tv7.setVisibility(View.VISIBLE);
            tv6.setText("平台佣金：￥"+String.format("%.2f",data.getSysShopMoney()));
            tv7.setText("本单收入：￥"+String.format("%.2f",data.getShopAddBalance()));
        }else{
            tv6.setVisibility(View.GONE);
            tv7.setVisibility(View.GONE);
        }
        tv8.setText("下单时间："+data.getCreateTime());
        // This visible setting is overridden just below, where the use-time check decides tv9
        // alone.
        tv9.setVisibility(View.VISIBLE);

        tv10.setVisibility(View.GONE);
        tv11.setVisibility(View.GONE);
        tv12.setVisibility(View.GONE);
        tv13.setVisibility(View.GONE);

        tv4.setVisibility(View.GONE);
        tv5.setVisibility(View.GONE);
        // The use time is shown only when the server returned one. For example, an order still
        // waiting for write-off has an empty value, and the row is hidden.
        if(TextUtils.isEmpty(data.getUserTime())){
            tv9.setVisibility(View.GONE);
        }else {
            tv9.setVisibility(View.VISIBLE);
            tv9.setText("核销时间："+data.getUserTime());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_del:{
                // A label that matches none of these strings does nothing. Any new label set for
                // this button needs its own case here.
                switch (tv_del.getText().toString()){
                    case "删除订单":
                    {
                        // Delete, cancel and reject-cancel each ask for confirmation first. The
                        // request only runs from the dialog's confirm callback.
                        WarningDialog.Show(this,
                                "系统提示",
                                "是否删除该订单？",
                                new WarningDialog.OnEventListener() {
                                    @Override
                                    public void onEvent() {
                                        delOrder(id);
                                    }
                                });
                    }
                        break;
                    case "取消订单":
                    {
                        WarningDialog.Show(this,
                                "系统提示",
                                "是否取消该订单？",
                                new WarningDialog.OnEventListener() {
                                    @Override
                                    public void onEvent() {
                                        ordersCancel(id);
                                    }
                                });
                    }
                        break;
                    case "拒绝取消":
                    {
                        WarningDialog.Show(this,
                                "系统提示",
                                "是否拒绝该申请？",
                                new WarningDialog.OnEventListener() {
                                    @Override
                                    public void onEvent() {
                                        // The second argument tells the audit endpoint the
                                        // decision. "2" rejects the cancel request here, and "1"
                                        // accepts it from the other button.
                                        orderAuditCancel(id,"2");
                                    }
                                });
                    }
                        break;
                    default:
                        break;

                }
            }
                break;
            case R.id.tv_hexiao:{
                // Of these labels only write-off opens a confirmation dialog. Accepting, agreeing
                // to cancel, starting delivery and marking arrival all send their request on the
                // first tap.
                switch (tv_hexiao.getText().toString()){
                    case "核销":

                    {
                        WarningDialog.Show(this,
                                "系统提示",
                                "是否核销该订单？",
                                new WarningDialog.OnEventListener() {
                                    @Override
                                    public void onEvent() {
                                        ordersWriteOff(id);
                                    }
                                });
                    }
                        break;
                    case "接受订单":

                    {
                        // No dialog here, so one tap sends the accept request straight away.
                        ordersReceive(id);
                    }
                        break;
                    case "同意取消":

                    {
                        // Agrees to the user's cancel request at once with state "1", the
                        // counterpart of the "2" sent by the reject dialog.
                        orderAuditCancel(id,"1");
                    }
                        break;
                    case "开始配送":

                    {
                        orderDelivery(id);
                    }
                        break;
                    case "已送达":
                    {
                        orderArrive(id);

                    }
                        break;
                    default:
                        break;
                }
            }
                break;
            case R.id.tv_link_address:
                // Uses the coordinates and address saved by the last setViewData that had a
                // contact phone. The row itself is only visible in that case.
                startLocationUtil.navigation(this,getSupportFragmentManager(),lat,lng,address);
                break;
                default:
                    break;
        }
    }

    @Override
    public void onRetry() {
        getDetails();
    }

    /**
     * Deletes the order. On success it posts refresh events, including
     * REFRESH_ORDER_MANAGER_GOODS_4, sets result code 134 and closes the screen instead of
     * reloading.
     */
    private void delOrder(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class).delOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        // Registers the success callback before any reply arrives. RxJava calls
                        // onSubscribe before onNext, so closeSubmit below always finds this
                        // listener in place.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    // UPDATE_ORDER_COUNT and the refresh codes tell other screens to
                                    // reload their order lists. Their receivers decide what each
                                    // code does.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.UPDATE_ORDER_COUNT));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ORDER_MANAGER_GOODS_4));
                                    // The caller can check for 134 to learn the order was deleted.
                                    setResult(134);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // closeSubmit ends the submit state and hands the boolean to the callback
                        // registered above. Only true leads to the events, the result code and
                        // finish.
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    // Nothing is left to do on completion, since onNext or onError has already
                    // closed the submit state.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the write-off for this order. On success it reloads the details, so the status moves
     * on and the button hides, and it posts the count update plus refresh codes 1 to 3.
     */
    private void ordersWriteOff(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class).ordersWriteOff(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Same submit pattern as the other actions. The listener is registered at
                        // subscription, and closeSubmit in onNext or onError fires it.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    // Reloading happens before the events are posted. This screen
                                    // shows the new state while the other screens refresh their
                                    // lists.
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
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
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
     * Sends the decision on a cancel request, with "1" to agree and "2" to reject as chosen in
     * onClick. On success it reloads the order and posts the count update and all four refresh
     * codes.
     */
    private void orderAuditCancel(String id,String state) {
        mNetWorkManager.retrofit.create(OrderInterface.class).orderAuditCancel(id,state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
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
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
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
     * Cancels the order after the user confirms in the dialog. A success reloads the details so
     * the new state and buttons show, and it posts the count update and all four refresh codes.
     */
    private void ordersCancel(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class).ordersCancel(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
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
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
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
     * Accepts the order with no confirmation step. Success reloads the details and broadcasts the
     * same five events as the cancel actions. A non-200 status shows the server message and leaves
     * the screen as it was.
     */
    private void ordersReceive(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class).ordersReceive(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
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
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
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
     * Marks the order as out for delivery. The flow is the same: submit state at subscription,
     * closeSubmit from onNext or onError, and on success a reload plus the count and four refresh
     * events.
     */
    private void orderDelivery(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class).orderDelivery(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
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
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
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
     * Marks the order as delivered. As with the other actions, a failure shows a toast and changes
     * nothing, and a success reloads the order and posts the count update and all four refresh
     * codes.
     */
    private void orderArrive(String id) {
        mNetWorkManager.retrofit.create(OrderInterface.class).orderArrive(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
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
                        if(entity.getStatus() == 200){
                            closeSubmit(true);
                        }else{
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

}
