/*
 * Shows the details of one income record that the caller passes as a serialized order info extra
 * under the key info. initView binds the views and reads that extra. initData fills the labels
 * from it, formatting the money amounts and turning the type code into a readable label. Only the
 * back button is interactive.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.WalletEntity;

/**
 * 资金明细
 */
public class MoneyDetailedActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView btn_back;
    private TextView tv_title;
    private TextView tv_number;
    private TextView tv_name;
    private TextView tv_total_moeny;
    private TextView tv_fanxian;
    private TextView tv_create_time;
    private WalletEntity.DataBean.ListBean.OrderInfoBean info;

    private TextView tv_type;
    private TextView tv_moeny;
    private TextView tv_endTime;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff", true);
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("明细");
        // Read here, before initData uses it. A caller that leaves out the extra leaves it null,
        // and initData then fills nothing.
        info = (WalletEntity.DataBean.ListBean.OrderInfoBean) getIntent().getSerializableExtra("info");
        tv_number = findViewById(R.id.tv_number);
        tv_name = findViewById(R.id.tv_name);
        tv_total_moeny = findViewById(R.id.tv_total_moeny);
        tv_fanxian = findViewById(R.id.tv_fanxian);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_type = findViewById(R.id.tv_type);
        tv_moeny = findViewById(R.id.tv_moeny);
        tv_endTime = findViewById(R.id.tv_endTime);
    }

    @Override
    protected void initData(@Nullable Bundle dataBundle) {
        super.initData(dataBundle);
        if (info == null) {
            return;
        }
        tv_number.setText("订单编号：" + info.getOrderNo());
        tv_name.setText("账号昵称：" + info.getNickname());
        // %.2f rounds to two decimals, so a total of 12.5 shows as 12.50.
        tv_total_moeny.setText("订单总额：¥" + String.format("%.2f", info.getTotalMoney()));
        tv_fanxian.setText("返现金额: ￥" + String.format("%.2f", info.getShopAddBalance()));
        tv_create_time.setText("下单时间：" + info.getCreateTime());
        //type  extend推广收益  ,order订单收益， orderBack订单返利,unLine线下收款
        switch (info.getType()) {
            // Any type other than these four strings matches no case and leaves tv_type unchanged.
            case "order":
                tv_type.setText("类型：订单收益");
                break;
            case "extend":
                tv_type.setText("类型：推广收益");
                break;
            case "orderBack":
                tv_type.setText("类型：订单返利");
                break;
            case "unLine":
                tv_type.setText("类型：线下收款");
                break;
        }
        // Unlike the two amounts above, the rebate amount is appended as it is, without
        // two-decimal formatting.
        tv_moeny.setText("返利金额：￥" + info.getSysMoney());
        tv_endTime.setText("结算时间：" + info.getUserTime());
    }

    @Override
    protected void addListener(@Nullable Bundle listenerBundle) {
        super.addListener(listenerBundle);
        btn_back.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_money_detailed;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }

    }
}
