/*
 * Stand-in for JPush's CmdMessage (cn.jpush.android.api): an SDK command result.
 */
package cn.jpush.android.api;

public class CmdMessage {

    public String msg;
}
