/*
 * Answers a liveness query from the web page. If the weakly held activity still exists, it
 * publishes the payload as event 3 on the shared EventPublisher. It then replies through the
 * callback with JSON such as {"code":0}, using -1 when the activity is gone or publishing threw.
 */
package com.zaldevel.snipe.handlers;

import android.app.Activity;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * AliveHandler for web window.
 */
public class ActivityAliveHandler<T extends Activity> extends BridgeHandler {
    private static final String TAG = ActivityAliveHandler.class.getSimpleName();

    /**
     * The weak reference lets the activity be garbage-collected while this handler is still
     * registered.
     */
    private WeakReference<T> activityRef = null;

    public ActivityAliveHandler(T activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handle(String data, JsCallback callback) {
        int code = -1;

        try {
            T activity = activityRef.get();

            if (activity != null) {
                // 页面仍存在时推送存活事件
                EventPublisher.getInstance().publish(3, data);

                code = 0;
            }
        } catch (Exception e) {
            code = -1;
        }

        String response = "";
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("code", code);
            response = jObj.toString();
        } catch (Exception e) {
        }

        callback.onResult(response);
    }
}
