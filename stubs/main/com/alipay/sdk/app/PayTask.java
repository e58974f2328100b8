package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). The served SDK, with no Alipay app on the phone,
 * sends the order to Alipay's own gateways, which are not to be reached from here. This phone has no Alipay app
 * and no gateway, so every payment ends unpaid, as the SDK answers then: resultStatus 4000 (order payment failed).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "未安装支付宝");
        result.put("result", "");
        return result;
    }
}
