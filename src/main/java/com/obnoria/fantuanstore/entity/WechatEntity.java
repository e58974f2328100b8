package com.obnoria.fantuanstore.entity;

/**
 * WeChat pay parameters returned by the deposit payment. Only the app id is read here; the whole
 * parameter JSON goes to WXPay as it is.
 */
public class WechatEntity {

    /**
     * Null when the response has no appid field; check before using it.
     */
    private String appid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
