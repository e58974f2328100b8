/*
 * Shared constants: preference keys (StartActivity reads INSTALL_KEY through SharedUtils) and
 * integer codes carried in EventBusMsg, which MainActivity posts to tell the tab fragments which
 * lists to reload.
 */
package com.obnoria.fantuanstore;

public class Contents {

    /**
     * Read in StartActivity as a boolean, with false as the default.
     */
    public static String INSTALL_KEY = "install_key";

    public static String TEMP_PHONE_KEY = "temp_phone";
    public static String USER_PHONE_KEY = "userPhone";
    public static String USER_TOKEN_KEY = "token";
    public static String USER_ID_KEY = "userId";

    public static String SHOP_BAIL_STATUS = "shop_bail_status";
    public static String SHOP_AUTH_STATUS = "shop_auth_status";


    /**
     * Refresh codes that MainActivity.onNewIntent posts when it switches tab. Subscribers compare
     * the number, not the field name, so two fields with the same value cannot be told apart.
     */
    public static int REFRESH_HOME = 1;//刷新首页
    public static int REFRESH_GOODS_MANAGER_SINGLE_GOODS = 2;
    public static int REFRESH_GOODS_MANAGER_SETSEAL__GOODS = 3;
    public static int REFRESH_ORDER_MANAGER_GOODS_1 = 4;
    public static int REFRESH_ORDER_MANAGER_GOODS_2 = 5;
    public static int REFRESH_ORDER_MANAGER_GOODS_3 = 6;
    public static int REFRESH_ORDER_MANAGER_GOODS_4 = 10;
    public static int REFRESH_ORDER_MANAGER_ONLINE_1 = 7;
    public static int REFRESH_ORDER_MANAGER_ONLINE_2 = 8;
    public static int REFRESH_ORDER = 10;
    public static int REFRESH_ORDER_MANAGER_ONLINE_3 = 9;

    public static final String HISTORY_ORDER_COUNT = "history_order"; //记录商家历史订单数量
    public static final int UPDATE_ORDER_COUNT = 1011; //重新获取订单数量
    public static final int PLAY_VOICE = 1012; //播放声音
}
