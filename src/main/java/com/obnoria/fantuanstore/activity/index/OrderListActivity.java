/*
 * Shows the order list layout and nothing else: it binds no views, loads no data, and its retry
 * does nothing.
 */
package com.obnoria.fantuanstore.activity.index;

import android.os.Bundle;

import com.zennedor.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanstore.R;

/**
 * 订单列表
 */
public class OrderListActivity extends QyBaseActivity {


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    public void onRetry() {

    }
}
