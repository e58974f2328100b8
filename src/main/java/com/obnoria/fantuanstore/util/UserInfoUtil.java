/*
 * Stores and reads login details, shop status flags and an order count through SharedUtils params.
 * The keys come from Contents, plus the literal "history_order". A user counts as logged in
 * exactly when the stored token is non-empty. The load methods cast what getParam returns to
 * String or int and pass "" or 0 as the default, so each key must be saved with a value of the
 * matching type.
 */
package com.obnoria.fantuanstore.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zennedor.qyuilib.util.SharedUtils;
import com.obnoria.fantuanstore.Contents;

public class UserInfoUtil {

    /**
     * All three values are written under separate keys; saveUserPhone and loadUserPhone use the
     * same phone key.
     */
    public static void saveUserInfo(String token, String id, String phone) {
        SharedUtils.setParam(Contents.USER_TOKEN_KEY, token);
        SharedUtils.setParam(Contents.USER_ID_KEY, id);
        SharedUtils.setParam(Contents.USER_PHONE_KEY, phone);
    }

    public static String loadToken() {
        return (String) SharedUtils.getParam(Contents.USER_TOKEN_KEY, "");
    }

    public static String loadUserId() {
        return (String) SharedUtils.getParam(Contents.USER_ID_KEY, "");


    }

    /**
     * 保存用户手机号
     *
     * @param value
     */
    public static void saveUserPhone(String value) {
        SharedUtils.setParam(Contents.USER_PHONE_KEY, value);
    }

    /**
     * 读取用户手机号
     *
     * @return
     */
    public static String loadUserPhone() {
        return (String) SharedUtils.getParam(Contents.USER_PHONE_KEY, "");
    }

    /**
     * 清除用户登录信息
     */
    public static void cleaUserInfo() {
        // Logging out blanks the token and id and resets the order count to 0. The phone number
        // and both shop status values stay stored.
        SharedUtils.setParam(Contents.USER_TOKEN_KEY, "");
        SharedUtils.setParam(Contents.USER_ID_KEY, "");
        SharedUtils.setParam("history_order", 0);
    }

    /**
     * 检查登录状态
     */
    public static boolean checkLogin() {
        // Login state depends only on the token, so blanking the token in cleaUserInfo is what
        // logs the user out.
        return !TextUtils.isEmpty(loadToken());
    }


    /**
     * 店铺认证状态保存本地
     *
     * @param value
     */
    public static void updateShopAuthenticationStatus(int value) {
        SharedUtils.setParam(Contents.SHOP_AUTH_STATUS, value);
    }

    /**
     * 更新缴纳保证金状态
     *
     * @param value
     */
    public static void updatePayBailStatus(int value) {
        SharedUtils.setParam(Contents.SHOP_BAIL_STATUS, value);
    }

    public static int loadShopAuthenticationStatus() {
        // The cast to int requires that the value was saved as an int, as
        // updateShopAuthenticationStatus does.
        return (int) SharedUtils.getParam(Contents.SHOP_AUTH_STATUS, 0);
    }


    public static int loadShopPayBailStatus() {
        return (int) SharedUtils.getParam(Contents.SHOP_BAIL_STATUS, 0);
    }

    /**
     * 退出登录
     */
    public static void logout(Context context) {
        UserInfoUtil.cleaUserInfo();
        // After the local data is cleared, the push alias for this device is removed through
        // JPush.
        JPushInterface.deleteAlias(context, 1003);
    }

    //更新未处理订单
    public static void UpdateOrderCount(int value) {
        Log.v("map", "更新未处理的订单信息="+value);
        // The count is stored under the same literal key that cleaUserInfo resets and
        // getOrderCount reads.
        SharedUtils.setParam("history_order", value);
    }

    //获取未处理的订单
    public static int getOrderCount() {
        return (int) SharedUtils.getParam("history_order", 0);
    }

}
