/*
 * Wraps the OkHttpUtils request builder for GET calls and lets callers replace its client.
 * initHttpsClient installs an OkHttpClient with 10-second connect, read and write timeouts, an SSL
 * socket factory built from the given certificates and key store, and a logging interceptor. The
 * GET helpers then run on whichever client is installed.
 */
package com.sz.yuanqu.health.util;

import com.ynet.flame.okhttputils.OkHttpUtils;
import com.ynet.flame.okhttputils.callback.StringCallback;
import com.ynet.flame.okhttputils.https.HttpsUtils;
import com.ynet.flame.okhttputils.log.LoggerInterceptor;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Http请求的工具类
 */
public class HttpUtils {

    public static void get(String url, StringCallback callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    public static void getWithParams(String url, Map<String, String> params, StringCallback callback) {
        // All requests from this method share the tag "22".
        OkHttpUtils.get().url(url).params(params).tag("22").build().execute(callback);
    }

    /**
     * 初始化OKHttpClient，若需https请求请先调用此方法
     *
     * @param certificates 证书
     */
    public static void initHttpsClient(InputStream[] certificates, InputStream bksFile, String password) {
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(certificates, bksFile, password);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .addInterceptor(new LoggerInterceptor("TAG"))
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }
}
