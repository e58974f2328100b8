/*
 * Shows and changes whether the product given by the id extra takes part in an activity that has a
 * purchase end date and a use end date. getPageData loads the product details first and applies
 * their state to the toggle, the date fields and the cancel button through setViewData. It then
 * loads the activity log into the list. Tapping the toggle asks to close the activity (auditState
 * 0) or, once both dates are picked, asks to open it (auditState 1); tv_cancel withdraws the
 * activity. Each successful change posts a refresh message on EventBus and reloads the page, and
 * leaving the screen sets result code 154.
 */
package com.obnoria.fantuanstore.activity.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.base.QyBaseActivity;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.util.ToastUtils;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.Contents;
import com.obnoria.fantuanstore.NetWorkManager;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EventBusMsg;
import com.obnoria.fantuanstore.entity.GoodsActiveLogEntity;
import com.obnoria.fantuanstore.entity.GoodsDetailsEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.network.GoodsInterface;
import com.obnoria.fantuanstore.util.TimeFormatUtil;
import com.obnoria.fantuanstore.util.TimeSelect;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ApplyActiveActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back;
    private TextView tv_cancel;
    private TextView tv_title;
    private QyRecyclerView recycler;
    private CheckedTextView ct_status;
    private NetWorkManager mNetWorkManager;
    /**
     * Product id from the intent; every request on this screen is keyed on it.
     */
    private String id;
    private TextView tv_end_time;
    private TextView tv_start_time;
    /**
     * Date-time strings from the product details; setViewData shows only the part before the last
     * space.
     */
    private String finalBuyTime;
    private String finalUseTime;
    /**
     * Dates in yyyy/MM/dd form that updateActiveStatus sends. They are set from the loaded details
     * or from the pickers, and set to null when the activity is closed or when a new start date
     * makes the end date stale.
     */
    private String updateStartTime;
    private String updateEndTime;
    /**
     * Rows of the activity log; each row shows the remark, the creation time and, when present,
     * the review reason.
     */
    private QyRecyclerviewAdapter<GoodsActiveLogEntity.DataBean.ListBean> adapter;
    /**
     * Audit state and activity state from the details; setViewData checks activeStatus first and
     * branches on audit only when activeStatus is not 2.
     */
    private int audit;
    private RelativeLayout root_view;
    private int activeStatus;
    private RelativeLayout re_title_bar;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_apply_active;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);

        id = getIntent().getStringExtra("id");
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_start_time = findViewById(R.id.tv_start_time);
        root_view = findViewById(R.id.root_view);
        tv_end_time = findViewById(R.id.tv_end_time);
        ct_status = findViewById(R.id.ct_status);
        recycler = findViewById(R.id.recycler);
        tv_title.setText("申请活动");
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.apply_activie_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);

    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        ct_status.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GoodsActiveLogEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, GoodsActiveLogEntity.DataBean.ListBean listBean, int position) {
                holder.setText(R.id.tv_type, listBean.getDoRemark());
                holder.setText(R.id.tv_time, listBean.getCreateTime());
                // The reason line is GONE when an entry has no reason, so it takes no space in
                // that row.
                if (TextUtils.isEmpty(listBean.getAuditReason())){
                    holder.setVisibility(R.id.tv_audio_tip,View.GONE);
                }else {
                    holder.setVisibility(R.id.tv_audio_tip,View.VISIBLE);
                    holder.setText(R.id.tv_audio_tip, listBean.getAuditReason());
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getPageData();

    }

    /**
     * activeStatus 2 always shows the toggle off with no cancel button. Otherwise audit 0 shows it
     * off with cancel available, audit 1 or 2 shows it on with the saved dates, and audit -1 shows
     * it off with no cancel. Any other audit value leaves the views as they were.
     */
    private void setViewData() {
        if (activeStatus == 2) {
            ct_status.setChecked(false);
            tv_cancel.setVisibility(View.GONE);
        } else {
            switch (audit) {
                case 0:
                    ct_status.setChecked(false);
                    tv_cancel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                    ct_status.setChecked(true);
                    // Cutting at the last space keeps only the date part of a "date time" string
                    // for display.
                    tv_start_time.setText(finalBuyTime.substring(0, finalBuyTime.lastIndexOf(" ")));
                    tv_end_time.setText(finalUseTime.substring(0, finalUseTime.lastIndexOf(" ")));

                    Date buyDate = TimeFormatUtil.string2date(finalBuyTime, "yyyy-MM-dd HH:ss:mm");
                    Date useDate = TimeFormatUtil.string2date(finalUseTime, "yyyy-MM-dd HH:ss:mm");
                    // The parsed dates are kept in the same yyyy/MM/dd form the pickers produce
                    // for updateActiveStatus.
                    updateStartTime = TimeFormatUtil.date2string(buyDate, "yyyy/MM/dd");
                    updateEndTime = TimeFormatUtil.date2string(useDate, "yyyy/MM/dd");
                    tv_cancel.setVisibility(View.GONE);
                    break;
                case -1:
                    ct_status.setChecked(false);
                    tv_cancel.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void getPageData() {
        // The two requests run in sequence: flatMap starts the log request only after the details
        // have arrived.
        final GoodsInterface goodsInterface = mNetWorkManager.retrofit.create(GoodsInterface.class);
        goodsInterface.getGoodsDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GoodsDetailsEntity, ObservableSource<GoodsActiveLogEntity>>() {
                    @Override
                    public ObservableSource<GoodsActiveLogEntity> apply(GoodsDetailsEntity goodsDetailsEntity) throws Exception {
                        finalBuyTime = goodsDetailsEntity.getData().getFinalBuyTime();
                        finalUseTime = goodsDetailsEntity.getData().getFinalUseTime();
                        audit = goodsDetailsEntity.getData().getAudit();
                        activeStatus = goodsDetailsEntity.getData().getActivityState();
                        setViewData();
                        return goodsInterface.goodsActiveLog(id).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsActiveLogEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading view appears as soon as the chain is subscribed. A failure
                        // of either request ends in onError, and onRetry runs the whole chain
                        // again.
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsActiveLogEntity goodsActiveLogEntity) {
                        // Status 200 fills the log list. Any other status shows the error view and
                        // the server message.
                        if (goodsActiveLogEntity.getStatus() == 200) {
                            showContent();
                            adapter.setData(goodsActiveLogEntity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(goodsActiveLogEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ct_status:
                // A checked toggle means the activity is on, so tapping it asks to confirm
                // closing; an unchecked toggle asks to open. The checked state changes only in
                // setViewData and in the submit callbacks, never directly on the tap.
                if (ct_status.isChecked()) {
                    //关闭活动
                    WarningDialog.Show(this, "系统提示", "关闭活动后再次开启将重新审核商品信息，是否继续？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            updateActiveStatus("0");
                        }
                    });
                } else {
                    // Opening needs both dates. Each missing date shows a dialog whose confirm
                    // action does nothing, and the tap ends here.
                    if (TextUtils.isEmpty(tv_start_time.getText().toString())) {
                        WarningDialog.Show(this, "系统提示", "请选择抢购结束时间！", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                            }
                        });
                        return;
                    }
                    if (TextUtils.isEmpty(tv_end_time.getText().toString())) {
                        WarningDialog.Show(this, "系统提示", "请选择使用结束时间！", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                            }
                        });
                        return;
                    }
                    //开启活动
                    updateActiveStatus("1");
                }
                break;
            case R.id.tv_end_time:
                // Both dates are locked while the activity is on. The start date must exist first
                // because the end date is checked against it.
                if (ct_status.isChecked()) {
                    return;
                }
                if (TextUtils.isEmpty(tv_start_time.getText().toString())) {
                    ToastUtils.showToast("请先选择抢购时间", Toast.LENGTH_LONG);
                    return;
                }
                TimeSelect.Show3(this, root_view, 2, "请选择使用结束时间", tv_end_time, "yyyy-MM-dd", new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The start text parses to midnight of that day, so an end date on the
                        // same day or later passes; only an earlier day is rejected, and the field
                        // is left unchanged.
                        Date startTime = TimeFormatUtil.string2date(tv_start_time.getText().toString(), "yyyy-MM-dd");
                        if (date.getTime() < startTime.getTime()) {
                            ToastUtils.showToast("结束时间不能小于抢购时间", Toast.LENGTH_LONG);
                            return;
                        }
                        // updateEndTime keeps the request form yyyy/MM/dd while the field shows
                        // yyyy-MM-dd.
                        updateEndTime = TimeFormatUtil.date2string(date, "yyyy/MM/dd");
                        tv_end_time.setText(TimeFormatUtil.date2string(date, "yyyy-MM-dd"));
                    }
                });
                break;
            case R.id.tv_start_time:
                if (ct_status.isChecked()) {
                    return;
                }
                TimeSelect.Show3(this, root_view, 2, "请选择抢购结束时间", tv_start_time, "yyyy-MM-dd", new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        updateStartTime = TimeFormatUtil.date2string(date, "yyyy/MM/dd");
                        String pickedDate = TimeFormatUtil.date2string(date, "yyyy-MM-dd");
                        // This runs before the field is overwritten, so it compares the new pick
                        // with the old start date. A different start date clears the end date,
                        // which might now fall before it; picking the same date again keeps the
                        // end date.
                        if (!TextUtils.isEmpty(tv_start_time.getText().toString())){
                            if (!pickedDate.equals(tv_start_time.getText().toString())) {
                                tv_end_time.setText("");
                                updateEndTime = null;
                            }
                        }
                        tv_start_time.setText(TimeFormatUtil.date2string(date, "yyyy-MM-dd"));
                    }
                });
                break;
            case R.id.tv_cancel:
                cancelActiveStatus();
                break;
        }
    }

    @Override
    public void onRetry() {
        // Retry repeats the full load of details and log.
        getPageData();
    }

    private void updateActiveStatus(final String auditState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("auditState", auditState);
        // Only opening sends dates. Each date gets " 23:59:59" appended so the period runs to the
        // end of the chosen day, turning a yyyy/MM/dd value into "yyyy/MM/dd 23:59:59".
        if (auditState.equals("1")) {
            String timeStart = updateStartTime + " 23:59:59";
            String timeEnd = updateEndTime + " 23:59:59";
            map.put("finalBuyTime", timeStart);
            map.put("finalUseTime", timeEnd);
        }
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .updateActiveStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // This listener runs when the submit view closes. Only a true close
                        // reloads the page and sets the toggle: on after opening, or off with both
                        // dates and both request dates cleared after closing.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean close) {
                                if (close) {
                                    //成功
                                    getPageData();
                                    if (auditState.equals("1")) {
                                        ct_status.setChecked(true);
                                    } else {
                                        tv_start_time.setText("");
                                        tv_end_time.setText("");
                                        updateStartTime = null;
                                        updateEndTime = null;
                                        ct_status.setChecked(false);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // On status 200 the cancel button is hidden and a
                        // REFRESH_GOODS_MANAGER_SETSEAL__GOODS message is posted before the submit
                        // view closes with true. Otherwise the server message is shown and the
                        // view closes with false.
                        if (submitEntity.getStatus() == 200) {
                            tv_cancel.setVisibility(View.GONE);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure closes the submit view with false, so the page is not
                        // reloaded and the toggle keeps its state.
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Withdraws the activity for this id. It uses the same submit flow as updateActiveStatus, but
     * on success it only unchecks the toggle and reloads, leaving the date fields as they are.
     */
    private void cancelActiveStatus() {
        mNetWorkManager.retrofit.create(GoodsInterface.class)
                .cancelGoodsActive(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean close) {
                                if (close) {
                                    //成功
                                    getPageData();
                                    ct_status.setChecked(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            tv_cancel.setVisibility(View.GONE);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_MANAGER_SETSEAL__GOODS));
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(submitEntity.getMsg(), Toast.LENGTH_LONG);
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
    public void onBackPressed() {
        // Every back press, including the one from btn_back, sets result code 154 with no data
        // before the default back handling runs.
        setResult(154);
        super.onBackPressed();
    }
}
