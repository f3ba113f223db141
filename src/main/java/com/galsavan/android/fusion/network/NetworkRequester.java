/*
 * Builds and tracks Fusion backend calls. Every sender wraps its listener in a ListenerAdapter,
 * pairs it with a typed CommonCallback that parses the answer, turns the request's fields or a
 * prebuilt body into a form POST, and hands it to CommonOkHttpClient. The returned Call is stored
 * under its sequence number in a shared map. A number reused while its request is still pending
 * replaces the stored Call, so cancel then reaches only the newest one.
 */
package com.galsavan.android.fusion.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.common.okhttp.CommonOkHttpClient;
import com.galsavan.android.common.okhttp.exception.OkHttpException;
import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.listener.DisposeDataListener;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.callback.OrderCallback;
import com.galsavan.android.fusion.callback.TimeCallback;
import com.galsavan.android.fusion.callback.UserCallback;
import com.galsavan.android.fusion.callback.VoidCallback;
import com.galsavan.android.fusion.callback.ZoneCallback;
import com.galsavan.android.fusion.network.model.UserInfo;
import com.galsavan.android.fusion.network.model.ZoneInfo;
import com.galsavan.android.fusion.network.request.AuthRequest;
import com.galsavan.android.fusion.network.request.BaseRequest;
import com.galsavan.android.fusion.network.request.ConfigureRequest;
import com.galsavan.android.fusion.network.request.PayRequest;
import com.galsavan.android.fusion.network.request.RoleInfoRequest;
import com.galsavan.android.fusion.network.request.StartStatRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sends the Fusion backend requests: each one is a POST of the request's form fields to a path
 * under the base URL, answered through the matching callback on the main thread. The pending Call
 * of each sequence number is kept until its answer arrives, so it can be cancelled; the answer of
 * a cancelled Call is dropped.
 */
public class NetworkRequester {

    private static final String TAG = NetworkRequester.class.getSimpleName();

    /**
     * Paths relative to the base URL, joined by getApi; the auth request supplies its own full URL
     * instead.
     */
    private static final String API_CONFIGURE = "sdk/configure";
    private static final String API_SERVICE_TIME = "sdk/time";
    private static final String API_CREATE_ORDER = "pay/createorder";
    private static final String API_STAT_START = "stat/start";
    private static final String API_STAT_ROLE = "stat/role";

    /**
     * volatile, so a URL set on one thread is seen by senders on other threads.
     */
    private static volatile String baseUrl = null;

    /**
     * Senders add entries while answers and cancel remove them, possibly on other threads, hence
     * the concurrent map.
     */
    private static final Map<Integer, Call> calls = new ConcurrentHashMap<Integer, Call>();

