/*
 * Stand-in for JPush's NotificationMessage (cn.jpush.android.api): a notification, with the
 * sender's extras as JSON.
 */
package cn.jpush.android.api;

public class NotificationMessage {

    public String notificationExtras;
}
