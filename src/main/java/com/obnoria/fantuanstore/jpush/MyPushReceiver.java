/*
 * Receives JPush SDK callbacks. A failed alias operation is retried after ten seconds. A
 * notification that arrives with extras starts VoiceService with a newOrder flag, and tapping such
 * a notification opens MainActivity. The other callbacks (tags, registration, command results,
 * connection state, dismissal, custom messages) only call the superclass and at most log. The
 * receiver keeps no state of its own, and each callback works only from the context and message it
 * is handed.
 */
package com.obnoria.fantuanstore.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zennedor.qyuilib.util.GsonUtil;
import com.obnoria.fantuanstore.activity.MainActivity;
import com.obnoria.fantuanstore.entity.JpushEntity;
import com.obnoria.fantuanstore.service.VoiceService;

public class MyPushReceiver extends JPushMessageReceiver {

    /**
     * 设置标签相关操作
     *
     * @param context
     * @param jPushMessage
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    /**
     * 设置别名相关操作
     *
     * @param context
     * @param jPushMessage
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.v("jpush","onAliasOperatorResult-----极光别名相关的操作="+jPushMessage.toString());
        //返回错误码时重新设置别名
        if (jPushMessage.getErrorCode()!=0){
            final String alias = jPushMessage.getAlias();
            // An empty alias, or one holding the literal text "null", gets no retry and the method
            // returns at once.
            if (TextUtils.isEmpty(alias) || alias.equals("null")){
                return;
            }
            // 延迟 10 秒来调用 Handler 设置别名
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 1003 is the request's sequence number; the SDK reports this call's outcome
                    // back through onAliasOperatorResult, so a retry that fails again schedules
                    // another 10-second retry.
                    JPushInterface.setAlias(context, 1003, alias);
                }
            }, 1000 * 10);
        }
    }

    /**
     * 自定义消息推送
     *
     * @param context
     * @param customMessage
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        String message = customMessage.message;
        // A custom message with no body is ignored; any other body is only logged and has no
        // further effect.
        if (TextUtils.isEmpty(message)){
            return;
        }
        Log.v("map","自定义消息="+message);
    }

    /**
     * 消息推送推送过程回调
     *
     * @param context
     * @param notificationMessage
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        // A notification with extras is a new order: VoiceService plays its prompt. The
        // notification itself is still shown by the SDK.
        String message = notificationMessage.notificationExtras;
        // A notification without extras starts no voice prompt. The extras text is not parsed
        // here; it is only checked for being non-empty.
        if (TextUtils.isEmpty(message)){
            return;
        }
        Log.v("map","自定义消息="+message);
        // startService is called on every arrival with extras, so VoiceService receives one intent
        // per such notification.
        context.startService(new Intent(context, VoiceService.class).putExtra("newOrder", true));
    }

    /**
     * 消息点击回调 可以在此方法里实现打开指定的页面
     *
     * @param context
     * @param notificationMessage
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
//响应点击事件
        super.onNotifyMessageOpened(context, notificationMessage);
        String message = notificationMessage.notificationExtras;
        Log.v("map","点击="+message);
        // Tapping a notification without extras opens nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        JpushEntity jpushEntity = GsonUtil.fromJson(message, JpushEntity.class);
        Intent carIntent = new Intent(context, MainActivity.class);
        // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to launch MainActivity from here.
        carIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // MainActivity receives position 0 for every tapped notification, whatever the extras
        // hold.
        bundle.putInt("position", 0);
        carIntent.putExtras(bundle);
        //加载Activity
        context.startActivity(carIntent);

    }

    /**
     * 消息被删除或消息没有要执行的动作回调
     *
     * @param context
     * @param notificationMessage
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
    }

    /**
     * 注册极光回调
     *
     * @param context
     * @param registrationId
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.v("jpush","onRegister-----极光注册成功="+registrationId);
    }

    /**
     * 注册结果回调
     *
     * @param context
     * @param cmdMessage
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        Log.v("jpush","onCommandResult---极光注册失败="+cmdMessage.msg);
    }

    /**
     * 长连接状态回调
     *
     * @param context
     * @param isConnected
     */
    @Override
    public void onConnected(Context context, boolean isConnected) {
        super.onConnected(context, isConnected);
        Log.v("jpush","onConnected---极光长连接的状态="+isConnected);
    }
}
