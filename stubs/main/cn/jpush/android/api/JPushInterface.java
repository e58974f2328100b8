/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api): keeps the device's alias here (there
 * is no push server) and reports each alias operation to the app's JPushMessageReceiver the way
 * the manifest routes it: a broadcast with ACTION_RECEIVE_MESSAGE, the app's package set, and the
 * extras below. An alias must be 1 to 40 characters; setAlias with anything else reports error
 * code ERROR_ALIAS_INVALID and keeps the old alias. A test may send the same broadcast with
 * TYPE_NOTIFICATION_ARRIVED or TYPE_NOTIFICATION_OPENED and EXTRA_EXTRA (the extras JSON) to
 * stand for a pushed notification.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "cn.jpush.android.TYPE";
    public static final String TYPE_ALIAS = "alias";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String TYPE_NOTIFICATION_OPENED = "notification_opened";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final int ERROR_ALIAS_INVALID = 6002;

    private static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        if (alias == null || alias.isEmpty() || alias.length() > 40) {
            report(context, sequence, alias, ERROR_ALIAS_INVALID);
            return;
        }
        JPushInterface.alias = alias;
        report(context, sequence, alias, 0);
    }

    public static void deleteAlias(Context context, int sequence) {
        String old = alias;
        alias = null;
        report(context, sequence, old, 0);
    }

    private static void report(Context context, int sequence, String alias, int errorCode) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, TYPE_ALIAS);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ALIAS, alias);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        context.sendBroadcast(intent);
    }
}
