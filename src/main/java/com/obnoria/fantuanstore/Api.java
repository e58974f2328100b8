/*
 * Holds the base URL that NetWorkManager.getBaseUrl passes to the network layer.
 */
package com.obnoria.fantuanstore;

public class Api {
    public static String HOST = "https://sys.shop.example/riceBallLive/";
}
