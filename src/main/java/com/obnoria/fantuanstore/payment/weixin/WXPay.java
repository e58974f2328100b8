package com.obnoria.fantuanstore.payment.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat app payment through the WeChat OpenSDK. The request is handed to the WeChat app; its
 * answer comes back in wxapi.WXPayEntryActivity, which passes it to onResp. Only errCode 0
 * counts as paid.
 */
public class WXPay {
    // 未安装微信或微信版本过低
    public static final int NO_OR_LOW_WX = 1;
    // 支付参数错误
    public static final int ERROR_PAY_PARAM = 2;
    // 支付失败
    public static final int ERROR_PAY = 3;

    /**
     * The last instance made. Each getInstance(context, id) replaces it, so a payment started
     * before the previous one is answered takes over that answer.
     */
    private static WXPay mWXPay;
    private IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    private WXPay(Context context, String wxAppId) {
        // The application context, so the api keeps no activity alive.
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
        mWXApi.registerApp(wxAppId);
    }

    public static WXPay getInstance(Context context, String wxAppId) {
        // The appId comes from the server with every order, so the api is built for it each time.
        mWXPay = new WXPay(context, wxAppId);
        return mWXPay;
    }

    /**
     * The instance of the last payment, for WXPayEntryActivity; null when none was started.
     */
    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * payParamJson: the server's pay object (appid, partnerid, prepayid, package, noncestr,
     * timestamp, sign).
     */
    public void doPay(String payParamJson, WXPayResultCallBack callback) {
        // Stored first, because every error path below reports through mCallback. callback must
        // not be null, since onError calls it without a check.
        mCallback = callback;
        // Checked before parsing: a missing or too old WeChat app is reported as NO_OR_LOW_WX even
        // when the parameters are bad.
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            onError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            // getString throws for a missing key, so any absent field ends in ERROR_PAY_PARAM.
            // Numbers such as timestamp are returned as their text.
            JSONObject param = new JSONObject(payParamJson);
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
        } catch (JSONException e) {
            onError(ERROR_PAY_PARAM);
            return;
        }
        // getString lets an empty string through, so empty values are rejected here with the same
        // code.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.nonceStr)
                || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            onError(ERROR_PAY_PARAM);
            return;
        }
        // false means the request never reached WeChat, and the callback gets ERROR_PAY right
        // away. On true the answer comes later through onResp.
        if (!mWXApi.sendReq(req)) {
            onError(ERROR_PAY);
        }
    }

    /**
     * WeChat's answer, from WXPayEntryActivity.
     */
    public void onResp(int errCode) {
        // An answer with no pending callback is ignored. This covers a payment that was already
        // answered or that failed before sendReq.
        if (mCallback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        } else {
            onError(ERROR_PAY);
        }
        // onError has already cleared it on the error path. This line clears it after success and
        // cancel, so each payment is reported once.
        mCallback = null;
    }

    /**
     * Reports the error once and drops the callback.
     */
    private void onError(int error_code) {
        mCallback.onError(error_code);
        mCallback = null;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
