package com.obnoria.fantuanstore.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay app payment through the Alipay SDK. The SDK hands the order to the Alipay app (or its
 * own H5 page) and blocks until that answers, so it runs on a worker thread; the result is
 * reported on the main thread. Only resultStatus 9000 counts as paid.
 */
public class Alipay {
    // Result of a payment the SDK could not start (no order string, or the SDK failed).
    public static final int ERROR_PAY = 1;

    /**
     * The worker thread holds this activity until payV2 returns.
     */
    private Activity mActivity;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Alipay(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A new instance for the paying activity (PayTask needs that activity), so no finished activity
     * is kept.
     */
    public static Alipay getInstance(Activity activity) {
        return new Alipay(activity);
    }

    public void doPay(final String orderInfo, final AlipayResultCallBack callback) {
        // An empty or null order fails at once on the caller's thread, and the SDK is never
        // started.
        if (TextUtils.isEmpty(orderInfo)) {
            callback.onError(ERROR_PAY);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStatus;
                try {
                    // payV2 blocks until the payment ends, which is why this runs off the main
                    // thread. true lets the SDK show its loading view.
                    Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                    resultStatus = result.get("resultStatus");
                } catch (RuntimeException e) {
                    resultStatus = null;
                }
                final String status = resultStatus;
                // Callbacks usually update UI, so they are posted to the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(status, callback);
                    }
                });
            }
        }).start();
    }

    private static void dispatch(String resultStatus, AlipayResultCallBack callback) {
        if ("9000".equals(resultStatus)) {
            // 支付成功
            callback.onSuccess();
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            // 正在处理中，结果未知
            callback.onDealing();
        } else if ("6001".equals(resultStatus)) {
            // 用户中途取消
            callback.onCancel();
        } else {
            // Other statuses are passed on as their number; "4000" gives 4000. A null or
            // non-numeric status makes parseInt throw and keeps ERROR_PAY.
            int code = ERROR_PAY;
            try {
                code = Integer.parseInt(resultStatus);
            } catch (NumberFormatException e) {
                // no status (SDK failed): ERROR_PAY
            }
            callback.onError(code);
        }
    }

    /**
     * Every method runs on the main thread. The one exception is onError for an empty order, which
     * runs on the thread that called doPay.
     */
    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