    private NetworkRequester() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The full URL of a backend path, or null while no base URL is set.
     */
    public static String getApi(String path) {
        // Reads the field once, so the checks and the join use one value even if setBaseUrl runs
        // meanwhile.
        String base = baseUrl;
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        // Joins with exactly one slash: "b/" + "/sdk/time" drops one, "b" + "sdk/time" adds one,
        // and a single slash on either side is kept as is; all give "b/sdk/time".
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        } else if (baseSlash || pathSlash) {
            return base + path;
        }
        return base + "/" + path;
    }

    public static void sendRequest(Context context, int sequenceNumber, ConfigureRequest request, NetworkListener<ZoneInfo> listener) {
        // A fresh adapter per request: it is the callback's listener and also holds the Call, so
        // finish can spot a cancel.
        ListenerAdapter adapter = new ListenerAdapter(sequenceNumber, listener);
        post(sequenceNumber, getApi(API_CONFIGURE), request,
                new ZoneCallback(sequenceNumber, new Bundle(), new DisposeDataHandle(adapter)), adapter);
    }

    public static void sendRequest(Context context, int sequenceNumber, AuthRequest request, NetworkListener<UserInfo> listener) {
        ListenerAdapter adapter = new ListenerAdapter(sequenceNumber, listener);
        // The URL comes from the request itself, so unlike the other senders this one doesn't
        // depend on setBaseUrl.
        post(sequenceNumber, request.getUrl(), request,
                new UserCallback(sequenceNumber, new Bundle(), new DisposeDataHandle(adapter)), adapter);
    }

    public static void send(Context context, int sequenceNumber, StartStatRequest request, NetworkListener<Void> listener) {
        ListenerAdapter adapter = new ListenerAdapter(sequenceNumber, listener);
        post(sequenceNumber, getApi(API_STAT_START), request,
                new VoidCallback(sequenceNumber, new Bundle(), new DisposeDataHandle(adapter)), adapter);
    }

    public static void send(Context context, int sequenceNumber, RoleInfoRequest request, NetworkListener<Void> listener) {
        ListenerAdapter adapter = new ListenerAdapter(sequenceNumber, listener);
        post(sequenceNumber, getApi(API_STAT_ROLE), request,
                new VoidCallback(sequenceNumber, new Bundle(), new DisposeDataHandle(adapter)), adapter);
    }

    /**
     * sdk/time; the listener gets a TimeInfo.
     */
    public static void requestServiceTime(Context context, int sequenceNumber, NetworkListener listener) {
        // getAppId() + "" turns the id into its string form whatever its type; the body is built
        // here rather than from a request object.
        FormBody body = new FormBody.Builder()
                .add("appid", FusionSDK.getInstance().getAppId() + "")
                .build();
        ListenerAdapter adapter = new ListenerAdapter(sequenceNumber, listener);
        post(sequenceNumber, getApi(API_SERVICE_TIME), body,
                new TimeCallback(sequenceNumber, new Bundle(), new DisposeDataHandle(adapter)), adapter);
    }

    /**
     * pay/createorder; the listener gets an OrderInfo.
     */
    public static void requestCreateOrder(Context context, int sequenceNumber, PayRequest request, NetworkListener listener) {
        // The raw NetworkListener lets the OrderInfo arrive, unchecked, as whatever type
        // OrderCallback produces.
        ListenerAdapter adapter = new ListenerAdapter(sequenceNumber, listener);
        post(sequenceNumber, getApi(API_CREATE_ORDER), request,
                new OrderCallback(sequenceNumber, new Bundle(), new DisposeDataHandle(adapter)), adapter);
    }

    /**
     * Cancels the pending Call of this sequence number; its answer is not delivered.
     */
    public static void cancel(int sequenceNumber) {
        // The entry is removed before the cancel, so a second cancel with the same number does
        // nothing.
        Call call = calls.remove(sequenceNumber);
        if (call != null) {
            Log.i(TAG, "##F II: cancel request " + sequenceNumber);
            // If the callback still reports an outcome afterwards, finish sees isCanceled and
            // drops it.
            call.cancel();
        }
    }

    private static void post(int sequenceNumber, String url, BaseRequest request, CommonCallback<?> callback, ListenerAdapter adapter) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> field : request.getFields().entrySet()) {
            builder.add(field.getKey(), field.getValue());
        }
        post(sequenceNumber, url, builder.build(), callback, adapter);
    }

    private static void post(int sequenceNumber, String url, FormBody body, CommonCallback<?> callback, ListenerAdapter adapter) {
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = CommonOkHttpClient.post(request, callback);
        // The adapter needs the Call to recognise a cancel, and the map needs it so cancel can
        // find it by number.
        adapter.call = call;
        // put replaces any Call already stored under this sequence number.
        calls.put(sequenceNumber, call);
    }

    /**
     * Turns the callback's outcome into the NetworkListener's, unless the Call was cancelled.
     */
    private static class ListenerAdapter implements DisposeDataListener {

        private final int sequenceNumber;

        private final NetworkListener listener;

        /**
         * volatile because it is written on the sending thread and read in finish on the thread
         * that delivers the answer.
         */
        volatile Call call;

        ListenerAdapter(int sequenceNumber, NetworkListener listener) {
            this.sequenceNumber = sequenceNumber;
            this.listener = listener;
        }

        /**
         * Decides delivery: false for a cancelled Call or a null listener, true otherwise. When
         * the Call is known, its map entry is cleared first.
         */
        private boolean finish() {
            Call current = call;
            if (current != null) {
                // Two-argument remove deletes the entry only while it still maps to this Call: if
                // requests A and then B both use number 7, A's late answer leaves 7 mapped to B.
                calls.remove(sequenceNumber, current);
                if (current.isCanceled()) {
                    Log.i(TAG, "##F II: request " + sequenceNumber + " was cancelled");
                    return false;
                }
            }
            return listener != null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object callback, Object data) {
            if (finish()) {
                // The callback is cast back to CommonCallback to read its extras; data reaches the
                // raw listener as the Object the callback parsed.
                listener.onFinish(sequenceNumber, data, ((CommonCallback<?>) callback).getExtra());
            }
        }

        @Override
        public void onFailure(Object callback, OkHttpException e) {
            if (finish()) {
                // The listener gets the exception's code and message unchanged, for example -2
                // when the body wasn't JSON.
                listener.onError(sequenceNumber, e.getEcode(), e.getEmsg(), ((CommonCallback<?>) callback).getExtra());
            }
        }
    }
}
