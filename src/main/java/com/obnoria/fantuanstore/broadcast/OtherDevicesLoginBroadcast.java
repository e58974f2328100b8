/*
 * Reacts to a broadcast saying the account has signed in on another device. It acts only when the
 * action is the app package name followed by "otherDevicesLogin" and a token is still stored; it
 * then logs the user out and opens the notice screen.
 */
package com.obnoria.fantuanstore.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zennedor.qyuilib.util.AppUtil;
import com.obnoria.fantuanstore.activity.login.OtherDevicesLoginActivity;
import com.obnoria.fantuanstore.util.UserInfoUtil;

public class OtherDevicesLoginBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String token = UserInfoUtil.loadToken();
        // Requiring a non-empty token stops a user who is already logged out from being logged out
        // again and shown the notice a second time.
        if (action.equals(AppUtil.getAppPackageName() + "otherDevicesLogin")&&!TextUtils.isEmpty(token)) {
            UserInfoUtil.logout(context);
            OtherDevicesLoginActivity.show(context, OtherDevicesLoginActivity.class,"系统提示", "你的账号已在其它设备登录");
        }
    }
}
