/*
 * Configures the app's HTTP client by filling in the hooks of QyNetworkManager. The base URL comes
 * from Api.HOST, an api-version value goes out as both a header and a parameter, and a token
 * header is added once the user is logged in. Server codes 401 to 403 are paired with action names
 * built from the package name, and single login is switched on.
 */
package com.obnoria.fantuanstore;

import android.content.Context;

import com.zennedor.qyuilib.network.LoggingInterceptor;
import com.zennedor.qyuilib.network.QyNetworkManager;
import com.zennedor.qyuilib.util.AppUtil;
import com.obnoria.fantuanstore.util.UserInfoUtil;

import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetWorkManager extends QyNetworkManager {


    private static NetWorkManager instance;

    private NetWorkManager(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: only the context from the first call is used, and later calls
     * return the same instance whatever context they pass.
     */
    public static NetWorkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetWorkManager.class) {
                if (instance == null) {
                    instance = new NetWorkManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String sslName() {
        return null;
    }

    @Override
    protected int unLoginCode() {
        // These codes pair with the actions below: 401 with unLoginAction, 402 with
        // accountFrozenAction, 403 with otherDevicesLoginAction.
        return 401;
    }

    @Override
    protected int accountFrozenCode() {
        return 402;
    }

    @Override
    protected int otherDevicesLoginCode() {
        return 403;
    }

    @Override
    protected int getTimeout() {
        return 60;
    }

    @Override
    protected Interceptor getLogInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new LoggingInterceptor());
        // BODY level logs the headers and bodies of both request and response, the token header
        // included.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    @Override
    protected String getBaseUrl() {
        return Api.HOST;
    }

    @Override
    protected boolean isSingleLogin() {
        return true;
    }

    @Override
    protected String unLoginAction() {
        // The suffix is joined straight onto the package name with no separator, so a receiver
        // must listen for exactly this concatenated string.
        return AppUtil.getAppPackageName() + "unLogin";
    }

    @Override
    protected String accountFrozenAction() {
        return AppUtil.getAppPackageName() + "accountFrozen";
    }

    @Override
    protected String otherDevicesLoginAction() {
        return AppUtil.getAppPackageName() + "otherDevicesLogin";
    }

    @Override
    protected HashMap<String, String> headers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("api-version", "1");
        // Before login no token header is sent at all, rather than an empty one.
        if (UserInfoUtil.checkLogin()) {
            map.put("token", UserInfoUtil.loadToken());
        }
        return map;
    }

    @Override
    protected HashMap<String, String> params() {
        HashMap<String, String> map = new HashMap<>();
        map.put("api-version", "1");
        return map;
    }

}
