/*
 * Reads the page's JSON, optionally publishes parentEventPara as event 2, and finishes the
 * activity when close is true. It then echoes callbackContent back as {"callbackContent":"..."}.
 * The event is published before finish is called.
 */
package com.zaldevel.snipe.handlers;

import android.app.Activity;

import com.galsavan.android.event.EventPublisher;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Close Window Hybrid Handler, parse json payload, such as close, parentEvent, parentEventPara.
 */
public class CloseHandler<T extends Activity> extends BridgeHandler {
    private static final String TAG = CloseHandler.class.getSimpleName();

    private WeakReference<T> activityRef = null;

    public CloseHandler(T activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handle(String data, JsCallback callback) {
        boolean close = false, parentEvent = false;
        String parentEventPara = "", callbackContent = "";

        // Payloads that are not valid JSON leave every field at its default, so nothing is
        // published or closed and the reply holds an empty callbackContent.
        try {
            JSONObject jObj = new JSONObject(data);
            close = jObj.optBoolean("close", false);
            parentEvent = jObj.optBoolean("parentEvent", false);
            parentEventPara = jObj.optString("parentEventPara", "");
            callbackContent = jObj.optString("callbackContent", "");
        } catch (Exception e) {
            // Do nothing.
        }

        T activity = activityRef.get();
        // If the activity has already been collected, neither the event nor the close happens, but
        // the reply is still sent.
        if (activity != null) {
            if (parentEvent) {
                EventPublisher.getInstance().publish(2, parentEventPara);
            }

            if (close) {
                activity.finish();
            }
        }

        String response = "";
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("callbackContent", callbackContent);
            response = jObj.toString();
        } catch (Exception e) {
        }
        callback.onResult(response);
    }
}
