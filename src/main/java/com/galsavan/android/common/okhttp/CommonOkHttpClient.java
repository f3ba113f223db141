/*
 * Builds one shared OkHttpClient when the class loads and sends prebuilt requests on it
 * asynchronously. The static block sets timeouts, redirect following, a hostname verifier and an
 * SSL socket factory, and chooses the socket-factory setter by reflection. post and sendRequest
 * both enqueue a request with a CommonCallback and return the Call, so the caller can cancel it.
 */
package com.galsavan.android.common.okhttp;

import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.common.okhttp.ssl.SslSocketFactories;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.common.reflect.ReflectionUtil;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CommonOkHttpClient {
    private static final String logTag = CommonOkHttpClient.class.getSimpleName();

    /**
     * Built once in the static block and used by every request, so all calls share its connection
     * pool and dispatcher.
     */
    private static okhttp3.OkHttpClient client;

    static {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        // 设置超时时间
        builder.connectTimeout(30, TimeUnit.SECONDS);

        // 设置读取超时时间
        builder.readTimeout(45, TimeUnit.SECONDS);

        // 设置写入超时时间
        builder.writeTimeout(45, TimeUnit.SECONDS);

        builder.followRedirects(true);

        // Delegates each check to the platform default verifier that HttpsURLConnection uses.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        });

        // 兼容HTTPS请求
        if (!ReflectionUtil.existsInstanceMethod(builder, "sslSocketFactory",
                new Class[]{SSLSocketFactory.class, X509TrustManager.class})) {
            // This branch runs when the builder lacks the two-argument sslSocketFactory, so only
            // the factory is passed.
            Log.i(logTag, "# >>> [C] sslSocketFactory(SSLSocketFactory sslSocketFactory)");
            builder.sslSocketFactory(SslSocketFactories.socketFactory());
        } else {
            Log.i(logTag, "# >>> [C] sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager)");
            Class<?>[] paramTypes = new Class<?>[]{SSLSocketFactory.class, X509TrustManager.class};
            Object[] args = new Object[]{SslSocketFactories.socketFactory(), SslSocketFactories.trustManager()};
            // The two-argument overload is called through ReflectionUtil with the same factory
            // plus its matching trust manager.
            ReflectionUtil.invokeInstanceMethod(builder, "sslSocketFactory", paramTypes, args);
        }

        client = builder.build();
    }

    /**
     * 通过构造好的 Request 发送请求 不携带参数
     */
    @KeepIt
    public static Call post(Request request, CommonCallback callback) {
        // post and sendRequest behave identically: enqueue returns at once and the result reaches
        // the callback on an OkHttp dispatcher thread.
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 通过构造好的 Request 发送请求
     */
    @KeepIt
    public static Call sendRequest(Request request, CommonCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
