package com.zennedor.qyuilib.network;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the app's network client: builds `retrofit` (Gson converter, RxJava 2 call adapter) on
 * an OkHttp client set up by the subclass's hooks. On every request it reads headers() and
 * params() afresh (so a token saved after login is sent from then on) and getBaseUrl() (so a
 * changed base address takes effect); params() go into the URL query. An HTTP answer with the
 * un-login, frozen-account or other-device-login code is broadcast, inside this app's package,
 * with the matching action (the other-device one only when isSingleLogin()); the answer itself
 * still goes to the caller.
 */
public abstract class QyNetworkManager {

    public Retrofit retrofit;

    private final Context context;
    private final String builtBaseUrl;

    protected QyNetworkManager(Context context) {
        // The application context, so holding the manager keeps no Activity alive; it is also used
        // for the broadcasts.
        this.context = context.getApplicationContext();
        // getBaseUrl, getTimeout and getLogInterceptor run inside this constructor, before the
        // subclass's fields are set, so they must not depend on those fields. Retrofit also
        // requires the base address to end in "/".
        this.builtBaseUrl = getBaseUrl();
        // Interceptors run in the order added: the request is rewritten first, then status is
        // checked, and logging last, so logs show the final address and headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.SECONDS)
                .readTimeout(getTimeout(), TimeUnit.SECONDS)
                .writeTimeout(getTimeout(), TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(prepare(chain.request()));
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Runs on the thread making the call; the broadcast goes out before the
                        // caller sees the answer.
                        checkStatus(response.code());
                        return response;
                    }
                })
                .addInterceptor(getLogInterceptor());
        retrofit = new Retrofit.Builder()
                .baseUrl(builtBaseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The app's override answers null; TLS uses the system's trust.
     */
    protected abstract String sslName();

    protected abstract int unLoginCode();

    protected abstract int accountFrozenCode();

    protected abstract int otherDevicesLoginCode();

    /**
     * Connect, read and write timeout, in seconds.
     */
    protected abstract int getTimeout();

    protected abstract Interceptor getLogInterceptor();

    protected abstract String getBaseUrl();

    /**
     * True when a login elsewhere ends this one (the other-device code is then broadcast).
     */
    protected abstract boolean isSingleLogin();

    protected abstract String unLoginAction();

    protected abstract String accountFrozenAction();

    protected abstract String otherDevicesLoginAction();

    /**
     * Headers for every request; read per request.
     */
    protected abstract HashMap<String, String> headers();

    /**
     * Parameters for every request (URL query); read per request.
     */
    protected abstract HashMap<String, String> params();

    private Request prepare(Request request) {
        HttpUrl url = request.url();
        String base = getBaseUrl();
        // Only addresses built on the old base are moved: the old prefix is cut off and the
        // current base put in its place, keeping the path and query. Calls to other hosts pass
        // unchanged.
        if (!base.equals(builtBaseUrl) && url.toString().startsWith(builtBaseUrl)) {
            url = HttpUrl.parse(base + url.toString().substring(builtBaseUrl.length()));
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> e : params().entrySet()) {
            // Appended, for POST as well; a key the call already put in the query ends up there
            // twice.
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder builder = request.newBuilder().url(urlBuilder.build());
        for (Map.Entry<String, String> e : headers().entrySet()) {
            // header() replaces a same-named header set by the call, so these values win.
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    private void checkStatus(int code) {
        String action = null;
        // Checked in this order, so if two codes are equal the earlier action is sent. The
        // other-device code sends nothing unless isSingleLogin().
        if (code == unLoginCode()) {
            action = unLoginAction();
        } else if (code == accountFrozenCode()) {
            action = accountFrozenAction();
        } else if (code == otherDevicesLoginCode() && isSingleLogin()) {
            action = otherDevicesLoginAction();
        }
        if (action != null) {
            Intent intent = new Intent(action);
            // Delivered only to receivers inside this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
