/*
 * Entry point WeChat opens after a payment: it forwards the intent to the API of the last WXPay
 * instance, which calls back onReq or onResp. The result reaches the payer only while that WXPay
 * still exists in this process.
 */
package com.obnoria.fantuanstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnoria.fantuanstore.payment.weixin.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's pay result (WeChat starts <applicationId>.wxapi.WXPayEntryActivity) and hands
 * it to the WXPay that started the payment; shows nothing and closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current when the existing activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXPay wxPay = WXPay.getInstance();
        // Closes at once when no payment was started in this process or WeChat's API does not
        // handle the intent, since then no onResp will follow to finish it.
        if (wxPay == null || !wxPay.getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WXPay.getInstance() != null) {
            WXPay.getInstance().onResp(baseResp.errCode);
        }
        finish();
    }
}
